/*
 * Builds a camera's live-stream URL. The route is fixed once, in the constructor, from whether
 * local direct access is available for the mac. For a local direct camera, getUrl asks the camera
 * manager for the camera's local IP and builds an RTSP URL from it. Otherwise it formats a
 * transcode-server URL from the current settings.
 */
package com.garnelix.android.video.url;

import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

/**
 * A camera's live stream: straight from the camera on the local network when it is local direct,
 * otherwise from the transcode server.
 */
public class LiveVideoUrlResolver implements VideoUrlResolver {

    /**
     * The first %s is the credentials prefix (possibly empty), the second the IP; the port is
     * fixed at 554.
     */
    private static final String LOCAL_URL_PATTERN = "rtsp://%s%s:554/LowResolutionVideo";
    private static final String REMOTE_URL_PATTERN = "%s/live/%s?format=%s&resolution=%s";

    private final String mac;
    private final boolean localdirect;

    public LiveVideoUrlResolver(String mac) {
        this.mac = mac;
        this.localdirect = ManagerFacade.getInstance().getLocaldirectManager().isLocaldirectAvailable(mac);
    }

    @Override
    public String getUrl() {
        SettingOrchestrator settings = SettingOrchestrator.getInstance();
        if (localdirect) {
            String ip = ManagerFacade.getInstance().getCameraManager().getLocalIp(mac);
            // The local IP may not be known yet; null tells the caller the URL can't be resolved
            // now.
            if (ip == null) {
                return null;
            }
            String credentials = settings.isSecurityKeyEnabled()
                    ? SettingOrchestrator.DEFAULT_CAMERA_USERNAME + ":" + settings.getSecurityKey() + "@"
                    : "";
            return String.format(LOCAL_URL_PATTERN, credentials, ip);
        }
        // Settings are read on each call, so stream format and resolution follow the latest
        // choice.
        return String.format(REMOTE_URL_PATTERN, settings.getTranscodeServerUrl(), mac,
                settings.isUseMjpegVideoStream() ? "mjpeg" : "h264",
                settings.isHighResolution() ? "high" : "low");
    }

    @Override
    public boolean isLocaldirect() {
        return localdirect;
    }
}
