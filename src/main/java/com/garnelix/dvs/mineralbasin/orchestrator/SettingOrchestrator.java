/*
 * Typed facade over the SettingService key-value store. Booleans are stored as "Y" or "N" and read
 * with a case-insensitive "Y" test, so any other stored text reads as false. Each getter supplies
 * its own default. Keys built by getKey are scoped to the current username and last site id, so
 * their values change when the user or site changes. It also assembles web-service and transcode
 * URLs from stored server names or the constant defaults.
 */
package com.garnelix.dvs.mineralbasin.orchestrator;

import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.services.SettingService;

public class SettingOrchestrator {
    public static final String STAGE_ENVIRONMENT = "stage.service.example";
    public static final String DEV_ENVIRONMENT = "dev.service.example";
    public static final String PROD_ENVIRONMENT = "prod.service.example";
    public static final String TRANSCODE_SERVER = "transcode.service.example:8081";
    public static final String DEFAULT_CAMERA_USERNAME = "admin";
    private static final String HTTPS_URL_TEMPLATE = "https://%s/services/";
    private static final String HTTP_URL_TEMPLATE = "http://%s/services/";
    /**
     * Five minutes, 300000 ms, used when the stored limit is unparsable or a new one fails to
     * parse.
     */
    private final long VIDEO_TIME_LIMIT_DEFAULT = 5 * 60 * 1000;

    private SettingOrchestrator() {
    }

    public static SettingOrchestrator getInstance() {
        return SettingsOrchestratorHolder.instance;
    }

    /**
     * The suffix follows the stored premium flag read by isPremiumUser.
     */
    public String getAboutTitle() {
        String title = "Logitech Alert™ Mobile ";
        if (isPremiumUser()) {
            title += "Commander";
        } else {
            title += "Viewer";
        }

        return title;
    }

    /**
     * The key as written here is also used by isPremiumUser and resetUser, so all three must
     * change together.
     */
    public void setPremium(boolean value) {
        SettingService.getInstance().set("premiun.user", value ? "Y" : "N");
    }

    public boolean isPremiumUser() {
        return "Y".equalsIgnoreCase(SettingService.getInstance().get("premiun.user"));
    }

    /**
     * Any value that parseLong rejects, null included, throws NumberFormatException, which is a
     * RuntimeException, so the default is returned instead.
     */
    public long getVideoTimeLimit() {
        String value = SettingService.getInstance().get("video.time.limit");

        long limit = 0;
        try {
            limit = Long.parseLong(value);
        } catch (RuntimeException exc) {
            exc.printStackTrace();
            limit = VIDEO_TIME_LIMIT_DEFAULT;
        }

        return limit;
    }

    /**
     * Input is in seconds and is stored in milliseconds: "30" becomes "30000". Any parse failure
     * stores the default 300000 instead, so the setting is overwritten either way.
     */
    public void updateVideoTimeLimit(String seconds) {
        try {
            int value = Integer.parseInt(seconds);

            int ms = value * 1000;

            SettingService.getInstance().set("video.time.limit", "" + ms);
        } catch (Exception e) {
            e.printStackTrace();
            SettingService.getInstance().set("video.time.limit", "" + VIDEO_TIME_LIMIT_DEFAULT);
        }
    }

    /**
     * A blank token is rejected before anything is stored, leaving the previous token in place;
     * the username and server setters follow the same rule.
     */
    public void setAuthToken(String token) {

        if (Utils.isBlank(token)) {
            throw new IllegalArgumentException("token is blank");
        }

        SettingService.getInstance().set("login.authtoken", token);
    }

    public String getAuthToken() {

        return SettingService.getInstance().get("login.authtoken");
    }

    /**
     * Reads the same key with the same default as isLoginAutomatically, so the two always agree.
     */
    public boolean isLogginAutomatically() {

        return "Y".equalsIgnoreCase(SettingService.getInstance().get("login.automatically", "Y"));
    }

    public void setUsername(String username) {

        if (Utils.isBlank(username)) {
            throw new IllegalArgumentException("username is blank");
        }

        SettingService.getInstance().set("login.username", username);
    }

    public String getUsername() {

        return SettingService.getInstance().get("login.username");
    }

    /**
     * With https true and overrides off, the result is HTTPS_URL_TEMPLATE filled with
     * PROD_ENVIRONMENT. With overrides on, the stored webservices.server value is used instead,
     * falling back to PROD_ENVIRONMENT.
     */
    public String getWebServicesBaseUrl(boolean https) {
        String template = HTTP_URL_TEMPLATE;
        if (https) {
            template = HTTPS_URL_TEMPLATE;
        }

        return String.format(template, isServerOverrides()
                                               ? SettingService.getInstance().get("webservices.server", PROD_ENVIRONMENT)
                                               : PROD_ENVIRONMENT);
    }

    /**
     * Returns the stored server whether or not overrides are on, so it can differ from the host
     * used by getWebServicesBaseUrl.
     */
    public String getWebServicesServer() {

        return SettingService.getInstance().get("webservices.server", PROD_ENVIRONMENT);
    }

    public void setWebServicesServer(String server) {

        if (Utils.isBlank(server)) {
            throw new IllegalArgumentException("url is blank");
        }

        SettingService.getInstance().set("webservices.server", server);
    }

    /**
     * Always plain http, wrapped around the stored transcode server or TRANSCODE_SERVER.
     */
    public String getTranscodeServerUrl() {
        String template = "http://%s";

        String server = SettingService.getInstance().get("transcode.server", TRANSCODE_SERVER);

        return String.format(template, server);
    }

