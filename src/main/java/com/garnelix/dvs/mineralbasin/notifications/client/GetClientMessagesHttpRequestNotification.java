/*
 * Builds a GET request for the client's messages, with the device id and the platform release
 * URL-encoded into the query string. On success the downloaded response file is read whole and
 * handed to ClientMessageParser. Parse failures and HTTP errors are only printed, so nothing
 * reaches the caller.
 */
package com.garnelix.dvs.mineralbasin.notifications.client;

import com.garnelix.dvs.mineralbasin.entities.xml.ClientMessageParser;
import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Request for the messages the web service holds for this client; each one is stored by the
 * parser.
 */
public class GetClientMessagesHttpRequestNotification extends HttpRequestNotification {

    public GetClientMessagesHttpRequestNotification(String deviceId, String androidReleaseCode) {
        super(Verb.GET);
        url = generateUrl("client.svc/messages?instanceId=", encode(deviceId),
                "&platformVersion=", encode(androidReleaseCode), "&user=AuthenticatedUser");
    }

    @Override
    public void onSuccess(File responce) {
        try {
            ClientMessageParser.deserialize(Files.readAllBytes(responce.toPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        System.out.println("Ignoring error getting client messages: " + errorCode + ", " + errorMsg);
    }

    /**
     * Any failure, including a null value, becomes an unchecked IllegalArgumentException, so the
     * constructor fails instead of sending a broken URL.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, DEFAULT_ENCODING);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
