/*
 * Serves an HTTPS imitation of the app's web service from an XML data file: the constructor loads
 * schedules and accounts, with their sites, cameras, clips, recipients and messages, into memory,
 * and start() binds a TLS server under /services/ with the PKCS12 keystore named by the
 * stub.keystore property. handle() decodes path and query, then, under the object's lock, logs the
 * request and lets answer() route it; an Integer result becomes a status with no body, anything
 * else a 200 body. Sign-in issues a random token kept in memory, and later calls pass only when
 * their Authorization header equals such a token, except clip downloads, which need none. What the
 * app posts, such as alert settings, changes only the in-memory data, and disabling a site's
 * alerts sets each of its cameras' schedule to ALWAYS_OFF. A format request takes the camera
 * offline, and a separate thread brings it back after two seconds with its SD card state set from
 * formattingFails.
 */
package com.garnelix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN for the web service the app talks to (https://server/services/...), which can't be had
 * here. A small working replacement over HTTPS: it answers from its data file (stubs/webservice.xml:
 * accounts, sites, cameras, schedules, alerts, clips, client messages) and from what the app
 * sends, issues a token per sign-in and accepts only the tokens it issued.
 *
 * Start it on a port of this machine: see the README.
 */
public class WebServiceStub {

    public static final String ALWAYS_OFF = "00000000-0000-0000-0000-000000000000";

    public static class Account {
        public String user, password, features;
        public int videoTimeLimit;
        public final List<Site> sites = new ArrayList<>();
        public final List<Map<String, String>> messages = new ArrayList<>();
    }

    public static class Site {
        public String id, name;
        public boolean alertsEnabled = true;
        public final List<Camera> cameras = new ArrayList<>();
        public final List<Map<String, String>> recipients = new ArrayList<>();
    }

    public static class Camera {
        public String mac, name, ip, internalIp, schedule, snapshot;
        public boolean online, sdCardOk, alerts, formattingFails;
        public final List<Map<String, String>> clips = new ArrayList<>();
    }

    private final File dataDir;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> schedules = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** "METHOD path" of every request, in order. */
    public final List<String> requests = new ArrayList<>();
    /** Device information the app posted. */
    public final List<String> deviceInfos = new ArrayList<>();
    private HttpsServer server;

    public WebServiceStub(File dataFile) throws Exception {
        dataDir = dataFile.getParentFile();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
        for (Element s : children(root, "schedule")) {
            schedules.put(s.getAttribute("id"), s.getAttribute("name"));
        }
        for (Element a : children(root, "account")) {
            Account account = new Account();
            account.user = a.getAttribute("user");
            account.password = a.getAttribute("password");
            account.videoTimeLimit = Integer.parseInt(a.getAttribute("videoTimeLimit"));
            for (Element m : children(a, "message")) {
                account.messages.add(attributes(m));
            }
            for (Element s : children(a, "site")) {
                Site site = new Site();
                site.id = s.getAttribute("id");
                site.name = s.getAttribute("name");
                for (Element r : children(s, "recipient")) {
                    site.recipients.add(attributes(r));
                }
                for (Element c : children(s, "camera")) {
                    Camera camera = new Camera();
                    camera.mac = c.getAttribute("mac");
                    camera.name = c.getAttribute("name");
                    camera.online = Boolean.parseBoolean(c.getAttribute("online"));
                    camera.sdCardOk = Boolean.parseBoolean(c.getAttribute("sdCardOk"));
                    camera.ip = c.getAttribute("ip");
                    camera.internalIp = c.getAttribute("internalIp");
                    camera.schedule = c.getAttribute("schedule");
                    camera.alerts = Boolean.parseBoolean(c.getAttribute("alerts"));
                    camera.snapshot = c.getAttribute("snapshot");
                    for (Element clip : children(c, "clip")) {
                        camera.clips.add(attributes(clip));
                    }
                    site.cameras.add(camera);
                }
                account.sites.add(site);
            }
            accounts.put(account.user, account);
        }
    }

    public static void main(String[] args) throws Exception {
        WebServiceStub stub = new WebServiceStub(new File(args.length > 1 ? args[1] : "stubs/webservice.xml"));
        int port = stub.start(Integer.parseInt(args[0]));
        System.out.println("Web service stand-in on https://localhost:" + port + "/services/");
    }

    /** Starts serving on the port (0: any free one) and returns the port. */
    public int start(int port) throws Exception {
        String keystore = System.getProperty("stub.keystore", "target/stub-tls.p12");
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/services/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account account(String user) {
        return accounts.get(user);
    }

    public synchronized Camera camera(String mac) {
        for (Account a : accounts.values()) {
            for (Site s : a.sites) {
                for (Camera c : s.cameras) {
                    if (c.mac.equals(mac)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /** Grants an account features, such as "advanced"; only a test's own call does this. */
    public synchronized void setFeatures(String user, String features) {
        accounts.get(user).features = features;
    }

    public synchronized int count(String request) {
        int n = 0;
        for (String r : requests) {
            n += r.startsWith(request) ? 1 : 0;
        }
        return n;
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getRawPath().substring("/services/".length());
            path = URLDecoder.decode(path, "UTF-8");
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            int status;
            byte[] answer;
            synchronized (this) {
                requests.add(exchange.getRequestMethod() + " " + path);
                Object result = answer(exchange, exchange.getRequestMethod(), path, query, body);
                if (result instanceof Integer) {
                    status = (Integer) result;
                    answer = new byte[0];
                } else {
                    status = 200;
                    answer = result instanceof byte[] ? (byte[]) result : result.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            if (answer.length > 0) {
                exchange.getResponseBody().write(answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the exchange is closed below
            }
        } finally {
            exchange.close();
        }
    }

    /** An Integer answer is a status without a body; anything else is a 200 body. */
    private Object answer(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body) throws Exception {
        String[] parts = path.split("/");
        if (path.equals("membership.svc/authenticate") && method.equals("POST")) {
            Element info = parse(body);
            Account account = accounts.get(text(info, "UserName"));
            if (account == null || !account.password.equals(text(info, "Password"))) {
                return 401;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, account);
            return signedIn(exchange, account, token);
        }
        if (parts[0].equals("search.svc") && parts.length == 4 && parts[2].equals("clip")) {
            Map<String, String> clip = clip(camera(parts[1]), parts[3]);
            return clip == null ? 404 : Files.readAllBytes(new File(dataDir, clip.get("video")).toPath());
        }
        Account account = tokens.get(exchange.getRequestHeaders().getFirst("Authorization"));
        if (account == null) {
            return 401;
        }
        if (path.equals("membership.svc/validate")) {
            return signedIn(exchange, account, exchange.getRequestHeaders().getFirst("Authorization"));
        }
        if (path.equals("site.svc/") && "all".equals(query.get("cameras"))) {
            return sites(account, true);
        }
        if (path.equals("site.svc/status")) {
            return sites(account, false);
        }
        if (path.equals("schedule.svc/schedules")) {
            StringBuilder sb = new StringBuilder("<ArrayOfSchedule>");
            for (Map.Entry<String, String> s : schedules.entrySet()) {
                sb.append("<Schedule>").append(tag("Id", s.getKey())).append(tag("Name", s.getValue())).append("</Schedule>");
            }
            return sb.append("</ArrayOfSchedule>");
        }
        if (path.equals("client.svc/messages")) {
            StringBuilder sb = new StringBuilder("<ArrayOfClientMessage>");
            for (Map<String, String> m : account.messages) {
                sb.append("<ClientMessage>").append(tag("MessageId", m.get("id"))).append(tag("Culture", m.get("culture")))
                        .append(tag("Title", m.get("title"))).append(tag("Text", m.get("text")))
                        .append(tag("Severity", m.get("severity"))).append(tag("MoreInfoUrl", m.get("url")))
                        .append(tag("CanIgnore", m.get("canIgnore"))).append(tag("RecheckAfter", m.get("recheckAfter")))
                        .append("</ClientMessage>");
            }
            return sb.append("</ArrayOfClientMessage>");
        }
        if (path.equals("client.svc/") && method.equals("POST")) {
            deviceInfos.add(new String(body, StandardCharsets.UTF_8));
            return "";
        }
        if (parts[0].equals("site.svc") && parts.length == 3) {
            Site site = site(account, parts[1]);
            if (site == null) {
                return 404;
            }
            if (parts[2].equals("alerts") && method.equals("POST")) {
                saveAlerts(site, parse(body));
            } else if (parts[2].equals("alertsenabled") && method.equals("POST")) {
                site.alertsEnabled = Boolean.parseBoolean(text(parse(body), "AlertsEnabled"));
                if (!site.alertsEnabled) {
                    for (Camera c : site.cameras) {
                        c.schedule = ALWAYS_OFF;
                    }
                }
            }
            return alerts(site);
        }
        if (parts[0].equals("camera2.svc") && parts.length == 3 && parts[2].equals("snapshotviewable")) {
            Camera camera = camera(account, parts[1]);
            return camera == null || !camera.online ? 404 : Files.readAllBytes(new File(dataDir, camera.snapshot).toPath());
        }
        if (parts[0].equals("camera.svc") && parts.length == 3 && parts[2].equals("format") && method.equals("POST")) {
            Camera camera = camera(account, parts[1]);
            if (camera == null) {
                return 404;
            }
            camera.online = false;
            new Thread(() -> finishFormatting(camera)).start();
            return "";
        }
        if (parts[0].equals("search.svc") && parts.length == 3 && parts[2].equals("between")) {
            return clips(camera(account, parts[1]), LocalDateTime.parse(query.get("end")), Integer.parseInt(query.get("results")));
        }
        return 404;
    }

    private void finishFormatting(Camera camera) {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            return;
        }
        synchronized (this) {
            camera.online = true;
            camera.sdCardOk = !camera.formattingFails;
        }
    }

    private Object signedIn(HttpExchange exchange, Account account, String token) {
        exchange.getResponseHeaders().add("X-Authorization-Token", token);
        exchange.getResponseHeaders().add("X-Video-Time-Limit", String.valueOf(account.videoTimeLimit));
        if (account.features != null) {
            exchange.getResponseHeaders().add("X-Features", account.features);
        }
        return "";
    }

    private String sites(Account account, boolean all) {
        StringBuilder sb = new StringBuilder(all ? "<ArrayOfSiteInfo>" : "<ArrayOfSiteStatus>");
        for (Site site : account.sites) {
            sb.append(all ? "<SiteInfo>" : "<SiteStatus>").append(tag("SiteId", site.id)).append(tag(all ? "SiteName" : "Name", site.name));
            sb.append(all ? "<Cameras>" : "");
            for (Camera c : site.cameras) {
                sb.append(all ? "<CameraInfo>" : "<CameraStatus>").append(tag("Mac", c.mac)).append(tag("Name", c.name));
                sb.append(tag("IsOnline", String.valueOf(c.online))).append(tag("IsSDCardOk", String.valueOf(c.sdCardOk)));
                if (all) {
                    sb.append(tag("SiteId", site.id)).append(tag("IPAddress", c.ip)).append(tag("InternalIPAddress", c.internalIp));
                }
                sb.append(all ? "</CameraInfo>" : "</CameraStatus>");
            }
            sb.append(all ? "</Cameras></SiteInfo>" : "</SiteStatus>");
        }
        return sb.append(all ? "</ArrayOfSiteInfo>" : "</ArrayOfSiteStatus>").toString();
    }

    private String alerts(Site site) {
        StringBuilder sb = new StringBuilder("<AlertInfo><Cameras>");
        for (Camera c : site.cameras) {
            sb.append("<Camera>").append(tag("MacAddress", c.mac)).append(tag("AlertsEnabled", String.valueOf(c.alerts)))
                    .append(tag("ScheduleId", c.schedule)).append("</Camera>");
        }
        sb.append("</Cameras><Recipients>");
        for (Map<String, String> r : site.recipients) {
            sb.append("<Recipient>").append(tag("Name", r.get("name"))).append(tag("Email", r.get("email")))
                    .append(tag("MessageType", r.get("type"))).append("</Recipient>");
        }
        return sb.append("</Recipients></AlertInfo>").toString();
    }

    private void saveAlerts(Site site, Element info) {
        for (Element c : descendants(info, "Camera")) {
            Camera camera = camera(c.getElementsByTagName("MacAddress").item(0).getTextContent().trim());
            if (camera != null && site.cameras.contains(camera)) {
                camera.alerts = Boolean.parseBoolean(text(c, "AlertsEnabled"));
                camera.schedule = text(c, "ScheduleId");
            }
        }
        site.recipients.clear();
        for (Element r : descendants(info, "Recipient")) {
            Map<String, String> recipient = new HashMap<>();
            recipient.put("name", text(r, "Name"));
            recipient.put("email", text(r, "Email"));
            recipient.put("type", text(r, "MessageType"));
            site.recipients.add(recipient);
        }
    }

    /** At most results clips that started before end, newest first, compact as the app reads them. */
    private String clips(Camera camera, LocalDateTime end, int results) throws Exception {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> clip : camera.clips) {
            if (LocalDateTime.parse(clip.get("start")).isBefore(end)) {
                found.add(clip);
            }
        }
        found.sort((a, b) -> b.get("start").compareTo(a.get("start")));
        StringBuilder sb = new StringBuilder("<ArrayOfClip>");
        for (Map<String, String> clip : found.subList(0, Math.min(results, found.size()))) {
            byte[] thumbnail = Files.readAllBytes(new File(dataDir, clip.get("thumbnail")).toPath());
            sb.append("<Clip>").append(tag("ClipId", clip.get("id"))).append(tag("MacAddress", camera.mac))
                    .append(tag("StartTime", clip.get("start"))).append(tag("Duration", clip.get("duration")))
                    .append(tag("ThumbnailData", Base64.getEncoder().encodeToString(thumbnail))).append("</Clip>");
        }
        return sb.append("</ArrayOfClip>").toString();
    }

    private static Map<String, String> clip(Camera camera, String id) {
        if (camera != null) {
            for (Map<String, String> clip : camera.clips) {
                if (clip.get("id").equals(id)) {
                    return clip;
                }
            }
        }
        return null;
    }

    private static Site site(Account account, String id) {
        for (Site s : account.sites) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    private static Camera camera(Account account, String mac) {
        for (Site s : account.sites) {
            for (Camera c : s.cameras) {
                if (c.mac.equalsIgnoreCase(mac)) {
                    return c;
                }
            }
        }
        return null;
    }

    private static Element parse(byte[] body) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
        return doc.getDocumentElement();
    }

    private static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    private static String tag(String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static List<Element> descendants(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        NodeList list = parent.getElementsByTagName(name);
        for (int i = 0; i < list.getLength(); i++) {
            result.add((Element) list.item(i));
        }
        return result;
    }

    private static Map<String, String> attributes(Element e) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            map.put(a.getNodeName(), a.getNodeValue());
        }
        return map;
    }
}