    public String getTranscodeServer() {

        return SettingService.getInstance().get("transcode.server", TRANSCODE_SERVER);
    }

    public void setTranscodeServer(String server) {

        if (Utils.isBlank(server)) {
            throw new IllegalArgumentException("url is blank");
        }

        SettingService.getInstance().set("transcode.server", server);
    }

    /**
     * Removes only the global login and premium keys. Keys built by getKey stay stored and apply
     * again if the same user and site return.
     */
    public void resetUser() {
        SettingService.getInstance().delete("login.username");
        SettingService.getInstance().delete("login.authtoken");
        SettingService.getInstance().delete("premiun.user");
    }

    public void resetSite() {
        SettingService.getInstance().delete("last.site.id");
    }

    public boolean isExtensiveLogging() {
        return "Y".equalsIgnoreCase(SettingService.getInstance().get("extensive.logging", "N"));
    }

    public void setExtensiveLogging(boolean value) {
        SettingService.getInstance().set("extensive.logging", value ? "Y" : "N");
    }
    
    public boolean isServerOverrides() {
        return "Y".equalsIgnoreCase(SettingService.getInstance().get("server.overrides", "N"));
    }

    public void setServerOverrides(boolean value) {
        SettingService.getInstance().set("server.overrides", value ? "Y" : "N");
    }

    /**
     * Scoped per user and site through getKey, and defaults to enabled.
     */
    public boolean isAllAlertsEnabled() {
        String key = getKey("enable.all.alerts");
        return "Y".equalsIgnoreCase(SettingService.getInstance().get(key, "Y"));
    }

    public void enableAllAlerts(boolean value) {
        String key = getKey("enable.all.alerts");
        SettingService.getInstance().set(key, value ? "Y" : "N");
    }

    /**
     * Null default: with no stored site, getKey writes the text null into scoped keys.
     */
    public String getSiteId() {
        return SettingService.getInstance().get("last.site.id", null);
    }
    
    public void setUseMjpegVideoStream(boolean value) {
        SettingService.getInstance().set("use.mjpeg.video.stream", value ? "Y" : "N");
    }
    
    public boolean isUseMjpegVideoStream() {
        return "Y".equalsIgnoreCase(
                SettingService.getInstance().get("use.mjpeg.video.stream", "N"));
    }
    
    /**
     * A missing value gives 0. A stored value that is not a whole number makes parseLong throw
     * NumberFormatException to the caller.
     */
    public long getRecheckClientMessageTime() {
        String value = SettingService.getInstance().get("recheck.client.message.time", "0");

        return Long.parseLong(value);
    }

    public void setRecheckClientMessageTime(long time) {
        SettingService.getInstance().set("recheck.client.message.time", ""+time);
    }

    public void setTestMessagingService(boolean value) {
        SettingService.getInstance().set("test.messaging.service", value ? "Y" : "N");
    }

    public boolean isTestMessagingService() {
        return "Y".equalsIgnoreCase(SettingService.getInstance().get("test.messaging.service", "N"));
    }
    
    /**
     * Scoped per user and site; an unset key yields the empty string.
     */
    public String getSecurityKey() {
        String key = getKey("site.security.key");
        
        return SettingService.getInstance().get(key, "");
    }
    
    public void setSecurityKey(String value) {
        String key = getKey("site.security.key");
        SettingService.getInstance().set(key, value);
    }
    
    public boolean isLocalConnectionsEnabled() {
        String key = getKey("local.connections");
        
        return "Y".equalsIgnoreCase(SettingService.getInstance().get(key, "Y"));
    }
    
    public void setLocalConnectionsEnabled(boolean enabled) {
        String key = getKey("local.connections");
        
        SettingService.getInstance().set(key, enabled ? "Y" : "N");
    }
    
    public void setWiFiId(String id) {
        SettingService.getInstance().set("wifi.id", id);
    }
    
    public String getWiFiId() {
        return SettingService.getInstance().get("wifi.id", "");
    }
    
    public boolean isHighResolution() {
        return "Y".equalsIgnoreCase(
                SettingService.getInstance().get("video.high.resolution", "N"));
    }
    
    public void setHighResolution(boolean highResolution) {
        SettingService.getInstance().set("video.high.resolution",
                                         highResolution ? "Y" : "N");
    }

    public boolean isLoginAutomatically() {
        String key = "login.automatically";
        return "Y".equalsIgnoreCase(SettingService.getInstance().get(key, "Y"));
    }

    public void setLoginAutomatically(boolean automatically) {
        String key = "login.automatically";
        SettingService.getInstance().set(key, automatically ? "Y" : "N");
    }

    /**
     * Builds prefix-user-siteId, for example "local.connections-u1-s1". Java string concatenation
     * writes a null username or site id as "null".
     */
    private String getKey(String prefix) {
        String user = getUsername();
        String siteId = getSiteId();
        
        return prefix + "-" + user + "-" + siteId;
    }
    
    public void setSecurityKeyEnabled(boolean enabled) {
        String key = getKey("security.key.enabled");
        
        SettingService.getInstance().set(key, enabled ? "Y" : "N");
    }
    
    /**
     * Defaults to enabled when nothing was stored for this user and site.
     */
    public boolean isSecurityKeyEnabled() {
        String key = getKey("security.key.enabled");
        
        return "Y".equalsIgnoreCase(SettingService.getInstance().get(key, "Y"));
    }
    
    private static final class SettingsOrchestratorHolder {

        final static SettingOrchestrator instance = new SettingOrchestrator();
    }
}
