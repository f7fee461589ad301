// A stand-in for the eFax service (the code's server.example:7001) and its push-registration server (not the real
// ones): a small local HTTP server answering the personal-service profile, the page upload and send fax, which files
// the fax as a MIME message with the pages as PDF attachments into the MailboxServer's folders; it also keeps the
// push registrations and records the pushes a real server would send. Its users come from data/subscribers.tsv.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class EfaxServer {

    /** Subscriber rows (imsi code accounttype userid password efax msisdn usertype daily monthly clouduser) by userid. */
    private final Map<String, String[]> users = new HashMap<String, String[]>();
    private final MailboxServer mailbox;
    private final String mailHost;
    private final File uploads;
    private final AtomicInteger counter = new AtomicInteger();
    private HttpServer server;
    /** Push registrations: userid to GCM token. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<String, String>();
    /** Pushes a real server would send: {userid, token or null, data1 (FAXIN, FAXOK, FAXFAIL), alert}. */
    public final List<String[]> pushes = Collections.synchronizedList(new ArrayList<String[]>());

    /** Reads the subscribers with an eFax userid and gives each a mailbox (login userid, same password). */
    public EfaxServer(File dataDir, MailboxServer mailbox, String mailHost) throws Exception {
        this.mailbox = mailbox;
        this.mailHost = mailHost;
        for (String line : Files.readAllLines(new File(dataDir, "subscribers.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] f = (line + "\t\t\t\t\t\t\t\t\t\t\t").split("\t", -1);
            if (!line.startsWith("#") && !f[3].isEmpty()) {
                users.put(f[3], f);
                mailbox.addUser(f[3], f[4]);
            }
        }
        uploads = Files.createTempDirectory("bpt-efax-uploads").toFile();
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = readAll(ex);
            if (path.startsWith("/nts/NotiProvider/A")) {
                push(ex, path.endsWith("/ARegister"), new String(body, StandardCharsets.UTF_8));
                return;
            }
            String[] user = users.get(ex.getRequestHeaders().getFirst("userLoginId"));
            if (user == null || !user[4].equals(ex.getRequestHeaders().getFirst("password"))) {
                fail(ex, 401, "invalid login id or password");
            } else if (path.equals("/eFaxMobileServiceWAR/restful/ldap/getEfaxPersonalServiceByUserLoginId")) {
                send(ex, 200, profile(user));
            } else if (path.equals("/FileUpload2FtpServerWAR/rest/file/upload")) {
                upload(ex, user, body);
            } else if (path.equals("/eFaxMobileServiceWAR/restful/ldap/sendFax")) {
                sendFax(ex, user);
            } else {
                fail(ex, 404, "not found");
            }
        } catch (Exception e) {
            fail(ex, 500, String.valueOf(e));
        }
    }

    private String profile(String[] u) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<efaxPersonalService>"
                + el("commonName", u[3]) + el("surname", u[3]) + el("mail", u[3] + "@" + mailHost) + el("userid", u[3])
                + el("allowToSendFax", "true") + el("faxNumber", u[5]) + el("faxPlan", u[7]) + el("status", "active")
                + "<emailbox>" + el("commonName", u[3]) + el("mail", u[3]) + el("userid", u[3]) + el("password", u[4])
                + el("server", mailHost) + "</emailbox></efaxPersonalService>";
    }

    /** Keeps the multipart part "filename" as uploads/USERID/RENAMETO and answers its server name. */
    private void upload(HttpExchange ex, String[] user, byte[] body) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        byte[] delimiter = ("\r\n--" + (b.find() ? b.group(1) : "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        // every part starts after CRLF--boundary CRLF and ends before the next CRLF--boundary; "--" after it closes
        for (int pos = indexOf(data, delimiter, 0); pos >= 0 && pos + delimiter.length + 2 <= data.length
                && data[pos + delimiter.length] != '-';) {
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos + delimiter.length);
            int next = headEnd < 0 ? -1 : indexOf(data, delimiter, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(data, pos + delimiter.length, headEnd - pos - delimiter.length, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (head.matches("(?is).*[; ]name=\"filename\".*") && name.find()) {
                String renameTo = counter.incrementAndGet() + "_"
                        + new File(name.group(1)).getName().replaceAll("[^A-Za-z0-9._-]", "_");
                File dir = new File(uploads, user[3]);
                dir.mkdirs();
                Files.write(new File(dir, renameTo).toPath(), Arrays.copyOfRange(data, headEnd + 4, next));
                send(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<upload><file-upload renameTo=\"" + renameTo + "\"/></upload>");
                return;
            }
            pos = next;
        }
        fail(ex, 400, "no file part");
    }

    /**
     * Files the uploaded pages (header file-list) for each destination (header fax-DNs, "133" prefix of type C
     * dropped): in the sender's fax_out and, for a subscriber's number, that subscriber's fax_in; a number that is
     * not 8 digits cannot be dialled and goes to the sender's fax_failed with the reason as the text body.
     */
    private void sendFax(HttpExchange ex, String[] user) throws Exception {
        String dns = ex.getRequestHeaders().getFirst("fax-DNs");
        String files = ex.getRequestHeaders().getFirst("file-list");
        if (dns == null || dns.trim().isEmpty() || files == null || files.trim().isEmpty()) {
            fail(ex, 400, "fax-DNs and file-list are required");
            return;
        }
        List<String> names = new ArrayList<String>();
        List<byte[]> pdfs = new ArrayList<byte[]>();
        for (String name : files.split(",")) {
            File file = new File(new File(uploads, user[3]), new File(name.trim()).getName());
            if (!file.isFile()) {
                fail(ex, 400, "file not found: " + name.trim());
                return;
            }
            names.add(file.getName().replaceAll("\\.[^.]*$", "") + ".pdf");
            pdfs.add(toPdf(file));
        }
        String job = String.valueOf(ex.getRequestHeaders().getFirst("fax-job-id"));
        for (String dn : dns.split(",")) {
            String number = "C".equals(user[7]) && dn.trim().startsWith("133") ? dn.trim().substring(3) : dn.trim();
            if (!number.matches("\\d{8}")) {
                file(user[3], "fax_failed", "FAXFAIL", fax(user[5], number, job, names, pdfs,
                        "Fax to " + number + " failed: the number cannot be dialled."));
                continue;
            }
            file(user[3], "fax_out", "FAXOK", fax(user[5], number, job, names, pdfs, "Fax to " + number + " sent."));
            for (String[] to : users.values()) {
                if (to[5].equals(number)) {
                    file(to[3], "fax_in", "FAXIN", fax(user[5], number, job, names, pdfs, "Fax from " + user[5] + "."));
                }
            }
        }
        send(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sendFax>" + el("fax-job-id", job) + "</sendFax>");
    }

    private void file(String userid, String folder, String kind, MimeMessage fax) throws Exception {
        mailbox.file(userid, folder, fax);
        pushes.add(new String[] { userid, pushTokens.get(userid), kind, fax.getSubject() });
    }

    private static MimeMessage fax(String from, String to, String job, List<String> names, List<byte[]> pdfs, String text)
            throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(from + "@localhost", from));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(to + "@localhost", to));
        message.setSubject(text);
        message.setSentDate(new Date());
        message.setHeader("X-Fax-Job-Id", job);
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText(text, "UTF-8");
        multipart.addBodyPart(body);
        for (int i = 0; i < pdfs.size(); i++) {
            MimeBodyPart page = new MimeBodyPart();
            page.setDataHandler(new DataHandler(new ByteArrayDataSource(pdfs.get(i), "application/pdf")));
            page.setFileName(names.get(i));
            page.setDisposition(Part.ATTACHMENT);
            multipart.addBodyPart(page);
        }
        message.setContent(multipart);
        message.saveChanges();
        return message;
    }

    /** A PDF page as uploaded; an image page becomes an A4 PDF page holding the image. */
    private static byte[] toPdf(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (file.getName().toLowerCase().endsWith(".pdf")) {
            return bytes;
        }
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDImageXObject image = PDImageXObject.createFromByteArray(doc, bytes, file.getName());
            float scale = Math.min(PDRectangle.A4.getWidth() / image.getWidth(), PDRectangle.A4.getHeight() / image.getHeight());
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.drawImage(image, 0, PDRectangle.A4.getHeight() - image.getHeight() * scale,
                        image.getWidth() * scale, image.getHeight() * scale);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Push registration form (token, email = eFax login id, password, applicationid); unregister removes it. */
    private void push(HttpExchange ex, boolean register, String form) throws IOException {
        Map<String, String> f = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String[] user = users.get(f.get("email"));
        boolean ok = user != null && user[4].equals(f.get("password")) && f.get("token") != null;
        if (ok && register) {
            pushTokens.put(user[3], f.get("token"));
        } else if (ok) {
            pushTokens.remove(user[3], f.get("token"));
        }
        send(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>" + el("resultcode", ok ? "0" : "1")
                + el("message", ok ? (register ? "registered" : "unregistered") : "invalid login") + "</result>");
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i + what.length <= data.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String el(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    private static void fail(HttpExchange ex, int status, String message) throws IOException {
        ex.getResponseHeaders().set("error-message", "message=" + message);
        send(ex, status, "");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
