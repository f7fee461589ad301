// A stand-in for chilkat's email object (com.chilkatsoft.b; the eFax tasks only name it through
// EFaxMainActivity.currentMessage): a local copy of a javax.mail message fetched by the IMAP
// stand-in c, with its attachments and text bodies.
package com.chilkatsoft;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class b {
    final long uid;
    private final List<Part> attachments = new ArrayList<Part>();
    private final List<String> names = new ArrayList<String>();
    private String plainText;
    private String html;

    b(Message message, long uid) throws Exception {
        this.uid = uid;
        read(new MimeMessage((MimeMessage) message));
    }

    private void read(Part part) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++)
                read(multipart.getBodyPart(i));
        } else if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null) {
            attachments.add(part);
            names.add(part.getFileName() == null ? "" : MimeUtility.decodeText(part.getFileName()));
        } else if (part.isMimeType("text/plain") && plainText == null) {
            plainText = String.valueOf(part.getContent());
        } else if (part.isMimeType("text/html") && html == null) {
            html = String.valueOf(part.getContent());
        }
    }

    int attachmentCount() {
        return attachments.size();
    }

    String attachmentName(int i) {
        return names.get(i);
    }

    /** Sets attachment i's filename. */
    public void b(int i, String name) {
        names.set(i, name);
    }

    /** Saves attachment i into dir under its filename. */
    public boolean a(int i, String dir) {
        try {
            InputStream in = attachments.get(i).getInputStream();
            OutputStream out = new FileOutputStream(new File(dir, names.get(i)));
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Has a plain-text body. */
    public boolean g() {
        return plainText != null;
    }

    /** Plain-text body. */
    public String c() {
        return plainText;
    }

    /** HTML body. */
    public String d() {
        return html;
    }
}
