/*
 * ServerStandIn: a stand-in for the PHP servers the app calls (the device registry, the beacon
 * stats collector and the sign-in service), for runs and tests. JDK only.
 *
 * The app's HTTPS URLs name fixed placeholder hosts (beacon-server.example, ips.example,
 * registry.example, stats.example, server.example/iToudai-PHP). A run points all of them at this
 * server through the JVM's standard proxy settings (https.proxyHost / https.proxyPort, see
 * pointAppAtThis()); no app code changes. The proxy port takes the client's CONNECT and pipes
 * the tunnel to the HTTPS server, whose certificate (made with the JDK's keytool at start) names
 * those hosts and is the one certificate the JVM's HTTPS connections trust. Requests are
 * dispatched on the last path segment (the .php file name) and every host is served alike.
 *
 * Everything it answers comes from the state it keeps in memory:
 *   device_select.php         -> "name,address,url,type[,child];" per device, "" when none
 *   device_insert.php         POST num, address, url, type[, child]: add or replace by address
 *                             (case-insensitive), "" = done, else a message
 *   device_delete.php         POST address: remove, "" = done
 *   itmode_select.php         -> "pw;" per IT-mode password given by the caller, "" when none
 *   beacon_stats_insert.php   POST address, grpid, devid, battery, [name], [gps], type: row kept,
 *                             "" = done
 *   user_select.php           POST id, password -> "true" / "false"
 *   user_id_select.php        POST id -> "true" when taken, else "false"
 *   user_insert.php           POST id, password, email -> "" = done, "false" when the id is taken
 *   user_changepassword.php   POST id, oldpassword, newpassword -> "" = done, "false" on an
 *                             unknown id or a wrong old password
 *   user_misspassword.php     POST id, email, newpassword -> "false" when no such id/email pair,
 *                             else "" and the password becomes newpassword
 * Replies are text/plain UTF-8 on one line (the app reads them with readLine() and joins the
 * lines). An empty reply is sent with no body (Content-Length: 0).
 */
