/*
 * Imitates a camera on loopback: the constructor binds a UDP socket on a free port and a TCP
 * server on port 554, then starts two daemon threads. One answers each M-SEARCH with a fixed 200
 * reply whose USN joins the MAC to a marker read by reflection from UpnpResponseParser, and
 * records the search under the object's lock. The other answers every request on a connection,
 * checking its digest against the current key with method DESCRIBE and one nonce per object.
 * stop() closes both sockets, which ends both threads.
 */
package com.garnelix.stubs;

import com.garnelix.dvs.mineralbasin.upnp.UpnpResponseParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * STAND-IN for a camera on the local network, which is a device and can't be had here. It answers
 * an SSDP M-SEARCH (on a UDP port of this machine, which the app's discovery setting points at)
 * with its USN, and serves RTSP DESCRIBE on port 554: without credentials a 401 with a Digest
 * challenge, with a digest of user admin and its security key a 200.
 */
public class CameraStub {
    private static final String REALM = "camera";

    private final String mac;
    private volatile String securityKey;
    private final String nonce = UUID.randomUUID().toString().replace("-", "");
    private final DatagramSocket ssdp;
    private final ServerSocket rtsp;
    /** The M-SEARCH requests that reached it. */
    public final List<String> searches = new ArrayList<>();

    public CameraStub(String mac, String securityKey) throws Exception {
        this.mac = mac;
        this.securityKey = securityKey;
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ssdp = new DatagramSocket(0, local);
        rtsp = new ServerSocket(554, 5, local);
        start(this::answerSearches);
        start(this::serveRtsp);
    }

    /** The host:port the app's discovery is to send its M-SEARCH to. */
    public String discoveryAddress() {
        return "127.0.0.1:" + ssdp.getLocalPort();
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public synchronized int searchCount() {
        return searches.size();
    }

    public void stop() throws Exception {
        ssdp.close();
        rtsp.close();
    }

    private static void start(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** The USN marker of the app's own cameras, as the app's response parser knows it. */
    private static String usnMarker() throws Exception {
        for (Field field : UpnpResponseParser.class.getDeclaredFields()) {
            if (field.getName().endsWith("_DEVICE_ID")) {
                field.setAccessible(true);
                return (String) field.get(null);
            }
        }
        throw new IllegalStateException("no USN marker");
    }

    private void answerSearches() {
        try {
            String usn = "uuid:" + usnMarker() + "-" + mac + "::upnp:rootdevice";
            while (true) {
                DatagramPacket request = new DatagramPacket(new byte[1024], 1024);
                ssdp.receive(request);
                String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.US_ASCII);
                if (!text.startsWith("M-SEARCH")) {
                    continue;
                }
                synchronized (this) {
                    searches.add(text);
                }
                byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: upnp:rootdevice\r\nUSN: " + usn
                        + "\r\nLOCATION: http://127.0.0.1/description.xml\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                ssdp.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            }
        } catch (Exception e) {
            // closed by stop()
        }
    }

    private void serveRtsp() {
        while (true) {
            try (Socket socket = rtsp.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                OutputStream out = socket.getOutputStream();
                List<String> request;
                while (!(request = readRequest(in)).isEmpty()) {
                    String cseq = header(request, "CSeq");
                    String authorization = header(request, "Authorization");
                    String uri = request.get(0).split(" ")[1];
                    boolean ok = authorization != null && authorization.contains("response=\"" + digest(uri) + "\"");
                    String answer = ok
                            ? "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nContent-Length: 0\r\n\r\n"
                            : "RTSP/1.0 401 Unauthorized\r\nCSeq: " + cseq + "\r\nWWW-Authenticate: Digest realm=\"" + REALM
                                    + "\", nonce=\"" + nonce + "\"\r\nContent-Length: 0\r\n\r\n";
                    out.write(answer.getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            } catch (Exception e) {
                if (rtsp.isClosed()) {
                    return;
                }
            }
        }
    }

    private static List<String> readRequest(BufferedReader in) throws Exception {
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }

    private static String header(List<String> request, String name) {
        for (String line : request) {
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    /** RFC 2617 digest without qop, for user admin and this camera's key. */
    private String digest(String uri) throws Exception {
        return md5(md5("admin:" + REALM + ":" + securityKey) + ":" + nonce + ":" + md5("DESCRIBE:" + uri));
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
