/*
 * Plain JUnit tests of the core classes, run without Robolectric. They cover EventBus delivery
 * along the class hierarchy, the digest response, the text of an RTSP DESCRIBE request, the string
 * and email helpers, and how ClipStore merges clip portions. The ClipStore test gives
 * SettingService an in-memory store first.
 */
package com.garnelix.dvs.mineralbasin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.notifications.Notification;
import com.garnelix.dvs.mineralbasin.notifications.PersistentValueNotification;
import com.garnelix.dvs.mineralbasin.notifications.playback.ClipListPortionNotification;
import com.garnelix.dvs.mineralbasin.rtp.DescribeRtpRequest;
import com.garnelix.dvs.mineralbasin.rtp.DigestAuthHelper;
import com.garnelix.dvs.mineralbasin.rtp.RtpProperty;
import com.garnelix.dvs.mineralbasin.services.ClipStore;
import com.garnelix.dvs.mineralbasin.services.SettingService;
import com.garnelix.dvs.mineralbasin.util.Base64;
import com.garnelix.dvs.mineralbasin.util.StringUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreRulesTest {

    /**
     * Records every handler it is dispatched to, so the test sees which listeners were reached and
     * in what order.
     */
    static class ParentNotification extends Notification {
        final List<Object> reached = new ArrayList<>();

        @Override
        public void dispatchTo(Object handler) {
            reached.add(handler);
        }
    }

    /**
     * Exists only so a notification has a parent class with its own listeners.
     */
    static class ChildNotification extends ParentNotification {
    }

    @Test
    public void busGivesANotificationToTheListenersOfItsClassAndOfItsParents() {
        Object ofParent = "listener of the parent class", ofChild = "listener of the class";
        EventBus.subscribe(ParentNotification.class, ofParent);
        EventBus.subscribe(ChildNotification.class, ofChild);
        ChildNotification first = new ChildNotification();
        EventBus.publishSynchronously(first);
        // The listener of the exact class is reached first, then the listener of the parent class.
        assertEquals(Arrays.asList(ofChild, ofParent), first.reached);

        // Unsubscribing takes only the listener object. The parent listener is removed at the end
        // too, because EventBus subscriptions are static and would reach later tests.
        EventBus.unsubscribe(ofChild);
        ChildNotification second = new ChildNotification();
        EventBus.publishSynchronously(second);
        assertEquals(Arrays.asList(ofParent), second.reached);
        EventBus.unsubscribe(ofParent);
    }

    /**
     * No qop is set, so no client nonce or nonce count enters the hash; the expected value is
     * fixed for these inputs.
     */
    @Test
    public void digestIsRfc2617WithoutQop() throws Exception {
        DigestAuthHelper auth = new DigestAuthHelper();
        auth.setUsername("Mufasa");
        auth.setRealm("testrealm@host.com");
        auth.setPassword("CircleOfLife");
        auth.setNonce("dcd98b7102dd2f0e8b11d0f600bfb0c093");
        auth.setMethod("GET");
        auth.setUri("/dir/index.html");
        assertEquals("1949323746fe6a43ef61f9606e7febea", auth.calculateResponse());
    }

    @Test
    public void rtspRequestIsCommandLineHeadersAndBlankLine() {
        Map<RtpProperty, String> auth = new HashMap<>();
        auth.put(RtpProperty.AUTHORIZATION, "Digest x");
        // The first request carries an Authorization entry and the second has none, which lets one
        // test check both header sets and the sequence counter.
        String first = new DescribeRtpRequest("rtsp://10.0.0.2:554/LowResolutionVideo", auth).toString();
        String second = new DescribeRtpRequest("rtsp://10.0.0.2:554/LowResolutionVideo").toString();
        // A request ends with CRLF followed by an empty line, which gives the CRLF CRLF ending.
        assertTrue(first.endsWith("\r\n\r\n"));
        List<String> lines = Arrays.asList(first.split("\r\n"));
        assertEquals("DESCRIBE rtsp://10.0.0.2:554/LowResolutionVideo RTSP/1.0", lines.get(0));
        assertTrue(lines.contains("Accept: application/sdp") && lines.contains("Authorization: Digest x"));
        int cseq = Integer.parseInt(lines.get(1).substring("CSeq: ".length()));
        assertTrue(second.contains("\r\nCSeq: " + (cseq + 1) + "\r\n"));
        assertFalse(second.contains("Authorization"));
    }

    @Test
    public void textRulesOfTheRequestsAndParsers() {
        // An existing "&amp;" is escaped again to "&amp;amp;", so input is never treated as
        // already escaped; null gives "".
        assertEquals("&lt;a&gt; &amp;amp; &quot;b&quot; &apos;c&apos;", StringUtils.escapeXML("<a> &amp; \"b\" 'c'"));
        assertEquals("", StringUtils.escapeXML(null));
        // Spaces and line breaks inside the Base64 text are ignored while decoding.
        assertArrayEquals("clip".getBytes(), Base64.decode("\n  Y2xp\r\ncA==  "));
        assertTrue(Utils.isBlank(" \t") && Utils.isBlank((String) null) && Utils.isBlank(new byte[0]));
        assertFalse(Utils.isBlank(" x "));
        // One asterisk per character: the five letters of "admin" give five.
        assertEquals("*****", Utils.toAsterisk("admin"));
        // An apostrophe, a dot and a plus are accepted in the local part. The bad list covers a
        // missing @, an empty domain, an empty local part, a domain without a dot and a space.
        assertTrue(Utils.isValidEmailFormat("o'neil.b+alerts@mail.example"));
        for (String bad : new String[] {"bob", "bob@", "@mail.example", "bob@mail", "bob smith@mail.example"}) {
            assertFalse(bad, Utils.isValidEmailFormat(bad));
        }
    }

    /**
     * Only id, mac and start time vary; every clip gets the same 15000 duration.
     */
    private static Clip clip(String id, String mac, long start) {
        Clip clip = new Clip();
        clip.id = id;
        clip.mac = mac;
        clip.startTime = new Date(start);
        clip.duration = 15000;
        return clip;
    }

    @Test
    public void clipStoreMergesPortionsOfItsCameraAndWalksTheList() {
        Map<String, String> values = new HashMap<>();
        // SET saves the value. GET fills the value only for a known key, and leaves it unchanged
        // otherwise.
        SettingService.getInstance().setStore(n -> {
            if (n.action == PersistentValueNotification.ACTION_SET) {
                values.put(n.key, n.value);
            } else if (n.action == PersistentValueNotification.ACTION_GET && values.get(n.key) != null) {
                n.value = values.get(n.key);
            }
        });
        Camera door = new Camera();
        door.mac = "00:11:22:33:44:01";
        Camera other = new Camera();
        other.mac = "00:11:22:33:44:02";
        ClipStore store = ClipStore.getInstance();
        // Set up for the door camera, so portions for any other camera are ignored.
        store.setup(door);
        Clip c3 = clip("3", door.mac, 3000), c2 = clip("2", door.mac, 2000), c1 = clip("1", door.mac, 1000);

        store.refresh();
        // refresh and then the first portion c3, c2. loadMore and then a second portion c2, c1
        // that overlaps at c2. The result is c3, c2, c1 with no duplicate, and the other camera's
        // portion adds nothing.
        store.onClipListPortionNotification(new ClipListPortionNotification(door, Arrays.asList(c3, c2), new Date(), true));
        store.loadMore();
        store.onClipListPortionNotification(new ClipListPortionNotification(door, Arrays.asList(c2, c1), new Date(2000), true));
        store.onClipListPortionNotification(new ClipListPortionNotification(other, Arrays.asList(clip("9", other.mac, 9000)), new Date(), true));
        assertEquals(Arrays.asList(c3, c2, c1), store.getClips());
        // The first clip has no previous one and the last has no next one.
        assertTrue(!store.hasPrev(c3) && store.hasNext(c3) && store.hasPrev(c1) && !store.hasNext(c1));
        assertEquals(c2, store.next(c3));
        assertEquals(c2, store.prev(c1));

        // After refresh, the next portion replaces the list instead of adding to it.
        store.refresh();
        store.onClipListPortionNotification(new ClipListPortionNotification(door, Arrays.asList(c1), new Date(), true));
        assertEquals(Arrays.asList(c1), store.getClips());
        // A clip's URL ends with the search service path, then the camera's mac, then "clip" and
        // the clip id.
        assertTrue(ClipStore.getUrl(c1).endsWith("/services/search.svc/" + door.mac + "/clip/1"));
    }
}
