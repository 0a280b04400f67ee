/* Stand-in for Cloudinary's ErrorInfo (see MediaManager): passed to onError when an upload fails; the app reads nothing from it. */
package com.cloudinary.android.callback;

public class ErrorInfo {
}
