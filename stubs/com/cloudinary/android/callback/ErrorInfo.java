/* Stand-in for Cloudinary's ErrorInfo (see MediaManager): passed to onError when an upload fails. */
package com.cloudinary.android.callback;

public class ErrorInfo {
    private final String description;

    public ErrorInfo(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
