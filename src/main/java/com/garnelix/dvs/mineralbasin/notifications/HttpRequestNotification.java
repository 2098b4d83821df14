package com.garnelix.dvs.mineralbasin.notifications;

import com.garnelix.dvs.mineralbasin.services.ServerService;

import java.io.File;

/**
 * Base class for HTTP requests dispatched through notifications.
 */
public abstract class HttpRequestNotification extends Notification {
    
    /**
     * Default HTTP request timeout.
     */
    public static final int DEFAULT_TIMEOUT = 20000; //20 seconds

    /**
     * Interface for notification handlers.
     */
    public interface handler {
        void onHttpRequestNotification(HttpRequestNotification n);
    }

    /**
     * HTTP method.
     * 
     */
    public static enum Verb {
        GET,
        POST
    };

    protected static final String DEFAULT_ENCODING = "UTF-8";
    
    /** Content to be uploaded in case of POST. */
    public byte[] postData = null;
    /** Full URL used to send this request. */
    public String url = null;
    /**
     * Starts at 0, and nothing in this class assigns it.
     */
    public int statusCode = 0;
    /** Http status message. */
    public String statusMessage = null;
    /** HTTP method used to send this request. */
    public Verb verb = null;
    /** Timeout in milliseconds. */
    public int timeout = DEFAULT_TIMEOUT;
    
    /**
     * Subclasses fix the verb here. The field is public, so it can still be reassigned after
     * construction.
     */
    protected HttpRequestNotification(Verb verb) {
        this.verb = verb;
    }
    
    @Override
    public void dispatchTo(Object handler) {
        ((HttpRequestNotification.handler) handler).onHttpRequestNotification(this);
    }

    /**
     * Reports that request has been sucefully executed.
     * 
     * @param responce response data contained in a file, whether the file should 
     * be retained or not is decided by {@link #isRetainResponseFile() isRetainResponseFile}
     */
    public abstract void onSuccess(File responce);
    
    /**
     * Reports that request has failed.
     * 
     * @param errorCode error code
     * @param errorMsg error message
     */
    public abstract void onError(int errorCode, String errorMsg);
    
    /**
     * Checks whether created response file should not be deleted. Please note that then it is up to 
     * the handler to remove this file once processed. Its absolute local path is provided by {@link #onSuccess(File) onSuccess} 
     * callback.
     * 
     * @return whether or not the response file should be retained
     */
    public boolean isRetainResponseFile() {
        // Subclasses that return true keep the response file and must delete it themselves.
        // GetCameraSnapshotHttpRequestNotification does this after storing the snapshot.
        return false;
    }
    
    /**
     * Creates request url.
     * 
     * @param parts list of url fragments.
     * 
     * @return request url
     */
    protected String generateUrl(String... parts) {
        // Fragments are joined exactly as given, with nothing inserted between them, so callers
        // must supply their own slashes and query separators. For example, "camera2.svc/", mac and
        // "/snapshotviewable?..." become one relative path, and ServerService.getUrl turns that
        // path into the request URL.
        StringBuffer sb = new StringBuffer();
        for (String p : parts) {
            sb.append(p);
        }
        return ServerService.getInstance().getUrl(sb.toString());
    }
}
