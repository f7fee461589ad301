// A stand-in for chilkat's IMAP client (com.chilkatsoft.c, obfuscated name as the eFax tasks call it),
// handing on to javax.mail's IMAP store. The server port is javax.mail's "mail.imap.port" system
// property (143 when unset), as for the app's own quota check. Like a copy without a licence, its unlock
// refuses every code, so the app's trial check stays in force; only a test's own call gets behind it.
package com.chilkatsoft;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;

public class c {
    private int timeoutSeconds = 30;
    private String host;
    private Store store;
    private Folder folder;
    private String lastError = "";

    private static boolean unlockedForTests;

    /**
     * For tests only: makes the unlock answer true in the calling test's process, so that a test begins behind the
     * trial check. No start, setting or class of the app calls it.
     */
    public static void unlockForTests() {
        unlockedForTests = true;
    }

    /** Unlock: this copy has no licence, so every code is refused (but after a test's unlockForTests()). */
    public boolean c(String unlockCode) {
        if (!unlockedForTests) {
            lastError = "Unlock refused: this copy of the IMAP component has no licence.";
        }
        return unlockedForTests;
    }

    /** Last error text. */
    public String g() {
        return lastError;
    }

    /** Connect timeout in seconds. */
    public void a(int seconds) {
        timeoutSeconds = seconds;
    }

    private Properties properties() {
        Properties properties = new Properties(System.getProperties());
        properties.setProperty("mail.imap.connectiontimeout", String.valueOf(timeoutSeconds * 1000));
        return properties;
    }

    /** Connects to the host (the login follows in a(user, password)). */
    public boolean a(String host) {
        b();
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, Integer.parseInt(properties().getProperty("mail.imap.port", "143"))),
                    timeoutSeconds * 1000);
            socket.close();
            this.host = host;
            return true;
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** Login. */
    public boolean a(String user, String password) {
        try {
            store = Session.getInstance(properties()).getStore("imap");
            store.connect(host, user, password);
            return true;
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** Selects a mailbox. */
    public boolean b(String mailbox) {
        try {
            closeFolder(false);
            folder = store.getFolder(mailbox);
            folder.open(Folder.READ_WRITE);
            return true;
        } catch (Exception e) {
            return fail(e);
        }
    }

    private Message message(int id, boolean isUid) throws Exception {
        return isUid ? ((UIDFolder) folder).getMessageByUID(id) : folder.getMessage(id);
    }

    /** Fetches one message by UID (isUid) or sequence number; null on failure. */
    public b a(int id, boolean isUid) {
        try {
            Message message = message(id, isUid);
            return new b(message, ((UIDFolder) folder).getUID(message));
        } catch (Exception e) {
            fail(e);
            return null;
        }
    }

    /** Filename of the email's attachment i. */
    public String b(b email, int i) {
        return email.attachmentName(i);
    }

    /** Number of the email's attachments. */
    public int b(b email) {
        return email.attachmentCount();
    }

    public boolean c() {
        return store != null && store.isConnected();
    }

    /** Disconnect. */
    public boolean b() {
        try {
            closeFolder(false);
            if (store != null)
                store.close();
            store = null;
            return true;
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** All UIDs of the selected mailbox; null on failure. */
    public d d() {
        try {
            Message[] messages = folder.getMessages();
            FetchProfile profile = new FetchProfile();
            profile.add(UIDFolder.FetchProfileItem.UID);
            folder.fetch(messages, profile);
            int[] uids = new int[messages.length];
            for (int i = 0; i < messages.length; i++)
                uids[i] = (int) ((UIDFolder) folder).getUID(messages[i]);
            return new d(uids);
        } catch (Exception e) {
            fail(e);
            return null;
        }
    }

    /** Copies a message into another mailbox. */
    public boolean a(int id, boolean isUid, String destMailbox) {
        try {
            folder.copyMessages(new Message[] { message(id, isUid) }, store.getFolder(destMailbox));
            return true;
        } catch (Exception e) {
            return fail(e);
        }
    }

    private void setFlag(long uid, String flag, int value) throws Exception {
        Flags flags = "Deleted".equalsIgnoreCase(flag) ? new Flags(Flags.Flag.DELETED) : new Flags(flag);
        ((UIDFolder) folder).getMessageByUID(uid).setFlags(flags, value != 0);
    }

    /** Sets a flag on every message of the UID set. */
    public boolean a(d set, String flag, int value) {
        try {
            for (int i = 0; i < set.b(); i++)
                setFlag(set.a(i), flag, value);
            return true;
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** Sets a flag on the message the email was fetched from. */
    public boolean a(b email, String flag, int value) {
        try {
            setFlag(email.uid, flag, value);
            return true;
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** Expunge. */
    public boolean e() {
        try {
            folder.expunge();
            return true;
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** Expunge and close the mailbox. */
    public boolean f() {
        try {
            closeFolder(true);
            return true;
        } catch (Exception e) {
            return fail(e);
        }
    }

    private void closeFolder(boolean expunge) throws Exception {
        if (folder != null && folder.isOpen())
            folder.close(expunge);
        folder = null;
    }

    private boolean fail(Exception e) {
        lastError = String.valueOf(e);
        return false;
    }
}
