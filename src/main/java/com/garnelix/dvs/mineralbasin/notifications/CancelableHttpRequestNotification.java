/*
 * Lets an HTTP request be cancelled, after which late success or error reports are logged and
 * dropped instead of reaching the subclass delegates. Every method that reads or writes the flag
 * is synchronized on the instance, so a cancel and a callback never interleave.
 */
package com.garnelix.dvs.mineralbasin.notifications;

import java.io.File;

public abstract class CancelableHttpRequestNotification extends HttpRequestNotification {
    private boolean caneled = false;
    
    protected CancelableHttpRequestNotification(Verb verb) {
        super(verb);
    }
    
    /**
     * Cancels this request.
     */
    public synchronized void cancel() {
        caneled = true;
    }

    protected abstract String getId();
    
    @Override
    public synchronized void onSuccess(File responce) {
        // A report that arrives after cancel still enters this method but stops here.
        if (caneled) {
            System.err.println("onSuccess() - Request is cancelled");
        } else {
            onSuccessDelegate(responce);
        }
    }

    protected abstract void onSuccessDelegate(File responce);

    @Override
    public synchronized void onError(int code, String msg) {
        if (caneled) {
            System.err.println("onError() - Request is cancelled");
        } else {
            onErrorDelegate(code, msg);
        }
    }

    protected abstract void onErrorDelegate(int code, String msg);
}
