/*
 * Stand-in for the operator portal (a small local HTTPS server, not the real portal). It answers the subscriber
 * profile (/moffice/efax/api), the cloud profile (/moffice/getCloudProfile, and getAcmeCloudProfile for a
 * re-login), logs usage events (/moffice/actionMessage) and serves the app's plain pages (/moffice/pages/NAME).
 * Its subscribers come from data/subscribers.tsv; the ecid it receives is decrypted with the key that the app and
 * the stand-in share.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer {

    /** Opens a session of the cloud-storage stand-in for a user: {sessionId, quota}, or null. */
    public interface CloudSessions {
        String[] open(String user);
    }

    private final Map<String, String[]> subscribers = new HashMap<String, String[]>();
    private final File dataDir;
    private final String aesKey;
    private final CloudSessions cloud;
    private HttpsServer server;

    public PortalServer(File dataDir, String aesKey, CloudSessions cloud) throws IOException {
        this.dataDir = dataDir;
        this.aesKey = aesKey;
        this.cloud = cloud;
        for (String line : Files.readAllLines(new File(dataDir, "subscribers.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = (line + "\t\t\t\t\t\t\t\t\t\t\t").split("\t", -1);
            subscribers.put(f[0], f);
        }
    }

    public void start(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(new File(dataDir, "portal.p12"));
        try {
            ks.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/moffice/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            if (path.equals("/moffice/efax/api")) {
                send(ex, 200, "text/xml", subscriberProfile(q.get("ecid")));
            } else if (path.equals("/moffice/getCloudProfile") || path.equals("/moffice/getAcmeCloudProfile")) {
                send(ex, 200, "text/xml", cloudProfile(q.get("ecid")));
            } else if (path.equals("/moffice/actionMessage")) {
                FileWriter w = new FileWriter(new File(System.getProperty("java.io.tmpdir"), "bpt-usage-events.log"), true);
                w.write(ex.getRequestURI().getRawQuery() + "\n");
                w.close();
                send(ex, 200, "text/plain", "0");
            } else if (path.startsWith("/moffice/pages/")) {
                File page = new File(new File(dataDir.getParentFile(), "pages"), new File(path).getName());
                if (page.isFile()) {
                    send(ex, 200, "text/html; charset=utf-8", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The IMSI that an ecid names ("IMSI_MobileOffice", encrypted), or null. */
    String imsiOf(String ecid) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
            String plain = new String(c.doFinal(Base64.getUrlDecoder().decode(ecid)), StandardCharsets.UTF_8);
            return plain.endsWith("_MobileOffice") ? plain.substring(0, plain.length() - "_MobileOffice".length()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String subscriberProfile(String ecid) {
        String imsi = ecid == null ? null : imsiOf(ecid);
        String[] s = imsi == null ? null : subscribers.get(imsi);
        if (s == null) {
            return "<result><code>1</code><description>subscriber not found</description></result>";
        }
        return "<result><code>" + s[1] + "</code><description>" + imsi + "</description><profile>"
                + "<userid>" + s[3] + "</userid><password>" + s[4] + "</password><efax>" + s[5] + "</efax>"
                + "<msisdn>" + s[6] + "</msisdn><usertype>" + s[7] + "</usertype><accounttype>" + s[2] + "</accounttype>"
                + "<daily>" + s[8] + "</daily><monthly>" + s[9] + "</monthly></profile></result>";
    }

    private String cloudProfile(String ecid) {
        String imsi = ecid == null ? null : imsiOf(ecid);
        String[] s = imsi == null ? null : subscribers.get(imsi);
        String[] session = (s == null || s[10].isEmpty() || cloud == null) ? null : cloud.open(s[10]);
        if (session == null) {
            return "<result><errorcode>404</errorcode><description>no cloud account</description>"
                    + "<profile><status>404</status></profile></result>";
        }
        return "<result><errorcode>0</errorcode><description>ok</description><profile><msisdn>" + s[6] + "</msisdn>"
                + "<cloudid>" + s[10] + "</cloudid><username>" + s[10] + "</username><quota>" + session[1] + "</quota>"
                + "<sessionid>" + session[0] + "</sessionid><package>basic</package><status>0</status></profile></result>";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }
}
