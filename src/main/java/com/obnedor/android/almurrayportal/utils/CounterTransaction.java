package com.obnedor.android.almurrayportal.utils;

import android.support.annotation.NonNull;

import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

/**
 * A transaction that adds step to the whole number at counter below the reference it runs on (""
 * for the reference itself) in one step, so two users never take the same number; onComplete gets
 * the result. A missing number is left as it is.
 */
public abstract class CounterTransaction implements Transaction.Handler {
    private final String counter;
    private final int step;

    public CounterTransaction(String counter, int step) {
        this.counter = counter;
        this.step = step;
    }

    @NonNull
    @Override
    public Transaction.Result doTransaction(@NonNull MutableData data) {
        MutableData value = counter.isEmpty() ? data : data.child(counter);
        Integer number = value.getValue(Integer.class);
        if (number != null) value.setValue(number + step);
        return Transaction.success(data);
    }
}
