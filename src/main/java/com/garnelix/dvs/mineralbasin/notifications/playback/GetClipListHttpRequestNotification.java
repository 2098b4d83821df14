package com.garnelix.dvs.mineralbasin.notifications.playback;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.entities.xml.ClipParser;
import com.garnelix.dvs.mineralbasin.notifications.CancelableHttpRequestNotification;
import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Query clips by camera and date.
 */
public class GetClipListHttpRequestNotification extends CancelableHttpRequestNotification {
    
    private static final int PAGE_SIZE = 10;
    private static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Formats in the default time zone and adds no zone suffix to the output.
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(ISO_DATE_FORMAT);

    private final Camera camera;
    // search for clips earlier than this date
    private final Date date;

    /**
     * Creates new request to retrieve clip list for given camera earlier 
     * than {@code date}.
     * 
     * @param camera camera to get clip list for
     * @param  date search for clips earlier than this date
     */
    public GetClipListHttpRequestNotification(Camera camera, Date date) {
        super(HttpRequestNotification.Verb.GET);
        this.camera = camera;
        this.date = date;
        String startDate = DATE_FORMATTER.format(date);
        // The search always starts at 2000-01-01, ends at date, and returns at most PAGE_SIZE (10)
        // clips per request.
        url = generateUrl("search.svc/", camera.mac, 
                        "/between?start=2000-01-01&end=", startDate, 
                        "&results=", Integer.toString(PAGE_SIZE), 
                        "&thumbnail=true&user=AuthenticatedUser");
    }

    @Override
    protected void onSuccessDelegate(File responce) {
        try {
            final List<Clip> clips = ClipParser.deserializeClips(responce);
            // hasMoreClips is true whenever this page held any clips, even fewer than PAGE_SIZE.
            // Only an empty page reports no more clips.
            EventBus.publish(new ClipListPortionNotification(camera, clips, date, !clips.isEmpty()));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.publish(ClipListNotification.createErrorNotification(camera));
        }
    }

    @Override
    protected void onErrorDelegate(int errorCode, String errorMsg) {
        EventBus.publish(ClipListNotification.createErrorNotification(camera));
    }

    @Override
    protected String getId() {
        // The camera mac serves as the request id, so two requests for the same camera share one
        // id.
        return camera.mac;
    }

}
