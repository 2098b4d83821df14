/*
 * Builds a POST that reports this client's instance id, name, version and platform to the server
 * as a small XML document. The constructor fixes the URL through generateUrl and serializes the
 * body at once, so both are set before the request is handed on. Both callbacks only print a line
 * and do nothing else with the result.
 */
package com.garnelix.dvs.mineralbasin.notifications.client;

import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;
import com.garnelix.dvs.mineralbasin.services.BuildVersion;
import com.garnelix.dvs.mineralbasin.util.StringUtils;

import java.io.File;

/**
 * Request to report client device information
 */
public class PostDeviceInforHttpRequestNotification extends HttpRequestNotification {

    private static final String CLIENT_NAME = "MobileClient-Alert-Android";
    private static final String PLATFORM = "Android";

    public PostDeviceInforHttpRequestNotification(String deviceId, String androidVersion, String description) {
        super(Verb.POST);
        url = generateUrl("client.svc/?user=AuthorizedUser");
        postData = getPostData(deviceId, androidVersion, description);
    }

    @Override
    public void onSuccess(File responce) {
        System.out.println("Client info reported");
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        System.out.println("Ignoring error sending client device info: " + statusCode + ", " + errorMsg);
    }
    
    private byte[] getPostData(String deviceId, String androidVersion, String description) {
        StringBuffer sb = new StringBuffer();
        sb.append("<ClientInfo>");
        append(sb, "InstanceId", deviceId);
        append(sb, "Name", CLIENT_NAME);
        // Version joins the major and minor numbers with a dot; for example 2 and 5 give "2.5".
        append(sb, "Version", BuildVersion.VERSION_MAJOR + "." + BuildVersion.VERSION_MINOR);
        append(sb, "Platform", PLATFORM);
        append(sb, "PlatformVersion", androidVersion);
        append(sb, "PlatformDescription", description);
        sb.append("</ClientInfo>");
        // No charset is passed, so the platform's default charset encodes the body.
        return sb.toString().getBytes();
    }
    
    /**
     * Wraps a value in one element; for example, "Platform" and "Android" give
     * <Platform>Android</Platform>. A null value is appended as the text "null"; XML's special
     * characters are escaped.
     */
    private void append(StringBuffer sb, String tag, String value) {
        sb.append("<").append(tag).append(">");
        sb.append(StringUtils.escapeXML(String.valueOf(value)));
        sb.append("</").append(tag).append(">");
        
    }
}
