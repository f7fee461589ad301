// A stand-in for the Dropbox SDK's DropboxAPI (API v1), working on a local folder instead of the Dropbox
// servers: metadata and listings, upload (overwrite), download, move, delete, thumbnails and account info;
// on a session without a token (unlinked) each call throws DropboxUnlinkedException, as the SDK's do.
// The folder is the setting System.getProperty("bpt.dropboxRoot"), by default "dropbox" in the app's files
// dir on a device (beside java.io.tmpdir, the app's cache dir) or in java.io.tmpdir on a JVM (Robolectric);
// the local account's e-mail is the setting "bpt.dropboxEmail".
package com.dropbox.client2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Mimics the SDK's DropboxAPI over a folder on local disk instead of the Dropbox servers. Each
 * public call first checks that the session holds a token, then maps the normalised path under
 * root() and answers with an Entry built from that file, so no call here goes over the network.
 */
public class DropboxAPI {

    private final AndroidAuthSession session;

    public DropboxAPI(AndroidAuthSession session) {
        this.session = session;
    }

    public AndroidAuthSession getSession() {
        return session;
    }

    /** The local folder that holds the account's files. */
    public static File root() {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        File def = "Dalvik".equals(System.getProperty("java.vm.name"))
                ? new File(tmp.getParentFile(), "files/dropbox") : new File(tmp, "dropbox");
        return new File(System.getProperty("bpt.dropboxRoot", def.getPath()));
    }

    public static String email() {
        return System.getProperty("bpt.dropboxEmail", "local@localhost");
    }

    private void linked() throws DropboxUnlinkedException {
        if (session.getAccessTokenPair() == null) throw new DropboxUnlinkedException();
    }

    public Account accountInfo() throws DropboxException {
        linked();
        File root = root();
        root.mkdirs();
        Account account = new Account();
        account.uid = email().hashCode() & 0x7fffffffL;
        account.displayName = email();
        account.quotaNormal = used(root);
        account.quota = account.quotaNormal + root.getUsableSpace();
        return account;
    }

    /**
     * Unlike the SDK, which sends fileLimit, hash and rev to the server, this ignores all three,
     * so a long listing is never refused and an unchanged hash still returns a full Entry.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        linked();
        return entry(existing(path), norm(path), list);
    }

    public void delete(String path) throws DropboxException {
        linked();
        File f = existing(path);
        deleteTree(f);
        if (f.exists()) throw new DropboxIOException("Could not delete " + path);
    }

    public Entry move(String fromPath, String toPath) throws DropboxException {
        linked();
        File from = existing(fromPath), to = file(toPath);
        if (to.exists()) throw new DropboxException("Destination exists: " + toPath);
        to.getParentFile().mkdirs();
        if (!from.renameTo(to)) throw new DropboxIOException("Could not move " + fromPath + " to " + toPath);
        return entry(to, norm(toPath), false);
    }

    /** Writes the file's bytes to os and closes it; closing os from elsewhere aborts the copy. */
    public Entry getFile(String path, String rev, OutputStream os, Object progressListener) throws DropboxException {
        linked();
        File f = existing(path);
        if (f.isDirectory()) throw new DropboxException("Not a file: " + path);
        try (InputStream in = new FileInputStream(f); OutputStream out = os) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
        return entry(f, norm(path), false);
    }

    /**
     * Unlike the SDK, this ignores progressListener.
     */
    public UploadRequest putFileOverwriteRequest(String path, final InputStream is, final long length,
            Object progressListener) throws DropboxException {
        linked();
        final String p = norm(path);
        final File f = file(p);
        return new UploadRequest() {
            private volatile boolean aborted;

            public void abort() {
                aborted = true;
            }

            public Entry upload() throws DropboxException {
                f.getParentFile().mkdirs();
                long done = 0;
                try (InputStream in = is; OutputStream out = new FileOutputStream(f)) {
                    byte[] buf = new byte[8192];
                    for (int n; done < length && (n = in.read(buf, 0, (int) Math.min(buf.length, length - done))) != -1; done += n) {
                        if (aborted) break;
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    f.delete();
                    throw new DropboxIOException(e);
                }
                if (aborted) {
                    f.delete();
                    throw new DropboxPartialFileException(done);
                }
                return entry(f, p, false);
            }
        };
    }

    /** A PNG (or other format) of the image scaled to fit the size, never enlarged. */
    public InputStream getThumbnailStream(String path, ThumbSize size, ThumbFormat format) throws DropboxException {
        linked();
        File f = existing(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(f, o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= size.width && o.outHeight / (o.inSampleSize * 2) >= size.height) o.inSampleSize *= 2;
        Bitmap b = decode(f, o);
        if (b == null) throw new DropboxException("No thumbnail for " + path);
        float s = Math.min(1f, Math.min(size.width / (float) b.getWidth(), size.height / (float) b.getHeight()));
        Bitmap t = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * s)), Math.max(1, Math.round(b.getHeight() * s)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.compress(format.format, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static Bitmap decode(File f, BitmapFactory.Options o) throws DropboxException {
        if (f.isDirectory()) return null;
        try (InputStream in = new FileInputStream(f)) {
            return BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
    }

    private static String norm(String path) {
        String p = ("/" + path).replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static File file(String path) {
        return new File(root(), norm(path));
    }

    private static File existing(String path) throws DropboxException {
        File f = file(path);
        if (!f.exists()) throw new DropboxException("Path not found: " + path);
        return f;
    }

    private static Entry entry(File f, String path, boolean list) {
        Entry e = new Entry();
        e.path = path;
        e.isDir = f.isDirectory();
        e.bytes = e.isDir ? 0 : f.length();
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        e.modified = df.format(new Date(f.lastModified()));
        if (list) {
            e.contents = new ArrayList<Entry>();
            String[] names = e.isDir ? f.list() : new String[0];
            Arrays.sort(names);
            for (String name : names) e.contents.add(entry(new File(f, name), norm(path + "/" + name), false));
        }
        return e;
    }

    private static long used(File f) {
        long n = f.isFile() ? f.length() : 0;
        File[] children = f.listFiles();
        if (children != null) for (File c : children) n += used(c);
        return n;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    public static class Entry {
        public long bytes;
        public boolean isDir;
        public String modified;
        public String path;
        public boolean isDeleted;
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        /** The parent folder with its trailing "/", "" for the root. */
        public String parentPath() {
            return path.equals("/") ? "" : path.substring(0, path.lastIndexOf('/') + 1);
        }
    }

    public static class Account {
        public long uid;
        public String displayName;
        public long quota, quotaNormal, quotaShared;
    }

    public interface UploadRequest {
        void abort();

        Entry upload() throws DropboxException;
    }

    /**
     * This stub defines only this size, while the SDK's enum offers several.
     */
    public enum ThumbSize {
        BESTFIT_320x240(320, 240);

        final int width, height;

        ThumbSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * This stub defines only PNG, while the SDK also offers JPEG.
     */
    public enum ThumbFormat {
        PNG(Bitmap.CompressFormat.PNG);

        final Bitmap.CompressFormat format;

        ThumbFormat(Bitmap.CompressFormat format) {
            this.format = format;
        }
    }
}
