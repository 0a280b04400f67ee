/* Stand-in for Cloudinary's ListenerService (see MediaManager): an Android Service that is also the upload callback. */
package com.cloudinary.android.callback;

import android.app.Service;

import java.util.Map;

public abstract class ListenerService extends Service {
    public abstract void onStart(String requestId);

    public abstract void onProgress(String requestId, long bytes, long totalBytes);

    public abstract void onSuccess(String requestId, Map resultData);

    public abstract void onError(String requestId, ErrorInfo error);

    public abstract void onReschedule(String requestId, ErrorInfo error);
}
