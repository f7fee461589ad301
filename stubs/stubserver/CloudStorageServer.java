/*
 * Stand-in for the cloud-storage service (the code's files.service.example and its @uat test host; a small local
 * server, not the real service). It keeps real files in a folder (setting bpt.cloudStore, default
 * <java.io.tmpdir>/bpt-cloud, one subfolder per user standing for /SPACE/CLOUD) and answers the client's actions:
 * /cloud/xml (authen, usersummary, itemlist, createfolder, updateitem, deleteitem, folderinfo, and the multipart
 * uploaditem, which creates missing folders), /cloud/filedownload (from the RANGE offset; a folder goes as a zip)
 * and /cloud/thumbnail. Its accounts and quotas come from data/cloud-accounts.tsv. One port speaks both HTTPS (the
 * client's https base; key data/portal.p12) and plain HTTP (downloads, the @uat host): a connection's first byte
 * picks the side. Result codes: 0 ok, 50002 wrong password, 50004 unknown user, 50021 no session, 50304 over quota,
 * 50011 no such item, 50012 bad path or name, 50001 unknown action.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CloudStorageServer implements PortalServer.CloudSessions {

    public static final File STORE = new File(System.getProperty("bpt.cloudStore",
            new File(System.getProperty("java.io.tmpdir"), "bpt-cloud").getPath()));
    static final String ROOT = "/SPACE/CLOUD";

    /** user to {user, password, quota bytes} */
    private final Map<String, String[]> accounts = new HashMap<String, String[]>();
    /** session id to user */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final File dataDir;
    private final File store;
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket front;

    public CloudStorageServer(File dataDir, File store) throws IOException {
        this.dataDir = dataDir;
        this.store = store;
        for (String line : Files.readAllLines(new File(dataDir, "cloud-accounts.tsv").toPath(), UTF_8)) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length >= 3) {
                accounts.put(f[0], f);
            }
        }
    }

    @Override
    public String[] open(String user) {
        String[] a = accounts.get(user);
        if (a == null) {
            return null;
        }
        String sid = new BigInteger(100, random).toString(36);
        sessions.put(sid, user);
        return new String[] {sid, a[2]};
    }

    public void start(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir, "portal.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/cloud/", this::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        front = new ServerSocket(port, 50, local);
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket c = front.accept();
                    new Thread(() -> relay(c)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        front.close();
        http.stop(0);
        https.stop(0);
    }

    /** Hands a connection to the HTTPS side if it opens with a TLS record (0x16), else to the HTTP side. */
    private void relay(Socket c) {
        try (Socket client = c) {
            PushbackInputStream in = new PushbackInputStream(client.getInputStream());
            int first = in.read();
            if (first < 0) {
                return;
            }
            in.unread(first);
            try (Socket side = new Socket(InetAddress.getLoopbackAddress(), (first == 0x16 ? https : http).getAddress().getPort())) {
                Thread up = new Thread(() -> {
                    try {
                        in.transferTo(side.getOutputStream());
                        side.shutdownOutput();
                    } catch (IOException e) {
                        // connection closed
                    }
                });
                up.setDaemon(true);
                up.start();
                side.getInputStream().transferTo(client.getOutputStream());
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (path.equals("/cloud/xml")) {
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                byte[] body = ex.getRequestBody().readAllBytes();
                byte[] upload = null;
                if (type.startsWith("multipart/form-data")) {
                    upload = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
                } else {
                    p.putAll(form(new String(body, ISO_8859_1)));
                }
                String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
                send(ex, 200, "text/xml; charset=utf-8", action(base, p.get("act"), sessions.get(p.getOrDefault("sid", "")), p, upload).getBytes(UTF_8));
            } else if (path.equals("/cloud/filedownload")) {
                download(ex, sessions.get(p.getOrDefault("sid", "")), p.get("path"));
            } else if (path.equals("/cloud/thumbnail")) {
                thumbnail(ex, sessions.get(p.getOrDefault("sid", "")), p);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } catch (IOException ignored) {
                // the reply had begun
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String action(String base, String act, String user, Map<String, String> p, byte[] upload) throws IOException {
        if ("authen".equals(act)) {
            String email = p.getOrDefault("email", "");
            String name = email.endsWith("@service.example") ? email.substring(0, email.length() - "@service.example".length()) : email;
            String[] a = accounts.get(name);
            if (a == null) {
                return reply(act, 50004, "no such user", "");
            } else if (!a[1].equals(p.get("password"))) {
                return reply(act, 50002, "wrong user name or password", "");
            }
            String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            return reply(act, 0, "ok", "<session><id>" + open(name)[0] + "</id><userid>" + esc(name) + "</userid><createdate>" + now
                    + "</createdate><updatedate>" + now + "</updatedate></session>" + userXml(name, false));
        }
        if (user == null) {
            return reply(act, 50021, "session expired", "");
        }
        File f = file(user, "itemlist".equals(act) ? p.get("parentpath") : p.get("path"));
        boolean isRoot = f != null && f.equals(file(user, ROOT));
        switch (String.valueOf(act)) {
        case "usersummary":
            return reply(act, 0, "ok", userXml(user, true));
        case "itemlist": {
            if (f == null || !f.exists()) {
                return reply(act, 50011, "no such item", "");
            }
            List<File> all = f.isDirectory() ? children(f) : Arrays.asList(f);
            if ("D".equals(p.get("orderdir"))) {
                Collections.reverse(all);
            }
            int start = Integer.parseInt(p.getOrDefault("start", "0")), count = Integer.parseInt(p.getOrDefault("count", "0"));
            StringBuilder list = new StringBuilder();
            for (int i = start; i < all.size() && (count <= 0 || i < start + count); i++) {
                list.append(itemXml(base, user, all.get(i)));
            }
            return reply(act, 0, "ok", "<itemlist><total>" + all.size() + "</total><start>" + start + "</start><count>" + count
                    + "</count><orderby>name</orderby><orderdir>" + esc(p.getOrDefault("orderdir", "A")) + "</orderdir><list>" + list
                    + "</list></itemlist>");
        }
        case "createfolder":
            return f == null || !(f.isDirectory() || f.mkdirs()) ? reply(act, 50012, "cannot create folder", "") : reply(act, 0, "ok", "");
        case "updateitem": {
            String name = p.getOrDefault("name", "");
            if (f == null || !f.exists()) {
                return reply(act, 50011, "no such item", "");
            }
            File to = new File(f.getParentFile(), name);
            return isRoot || !goodName(name) || to.exists() || !f.renameTo(to) ? reply(act, 50012, "cannot rename", "") : reply(act, 0, "ok", "");
        }
        case "deleteitem":
            if (f == null || !f.exists()) {
                return reply(act, 50011, "no such item", "");
            } else if (isRoot) {
                return reply(act, 50012, "cannot delete the root", "");
            }
            try (Stream<Path> w = Files.walk(f.toPath())) {
                for (Path q : (Iterable<Path>) w.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(q);
                }
            }
            return reply(act, 0, "ok", "");
        case "folderinfo": {
            if (f == null || !f.exists()) {
                return reply(act, 50011, "no such item", "");
            }
            long[] s = stats(f);
            return reply(act, 0, "ok", itemXml(base, user, f) + "<metadata><nooffile>" + s[0] + "</nooffile><totalsizeoffile>" + s[2]
                    + "</totalsizeoffile><nooffolder>" + s[1] + "</nooffolder></metadata>");
        }
        case "uploaditem": {
            String name = p.getOrDefault("filename", "");
            if (f == null || upload == null || !goodName(name)) {
                return reply(act, 50012, "bad upload", "");
            }
            File target = new File(f, name);
            if (stats(file(user, ROOT))[2] - (target.isFile() ? target.length() : 0) + upload.length > quota(user)) {
                return reply(act, 50304, "storage quota exceeded", "");
            } else if (!(f.isDirectory() || f.mkdirs()) || target.isDirectory()) {
                return reply(act, 50012, "cannot store the file", "");
            }
            Files.write(target.toPath(), upload);
            return reply(act, 0, "ok", "");
        }
        default:
            return reply(act, 50001, "unknown action", "");
        }
    }

    private void download(HttpExchange ex, String user, String path) throws IOException {
        File f = user == null ? null : file(user, path);
        if (f == null || !f.exists()) {
            send(ex, user == null ? 401 : 404, "text/plain", "no such item".getBytes(UTF_8));
            return;
        }
        byte[] zip = f.isDirectory() ? zip(f) : null;
        long size = zip != null ? zip.length : f.length();
        String range = String.valueOf(ex.getRequestHeaders().getFirst("RANGE")).replaceAll("^\\D*(\\d*).*$", "$1");
        long from = Math.min(size, range.isEmpty() ? 0 : Long.parseLong(range));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, size == from ? -1 : size - from);
        try (OutputStream os = ex.getResponseBody()) {
            if (zip != null) {
                os.write(zip, (int) from, (int) (size - from));
            } else {
                try (InputStream in = new FileInputStream(f)) {
                    in.skipNBytes(from);
                    in.transferTo(os);
                }
            }
        }
    }

    /** A JPEG of the image at path, s pixels on its long side (square=true: the centre square, s x s). */
    private void thumbnail(HttpExchange ex, String user, Map<String, String> p) throws IOException {
        File f = user == null ? null : file(user, p.get("path"));
        BufferedImage img = f != null && f.isFile() ? ImageIO.read(f) : null;
        if (img == null) {
            send(ex, user == null ? 401 : 404, "text/plain", "no thumbnail".getBytes(UTF_8));
            return;
        }
        int px = Math.max(1, Integer.parseInt(p.getOrDefault("s", "96"))), w = img.getWidth(), h = img.getHeight();
        boolean square = "true".equals(p.get("square"));
        int side = Math.min(w, h), sx = square ? (w - side) / 2 : 0, sy = square ? (h - side) / 2 : 0;
        int sw = square ? side : w, sh = square ? side : h;
        int tw = sw >= sh ? px : Math.max(1, px * sw / sh), th = sh >= sw ? px : Math.max(1, px * sh / sw);
        BufferedImage t = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = t.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, tw, th, sx, sy, sx + sw, sy + sh, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(t, "jpg", out);
        send(ex, 200, "image/jpeg", out.toByteArray());
    }

    /** The file that a remote path names in the user's folder, or null if the path is outside /SPACE/CLOUD. */
    private File file(String user, String path) throws IOException {
        if (path == null || !(path.equals(ROOT) || path.startsWith(ROOT + "/"))) {
            return null;
        }
        File home = new File(store, user).getCanonicalFile();
        home.mkdirs();
        File f = new File(home, path.substring(ROOT.length())).getCanonicalFile();
        return f.equals(home) || f.getPath().startsWith(home.getPath() + File.separator) ? f : null;
    }

    private String logical(String user, File f) throws IOException {
        String rel = new File(store, user).getCanonicalFile().toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return rel.isEmpty() ? ROOT : ROOT + "/" + rel;
    }

    private String itemXml(String base, String user, File f) throws IOException {
        String path = logical(user, f), parent = path.substring(0, path.lastIndexOf('/'));
        String id = Long.toString(path.hashCode() & 0xffffffffL), date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(f.lastModified()));
        boolean dir = f.isDirectory();
        return "<clouditem id=\"" + id + "\"><name>" + esc(path.substring(path.lastIndexOf('/') + 1)) + "</name><id>" + id
                + "</id><status>A</status><mediatype>" + (dir ? "FOLDER" : mediaType(f)) + "</mediatype><userid>" + esc(user)
                + "</userid><spaceid>" + esc(user) + "</spaceid><physicalpath>" + esc(path) + "</physicalpath><logicalpath>" + esc(path)
                + "</logicalpath><hierarchylevel>" + (path.split("/").length - 3) + "</hierarchylevel><parentid>"
                + (path.equals(ROOT) ? "0" : Long.toString(parent.hashCode() & 0xffffffffL)) + "</parentid><structuraltype>"
                + (dir ? "FOLDER" : "FILE") + "</structuraltype><availability>true</availability><filesize>" + (dir ? 0 : f.length())
                + "</filesize><createdate>" + date + "</createdate><updatedate>" + date + "</updatedate>"
                + (dir ? "" : "<thumbnailencodedurl>" + esc(base + "/cloud/thumbnail?path=" + URLEncoder.encode(path, UTF_8)) + "</thumbnailencodedurl>")
                + "<accesslevel>RWD</accesslevel><sharestate>N</sharestate></clouditem>";
    }

    private String userXml(String user, boolean summary) throws IOException {
        long[] s = stats(file(user, ROOT));
        long quota = quota(user);
        String counts = "<nooffolder>" + s[1] + "</nooffolder><nooffile>" + s[0] + "</nooffile><noofvideo>" + s[4] + "</noofvideo><noofaudio>"
                + s[5] + "</noofaudio><noofimage>" + s[3] + "</noofimage><noofdocument>" + s[6] + "</noofdocument><userid>" + esc(user) + "</userid>";
        String xml = "<user><id>" + esc(user) + "</id><firstname>" + esc(user) + "</firstname><nickname>" + esc(user)
                + "</nickname><classid>1</classid><storageusage>" + s[2] + "</storageusage><accountquota>" + quota + "</accountquota><homepath>"
                + ROOT + "</homepath><metadata>" + counts + "</metadata></user>";
        return summary ? xml + "<usermetadata>" + counts + "</usermetadata><userclass><description>stand-in account</description>"
                + "<classid>1</classid><storagequota>" + quota + "</storagequota></userclass>" : xml;
    }

    private long quota(String user) {
        return Long.parseLong(accounts.get(user)[2].trim());
    }

    private static List<File> children(File dir) {
        File[] files = dir.listFiles();
        List<File> list = new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
        list.sort(Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    /** {files, folders (the top one left out), bytes, images, videos, audios, documents} under f. */
    private static long[] stats(File f) throws IOException {
        long[] s = new long[7];
        try (Stream<Path> w = Files.walk(f.toPath())) {
            w.map(Path::toFile).forEach(x -> {
                if (x.isDirectory()) {
                    s[1] += x.equals(f) ? 0 : 1;
                } else {
                    String m = mediaType(x);
                    s[0]++;
                    s[2] += x.length();
                    s["PHOTO".equals(m) ? 3 : "VIDEO".equals(m) ? 4 : "AUDIO".equals(m) ? 5 : 6]++;
                }
            });
        }
        return s;
    }

    private static String mediaType(File f) {
        String type = String.valueOf(URLConnection.guessContentTypeFromName(f.getName().toLowerCase()));
        return type.startsWith("image/") ? "PHOTO" : type.startsWith("video/") ? "VIDEO" : type.startsWith("audio/") ? "AUDIO" : "DOCUMENT";
    }

    /** The folder's files as a zip, names relative to the folder; the same bytes for the same files (resumable). */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out); Stream<Path> w = Files.walk(dir.toPath())) {
            for (Path q : (Iterable<Path>) w.filter(Files::isRegularFile).sorted()::iterator) {
                ZipEntry e = new ZipEntry(dir.toPath().relativize(q).toString().replace(File.separatorChar, '/'));
                e.setTime(q.toFile().lastModified());
                z.putNextEntry(e);
                Files.copy(q, z);
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static boolean goodName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..") && !name.contains("/") && !name.contains("\\");
    }

    /** Fields in the client's multipart body go into p; returns the file part's bytes, or null. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
        String s = new String(body, ISO_8859_1), delim = "--" + boundary;
        byte[] file = null;
        for (int at = s.indexOf(delim); at >= 0 && !s.startsWith("--", at + delim.length()); ) {
            int head = s.indexOf("\r\n\r\n", at), next = head < 0 ? -1 : s.indexOf("\r\n" + delim, head + 4);
            if (next < 0) {
                break;
            }
            String headers = s.substring(at, head), value = s.substring(head + 4, next);
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("filename=")) {
                file = value.getBytes(ISO_8859_1);
            } else if (m.find()) {
                p.put(m.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            }
            at = next + 2;
        }
        return file;
    }

    private static String reply(String act, int code, String message, String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><spaceapi><actionresult><message>" + esc(message) + "</message><resultcode>"
                + code + "</resultcode><action>" + esc(String.valueOf(act)) + "</action></actionresult>" + inner + "</spaceapi>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
