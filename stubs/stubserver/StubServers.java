/*
 * Starts the local stand-in servers on this machine (not part of the app): the operator portal (HTTPS), and,
 * as they are added, the cloud-storage service, the eFax service and the IMAP mailbox. Their data lives in
 * stubs/stubserver/data; the app reaches them through the host settings in util/AppConfig.
 */
package stubserver;

import java.io.File;

public class StubServers {

    public static final int PORTAL_PORT = Integer.getInteger("bpt.portalPort", 8443);
    public static final int EFAX_PORT = Integer.getInteger("bpt.efaxPort", 7001);
    public static final int IMAP_PORT = Integer.getInteger("bpt.imapPort", 3143);
    public static final int CLOUD_PORT = Integer.getInteger("bpt.cloudPort", 8090);

    private static PortalServer portal;
    private static CloudStorageServer cloud;
    public static MailboxServer mailbox;
    public static EfaxServer efax;
    private static AutoCloseable closer;

    /**
     * Starts every stand-in once; dir is the stubs/stubserver folder. Servers that another class loader of this
     * JVM started (each Robolectric sandbox loads its own copy of this class) are stopped first.
     */
    public static synchronized void startAll(File dir) throws Exception {
        Object running = System.getProperties().get("bpt.stubServers");
        if (running != null && running == closer) {
            return;
        }
        if (running instanceof AutoCloseable) {
            ((AutoCloseable) running).close();
        }
        File data = new File(dir, "data");
        cloud = new CloudStorageServer(data, CloudStorageServer.STORE);
        cloud.start(CLOUD_PORT);
        portal = new PortalServer(data, com.obmemex.bizproductivitytool.util.AppConfig.aesKey, cloud);
        portal.start(PORTAL_PORT);
        mailbox = new MailboxServer(IMAP_PORT, Long.getLong("bpt.mailQuotaKb", 10240));
        mailbox.start();
        efax = new EfaxServer(data, mailbox, System.getProperty("bpt.mailHost", "localhost"));
        efax.start(EFAX_PORT);
        closer = () -> {
            efax.stop();
            mailbox.stop();
            portal.stop();
            cloud.stop();
        };
        System.getProperties().put("bpt.stubServers", closer);
    }

    public static void main(String[] args) throws Exception {
        startAll(new File(args.length > 0 ? args[0] : "stubs/stubserver"));
        System.out.println("stand-in servers running; portal on https://localhost:" + PORTAL_PORT);
        Thread.currentThread().join();
    }
}