package com.talmetix.ips.beacon.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ServerStandIn {

    private final Object lock = new Object();
    /** Devices by upper-cased address, in insertion order; each value keeps the fields as sent. */
    private final LinkedHashMap<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final List<String> itModePasswords = new ArrayList<>();
    private final List<Map<String, String>> statsRows = new ArrayList<>();
    /** Users by id: id, password, email. */
    private final LinkedHashMap<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<String> requestLog = new ArrayList<>();

    private HttpServer server;
    private ServerSocket proxy;
    private ExecutorService executor;
    /** The server's key and certificate, trusted by the app's HTTPS connections; one per JVM. */
    private static SSLContext tls;

    /** A stand-in whose itmode_select.php lists the given passwords, in order. */
    public ServerStandIn(List<String> itModePasswords) {
        this.itModePasswords.addAll(itModePasswords);
    }

    // ---------------------------------------------------------------- life cycle

    /** Starts on any free port of 127.0.0.1. */
    public ServerStandIn start() throws IOException {
        return start(0);
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public ServerStandIn start(int port) throws IOException {
        synchronized (lock) {
            if (server != null) {
                throw new IllegalStateException("already started on port " + getPort());
            }
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls()));
            s.createContext("/", this::handle);
            ExecutorService ex = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ServerStandIn");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(ex);
            s.start();
            server = s;
            executor = ex;
            proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            ex.execute(this::acceptTunnels);
        }
        return this;
    }

    /** Makes the key and a certificate for the app's hosts with keytool, once per JVM. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try {
                Path dir = Files.createTempDirectory("stand-in-tls");
                Path store = dir.resolve("server.p12");
                char[] pass = "stand-in".toCharArray();
                Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                        "-dname", "CN=ServerStandIn", "-ext", "SAN=dns:beacon-server.example,dns:ips.example,"
                        + "dns:registry.example,dns:stats.example,dns:server.example",
                        "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "stand-in")
                        .redirectErrorStream(true).redirectOutput(dir.resolve("keytool.log").toFile()).start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed: " + Files.readString(dir.resolve("keytool.log")));
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(store)) {
                    keys.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, pass);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keys);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                tls = context;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /** The proxy port: each client sends CONNECT host:443 and then speaks TLS to the server. */
    private void acceptTunnels() {
        ServerSocket listening = proxy;
        while (!listening.isClosed()) {
            try {
                Socket client = listening.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException | RuntimeException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            // the CONNECT request and its headers end with an empty line; nothing after it is read
            int last = 0;
            for (int b; (b = in.read()) != -1; ) {
                last = last << 8 | b;
                if (last == 0x0D0A0D0A) break;
            }
            OutputStream out = c.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            executor.execute(() -> pipe(to, c));
            pipe(c, to);
        } catch (IOException | RuntimeException e) {
            // the client or the server closed the tunnel
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }

    /** The proxy port; -1 when not started. */
    public int getPort() {
        synchronized (lock) {
            return proxy == null ? -1 : proxy.getLocalPort();
        }
    }

    public void stop() {
        HttpServer s;
        ServerSocket p;
        ExecutorService ex;
        synchronized (lock) {
            s = server;
            p = proxy;
            ex = executor;
            server = null;
            proxy = null;
            executor = null;
        }
        if (s != null) {
            s.stop(0);
        }
        if (p != null) {
            try {
                p.close();
            } catch (IOException e) {
                // already closed
            }
        }
        if (ex != null) {
            ex.shutdownNow();
        }
    }

    /**
     * Points every HTTPS URL of this JVM at this server: https.proxyHost=127.0.0.1,
     * https.proxyPort=getPort(), http.nonProxyHosts="" so that no host name is exempt, and the
     * server's certificate as the one HTTPS connections trust.
     */
    public void pointAppAtThis() throws IOException {
        int port = getPort();
        if (port < 0) {
            throw new IllegalStateException("not started");
        }
        pointAppAt(port);
    }

    /** Same as pointAppAtThis() for a stand-in running on 127.0.0.1:port. */
    public static void pointAppAt(int port) throws IOException {
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        // Empty, not cleared: a cleared property falls back to the JDK default list
        // (localhost|127.*|...), which would be sent direct.
        System.setProperty("http.nonProxyHosts", "");
    }

    // ---------------------------------------------------------------- state for tests

    /** The device stored under this address (case-insensitive), or null. */
    public Map<String, String> device(String address) {
        synchronized (lock) {
            Map<String, String> d = devices.get(key(address));
            return d == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(d));
        }
    }

    /** Adds or replaces a device as device_insert.php would; child may be null. */
    public void putDevice(String num, String address, String url, String type, String child) {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("num", num);
        d.put("address", address);
        d.put("url", url);
        d.put("type", type);
        if (child != null && !child.isEmpty()) {
            d.put("child", child);
        }
        synchronized (lock) {
            devices.put(key(address), d);
        }
    }

    public boolean removeDevice(String address) {
        synchronized (lock) {
            return devices.remove(key(address)) != null;
        }
    }

    /** Snapshot of the beacon_stats_insert.php rows: each the posted fields, in the order sent. */
    public List<Map<String, String>> statsRows() {
        synchronized (lock) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> r : statsRows) {
                out.add(Collections.unmodifiableMap(new LinkedHashMap<>(r)));
            }
            return out;
        }
    }

    /** Adds or replaces a user. */
    public void putUser(String id, String password, String email) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("id", id);
        u.put("password", password);
        u.put("email", email);
        synchronized (lock) {
            users.put(id, u);
        }
    }

    /** The user with this id (keys id, password, email), or null. */
    public Map<String, String> user(String id) {
        synchronized (lock) {
            Map<String, String> u = users.get(id);
            return u == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(u));
        }
    }

    /** Every request seen, as "METHOD absolute-or-path-URI", in arrival order. */
    public List<String> requestLog() {
        synchronized (lock) {
            return new ArrayList<>(requestLog);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String method = ex.getRequestMethod();
            synchronized (lock) {
                requestLog.add(method + " " + uri);
            }
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            String file = path.substring(path.lastIndexOf('/') + 1);

            Map<String, String> params = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }

            String reply = dispatch(file, params);
            if (reply == null) {
                send(ex, 404, "not found: " + file);
            } else {
                send(ex, 200, reply);
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The reply for a file name, or null when the name is not served. */
    private String dispatch(String file, Map<String, String> p) {
        switch (file) {
            case "device_select.php":
                return deviceSelect();
            case "device_insert.php":
                return deviceInsert(p);
            case "device_delete.php":
                return deviceDelete(p);
            case "itmode_select.php":
                return itModeSelect();
            case "beacon_stats_insert.php":
                return statsInsert(p);
            case "user_select.php":
                return userSelect(p);
            case "user_id_select.php":
                return userIdSelect(p);
            case "user_insert.php":
                return userInsert(p);
            case "user_changepassword.php":
                return userChangePassword(p);
            case "user_misspassword.php":
                return userMissPassword(p);
            default:
                return null;
        }
    }

    private String deviceSelect() {
        StringBuilder sb = new StringBuilder();
        synchronized (lock) {
            for (Map<String, String> d : devices.values()) {
                sb.append(d.get("num")).append(',')
                        .append(d.get("address")).append(',')
                        .append(d.get("url")).append(',')
                        .append(d.get("type"));
                if (d.containsKey("child")) {
                    sb.append(',').append(d.get("child"));
                }
                sb.append(';');
            }
        }
        return sb.toString();
    }

    private String deviceInsert(Map<String, String> p) {
        for (String k : new String[] {"num", "address", "url", "type"}) {
            if (isBlank(p.get(k))) {
                return "missing " + k;
            }
        }
        putDevice(p.get("num"), p.get("address"), p.get("url"), p.get("type"), p.get("child"));
        return "";
    }

    private String deviceDelete(Map<String, String> p) {
        if (isBlank(p.get("address"))) {
            return "missing address";
        }
        removeDevice(p.get("address"));
        return "";
    }

    private String itModeSelect() {
        StringBuilder sb = new StringBuilder();
        synchronized (lock) {
            for (String pw : itModePasswords) {
                sb.append(pw).append(';');
            }
        }
        return sb.toString();
    }

    private String statsInsert(Map<String, String> p) {
        for (String k : new String[] {"address", "grpid", "devid", "battery", "type"}) {
            if (isBlank(p.get(k))) {
                return "missing " + k;
            }
        }
        synchronized (lock) {
            statsRows.add(new LinkedHashMap<>(p));
        }
        return "";
    }

    private String userSelect(Map<String, String> p) {
        synchronized (lock) {
            Map<String, String> u = users.get(nz(p.get("id")));
            return String.valueOf(u != null && u.get("password").equals(nz(p.get("password"))));
        }
    }

    private String userIdSelect(Map<String, String> p) {
        synchronized (lock) {
            return String.valueOf(users.containsKey(nz(p.get("id"))));
        }
    }

    private String userInsert(Map<String, String> p) {
        String id = p.get("id");
        if (isBlank(id) || isBlank(p.get("password"))) {
            return "false";
        }
        synchronized (lock) {
            if (users.containsKey(id)) {
                return "false";
            }
            putUser(id, p.get("password"), nz(p.get("email")));
        }
        return "";
    }

    private String userChangePassword(Map<String, String> p) {
        synchronized (lock) {
            Map<String, String> u = users.get(nz(p.get("id")));
            if (u == null || !u.get("password").equals(nz(p.get("oldpassword")))
                    || isBlank(p.get("newpassword"))) {
                return "false";
            }
            u.put("password", p.get("newpassword"));
        }
        return "";
    }

    private String userMissPassword(Map<String, String> p) {
        synchronized (lock) {
            Map<String, String> u = users.get(nz(p.get("id")));
            if (u == null || !u.get("email").equalsIgnoreCase(nz(p.get("email")))
                    || isBlank(p.get("newpassword"))) {
                return "false";
            }
            u.put("password", p.get("newpassword"));
        }
        return "";
    }

    // ---------------------------------------------------------------- helpers

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        // each request gets its own tunnel: no kept-alive connection outlives the server's idle close
        ex.getResponseHeaders().set("Connection", "close");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // -1 = no body (Content-Length: 0); 0 would mean chunked.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded, UTF-8; later keys replace earlier ones. */
    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(String address) {
        return nz(address).trim().toUpperCase(Locale.ROOT);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
