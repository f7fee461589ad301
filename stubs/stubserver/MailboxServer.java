// A stand-in for the eFax mailbox server (not the real one): a local IMAP server (GreenMail) whose users each have
// the folders fax_in, fax_out, fax_failed and Trash and a storage quota; the eFax stand-in files faxes into them.
package stubserver;

import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.imap.ImapConstants;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.imap.ImapHostManagerImpl;
import com.icegreen.greenmail.smtp.SmtpManager;
import com.icegreen.greenmail.store.InMemoryStore;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.user.UserManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Collections;
import java.util.Date;

import jakarta.mail.Flags;
import jakarta.mail.Quota;
import jakarta.mail.internet.MimeMessage;

public class MailboxServer {

    public static final String[] FOLDERS = { "fax_in", "fax_out", "fax_failed", "Trash" };

    private final GreenMail mail;
    private final int port;
    private final long quotaKb;

    /** An IMAP server on 127.0.0.1:port; every user gets a STORAGE quota of quotaKb. */
    public MailboxServer(int port, long quotaKb) {
        this.port = port;
        this.quotaKb = quotaKb;
        mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)) {
            {
                managers = new FaxManagers();
            }
        };
    }

    /** GreenMail's store counts a quota root's own folder only; here STORAGE is the user's fax folders, in KB. */
    static class FaxStore extends InMemoryStore {
        @Override
        public Quota[] getQuota(String root, String qualifiedRootPrefix, boolean addQualifiedRoot) {
            Quota[] quotas = super.getQuota(root, qualifiedRootPrefix, addQualifiedRoot);
            long bytes = 0;
            for (String name : FOLDERS) {
                MailFolder folder = getMailbox("#mail" + ImapConstants.HIERARCHY_DELIMITER + qualifiedRootPrefix
                        + ImapConstants.HIERARCHY_DELIMITER + name);
                for (StoredMessage message : folder == null ? Collections.<StoredMessage>emptyList() : folder.getMessages()) {
                    bytes += message.getAttributes().getSize();
                }
            }
            for (Quota quota : quotas) {
                for (Quota.Resource resource : quota.resources) {
                    if ("STORAGE".equals(resource.name)) {
                        resource.usage = (bytes + 1023) / 1024;
                    }
                }
            }
            return quotas;
        }
    }

    /** GreenMail's managers on top of FaxStore. */
    static class FaxManagers extends Managers {
        private final ImapHostManager host = new ImapHostManagerImpl(new FaxStore());
        private final UserManager users = new UserManager(host);
        private final SmtpManager smtp = new SmtpManager(host, users);

        @Override
        public ImapHostManager getImapHostManager() {
            return host;
        }

        @Override
        public UserManager getUserManager() {
            return users;
        }

        @Override
        public SmtpManager getSmtpManager() {
            return smtp;
        }
    }

    /** Starts the server and points javax.mail (the app's IMAP client) at its port. */
    public void start() {
        mail.start();
        System.setProperty("mail.imap.port", String.valueOf(port));
    }

    public void stop() {
        mail.stop();
    }

    /** Adds a mailbox user (IMAP login and password) with the fax folders and the quota on its INBOX root. */
    public void addUser(String login, String password) throws Exception {
        GreenMailUser user = mail.setUser(login + "@localhost", login, password);
        ImapHostManager host = mail.getManagers().getImapHostManager();
        for (String folder : FOLDERS) {
            if (host.getFolder(user, folder) == null) {
                host.createMailbox(user, folder);
            }
        }
        Quota quota = new Quota("INBOX");
        quota.setResourceLimit("STORAGE", quotaKb);
        host.getStore().setQuota(quota, user.getQualifiedMailboxName());
    }

    /** Appends the message to the user's folder; returns its UID. */
    public long file(String login, String folder, MimeMessage message) {
        GreenMailUser user = mail.getUserManager().getUser(login);
        return mail.getManagers().getImapHostManager().getFolder(user, folder).appendMessage(message, new Flags(), new Date());
    }
}
