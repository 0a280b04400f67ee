/*
 * Stand-in for Cloudinary's MediaManager (com.cloudinary:cloudinary-android), whose hosted upload
 * service can't be reached: an upload keeps the bytes in a file under cloudinary/ in the JVM's temp
 * folder and answers with that file's file: URL.
 */
package com.cloudinary.android;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.ListenerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MediaManager {
    private static MediaManager instance;

    /** Once per process, as the service's SDK allows; the account settings aren't needed here. */
    public static synchronized void init(Context context, Map config) {
        if (instance != null) throw new IllegalStateException("MediaManager is already initialized");
        instance = new MediaManager();
    }

    public static synchronized MediaManager get() {
        if (instance == null) throw new IllegalStateException("Must call init() before accessing Cloudinary.");
        return instance;
    }

    public UploadRequest upload(byte[] bytes) {
        return new UploadRequest(bytes);
    }

    public static class UploadRequest {
        private final byte[] bytes;
        private ListenerService callback;

        UploadRequest(byte[] bytes) {
            this.bytes = bytes;
        }

        /** The upload preset names the account's settings; the local folder needs none. */
        public UploadRequest unsigned(String uploadPreset) {
            return this;
        }

        public UploadRequest callback(ListenerService callback) {
            this.callback = callback;
            return this;
        }

        /** Writes the bytes, then tells the callback on the main thread; returns the request id. */
        public String dispatch() {
            final String requestId = UUID.randomUUID().toString();
            File file = new File(new File(System.getProperty("java.io.tmpdir"), "cloudinary"), requestId + ".jpg");
            file.getParentFile().mkdirs();
            final Map<String, Object> result = new HashMap<>();
            ErrorInfo error = null;
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
                result.put("url", Uri.fromFile(file).toString());
            } catch (IOException e) {
                error = new ErrorInfo(e.getMessage());
            }
            final ErrorInfo failure = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (failure == null) {
                        callback.onSuccess(requestId, result);
                    } else {
                        callback.onError(requestId, failure);
                    }
                }
            });
            return requestId;
        }
    }
}
