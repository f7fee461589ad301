/*
 * Uploads one local file to the cloud service as multipart/form-data POST requests, optionally
 * split into equal parts. upload works out the part size and the starting part from a byte offset.
 * For each part it rebuilds the form fields and cookie through prepareRequest and calls
 * sendRequest, making up to three attempts. sendRequest streams the prepared header text, that
 * part's bytes read from a RandomAccessFile and the closing boundary, then parses the reply into
 * result. Progress goes to TransferDatabase once per new whole percent, and cancelled, set by the
 * owning task, stops the transfer between buffers and between parts.
 */
package com.alrarex.bbiservice.service;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alrarex.bbiservice.model.TransferResult;
import com.alrarex.bbiservice.util.ConnectionWatchdog;
import com.alrarex.bbiservice.util.Logger;
import com.alrarex.bbiservice.util.ThreadSleeper;
import com.alrarex.bbiservice.util.TransferDatabase;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;

public class MultipartUploader {

    static final HostnameVerifier hostnameVerifier = new TrustAllHostnameVerifier();

    /**
     * A random non-negative integer in decimal, fixed for this instance, so every request this
     * uploader sends uses the same boundary.
     */
    private final String boundary  = String.valueOf(new Integer(new Random().nextInt(Integer.MAX_VALUE)));
    /**
     * Written after the file bytes; its length, eight characters plus the boundary digits, is
     * counted in getContentLength.
     */
    private final String closingBoundary = "\r\n--" + boundary + "--\r\n";

    /**
     * Header text of the current request: every field part plus the file part's headers.
     * buildMultipartBody rebuilds it on each attempt.
     */
    private StringBuilder body;
    private File file;
    private Context context;

    private String endpoint= CloudService.serverHost;



    private String fileName;
    private long fileSize;

    private List parts;
    private List cookies;
    private List fields;
    private String filePath;
    public TransferResult result;


    private RandomAccessFile randomAccessFile;
    private int skippedBytes;
    private ConnectionWatchdog watchdog = null;
    /**
     * Last whole percent written to the database; sendRequest resets it to -1 so a new request
     * records progress again from its first buffer.
     */
    int lastPercent = -1;
    /**
     * If true, the current size is written to the database; otherwise a toast is shown when sharing finishes.
     */
    private boolean showProgress = true;
    public boolean isDone = false;
    private long uploadId;
    private long offset=0;
    /**
     * 1-based index of the part being sent; sendRequest uses it to seek and to compute absolute
     * progress.
     */
    private int partNo = 1;
    private int partCount = 1;
    /**
     * Byte length of the current part; the last part also carries the remainder of the integer
     * division.
     */
    private long partSize=0;
    private String itemId;
    /**
     * Set by the owning task; checked after each buffer read and after each finished part.
     */
    public boolean cancelled = false;

    public MultipartUploader(File file, String remoteName, String itemID, Context context, boolean changeNotice, long uploadId) {
        itemId = itemID;
        showProgress = changeNotice;
        this.uploadId = uploadId;
        init(file, remoteName, context);
    }

    /**
     * Update the progress to UI side.
     */
    private void reportProgress(int errorId, long currentSize) {

        // errorId 1 reports progress when showProgress is set; errorId 2 shows the finish toast
        // only when it is not.
        if (showProgress) {
            if (errorId == 1) {
                // Example: 2,500,000 of 10,000,000 bytes gives 25.0, truncated to 25.
                int percentProgress = Float.valueOf(((float) currentSize / (float) fileSize) * 100f).intValue();
                // Writing only when the percent rises limits database writes to about 101 per
                // request; once cancelled, nothing more is recorded.
                if (percentProgress > lastPercent && !this.cancelled) {
                    lastPercent = percentProgress;

                    TransferDatabase db = TransferDatabase.getInstance(context);

                    db.updateCurrentSize(uploadId, currentSize);


                }
            }
        } else {
            if (errorId == 2) {
                Toast.makeText(context, "Share finish!",  Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Adds the fields in the order they are written into the body, plus the session cookie, then
     * opens the file. It must run before buildMultipartBody, which emits the file part only once
     * randomAccessFile is set.
     */
    private void addUploadFields() throws FileNotFoundException, UnsupportedEncodingException {
        addField("channel", "android");

        Logger.info("itemid = "+itemId);
        addField("act", "uploaditem");
        // Re-decoding the UTF-8 bytes as ISO-8859-1 turns each byte into one char, and writeBytes
        // later writes only each char's low byte, so the original UTF-8 bytes reach the server.
        addField("path", new String(filePath.getBytes("UTF-8"), "ISO-8859-1"));
        addField("orgpath", "");
        addField("filename", new String(fileName.getBytes("UTF-8"), "ISO-8859-1"));
        addField("filesize", String.valueOf(fileSize));
        addField("partno", String.valueOf(partNo));
        addField("totalpart", String.valueOf(partCount));
        addField("partoffset", "0");
        Logger.info("partSize = "+partSize);
        addField("partsize", String.valueOf(partSize));
        addCookie("spacesid", CloudService.getInstance().sessionId);
        // Reopened on every attempt because sendRequest closes it in its finally block.
        this.randomAccessFile = new RandomAccessFile(file, "r");
    }

    /**
     * Builds the service URL with act, channel and the session id as query parameters.
     */
    private String buildUploadUrl() {
        StringBuffer url = new StringBuffer();
        url.append(CloudService.serviceUrl).append("?");
        url.append("act").append("=").append("uploaditem").append("&");
        url.append("channel").append("=").append("android").append("&");
        url.append("sid").append("=").append(CloudService.getInstance().sessionId);
        return url.toString();
    }

    public void prepareRequest() throws FileNotFoundException, UnsupportedEncodingException {


        addUploadFields();
        buildMultipartBody();
    }

    public void upload(long offset, int partCount) throws FileNotFoundException, UnsupportedEncodingException, MalformedURLException {
        String urlPath = buildUploadUrl();
        // the query string carries the session id, so only the part before it is logged
        Logger.info("upload urlPath = " + urlPath.substring(0, urlPath.indexOf('?')));

        URL url = new URL(urlPath);
        // Integer division: a 10,000,003-byte file in 2 parts gives 5,000,001 per part. partCount
        // must be positive, or this throws ArithmeticException.
        partSize = fileSize / partCount;
        // Picks the part that contains the offset; offset 5,000,001 gives 5,000,001 / 5,000,001 +
        // 1 = 2. With a zero part size the upload starts at part 1.
        this.partNo = partSize > 0 ? (int) (offset / partSize) + 1 : 1;
        // Stored because sendRequest seeks using this.partCount.
        this.partCount = partCount;

        for (int i = this.partNo; i <= partCount; i ++) {
            this.partNo = i;
            // The last part absorbs the remainder: 10,000,003 − 5,000,001 = 5,000,002 bytes.
            if (this.partNo == partCount) {
                partSize = fileSize - (partCount - 1) * partSize;
            }

            Logger.info("partNo = "+this.partNo+" , partSize = "+partSize);

            // Up to three attempts, with a 5-second pause before the second and third. It stops
            // early on 0 (success) or -2 (cancelled).
            int retry = 3;
            do {
                if (retry <= 2) {
                    ThreadSleeper.sleep(5000);
                }

                // Cleared so that prepareRequest does not append a second copy of every field and
                // cookie.
                fields.clear();
                cookies.clear();
                prepareRequest();

                sendRequest(url);
                retry--;
            } while (result.resultCode != 0
                    && result.resultCode != -2
                    && retry > 0);

            // After the retries, any non-zero code stops the remaining parts and stays in result
            // for the caller.
            if (result != null && result.resultCode != 0) {
                break;
            }

            // A cancel noticed after a successful part is reported as -2 instead of going on to
            // the next part.
            if (cancelled) {
                result.resultCode = -2;
                break;
            }
        }
    }

    /**
     * Called once from the constructor. fileName starts as the local name, and filePath holds the
     * remote name sent as the path field.
     */
    void init(File file, String remoteName, Context context) {
        this.file = file;
        this.fileName = file.getName();
        this.fileSize = file.length();
        this.context = context;
        this.filePath = remoteName;
        //set default value as the size of file
        this.partSize = file.length();
        this.parts = new ArrayList();
        this.cookies = new ArrayList();
        this.fields = new ArrayList();
    }

    public void setRemoteFileName(String remoteName) {

        Logger.info("setremotefilename : "+remoteName);
        // Replaces the local file name in both the filename field and the file part header.
        this.fileName = remoteName;
    }

    /**
     * Rejects null names and values; upload clears the cookie list before each attempt.
     */
    public void addCookie(String name, String value) {
        if (name == null || value == null) {
            throw new IllegalArgumentException("Cookie invalid: name=" + name
                    + ", value=" + value);
        }

        cookies.add(new FormField(MultipartUploader.this, name, value));
        // Level 3 is Log.DEBUG, so this is logged only when debug logging is enabled for the tag.
        if(Log.isLoggable("PCCW_BBI", 3)){
            Logger.infoWithTag("PCCW_BBI","Adding cookie [" + name + "]");
        }
    }


    /**
     * Header text plus part bytes plus closing boundary. body.length counts chars, which match
     * bytes because writeBytes sends one byte per char. buildMultipartBody must have run first, or
     * body is null.
     */
    public long getContentLength() {
        return partSize + body.length() + closingBoundary.length();
    }

    /**
     * Rejects null names and values; the value is logged in full at debug level.
     */
    public void addField(String name, String value) {
        if (name == null || value == null) {
            throw new IllegalArgumentException("Field invalid: name=" + name + ", value=" + value);
        }

        fields.add(new FormField(MultipartUploader.this, name, value));
        if(Log.isLoggable("PCCW_BBI", 3)){
            Logger.infoWithTag("PCCW_BBI","Adding field [" + name + ": " + value + "]");
        }
    }



    private void buildMultipartBody() {
        if(Log.isLoggable("PCCW_BBI", 3)){
            Logger.infoWithTag("PCCW_BBI","Preparing body");
        }
        body = new StringBuilder();

        if (!fields.isEmpty()) {
            for (Object obj : fields) {
                FormField field = (FormField) obj;
                // Each field becomes a part: boundary line, Content-Disposition header, blank
                // line, value.
                body.append("--").append(boundary).append("\r\n");
                body.append("Content-Disposition: form-data; name=\"")
                        .append(field.getName()).append("\"").append("\r\n")
                        .append("\r\n").append(field.getValue()).append("\r\n");

                if(Log.isLoggable("PCCW_BBI", 3)){
                    Logger.infoWithTag("PCCW_BBI","Field added: " + field);
                }
            }
        }

        try {
            // The file part header is added only after addUploadFields has opened the file; it
            // ends with a blank line so the raw bytes follow directly.
            if (randomAccessFile != null) {
                body.append("--").append(boundary).append("\r\n");

                body.append("Content-Disposition: form-data; name=\"")
                        .append("file");

                // Same UTF-8 to ISO-8859-1 re-decoding as in addUploadFields, so the name's UTF-8
                // bytes are sent as they are.
                body.append("\"; filename=\"")
                        .append(new String(fileName.getBytes("UTF-8"), "ISO-8859-1"))
                        .append("\"").append("\r\n").append("\r\n");
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current part as a multipart request and stores the parsed result.
     */
    public void sendRequest(URL url) {
        HttpURLConnection conn = null;
        DataOutputStream dstream = null; //the chunked stream
        long totalread = 0;
        // A fresh result on each call keeps an earlier attempt's code from leaking into this one.
        result = new TransferResult();
        // The finally block sets the field to null, so each call makes a new watchdog. It is given
        // this connection and reset after connecting and after each buffer.
        if (watchdog == null) {
            watchdog = new ConnectionWatchdog(15000, context);
        }
        try {
            conn = (HttpURLConnection) url.openConnection();
            watchdog.connection = conn;
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.addRequestProperty( "POST", "/  HTTP/1.1" );
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

            conn.setRequestProperty("Content-Length", String.valueOf(getContentLength()));

            // Chunked streaming sends the body in 51,200-byte chunks instead of buffering the
            // whole part in memory.
            conn.setChunkedStreamingMode(51200); //enable chunked streaming
            conn.setDoOutput(true);
            //start the watchdog
            watchdog.start();
            conn.connect();

            watchdog.resetElapsed();
            dstream = new DataOutputStream(conn.getOutputStream());

            // writeBytes writes the low byte of each char, which matches the ISO-8859-1 encoding
            // used while building body.
            dstream.writeBytes(String.valueOf(body));           //write boundary before writing file
            int bytesRead;
            // Same size as the streaming chunk.
            byte[] buffer = new byte[51200];

            if (skippedBytes > 0) {
                long skipped = skippedBytes;
            }
            Logger.info("offset = "+offset);
            // The seek below uses the base size fileSize / partCount, not partSize, because the
            // last part's partSize includes the remainder. For example, part 2 of the
            // 10,000,003-byte file starts at 5,000,001.
            this.lastPercent = -1;//reset the percent of progress

            //set the offset of file input stream to start read
            this.randomAccessFile.seek((partNo - 1) * (this.fileSize / this.partCount));

            //set the default result code
            result.resultCode = -1;

            // read file and write it into form...
            while (totalread < partSize) {
                bytesRead = this.randomAccessFile.read(buffer);
                // read returns -1 at end of file; cancelling stops in the middle of the part.
                if (bytesRead == -1 || cancelled) {
                    break;
                }
                // Trims the read that crosses the part end. With partSize 5,000,001, after 97 full
                // reads totalread is 4,966,400, so the next read is cut to 33,601 bytes.
                if (totalread + bytesRead > partSize) {
                    bytesRead = (int) (partSize - totalread);
                    totalread = partSize;
                } else {
                    totalread += bytesRead;
                }

                dstream.write(buffer, 0, bytesRead);
                dstream.flush();
                // Progress is the absolute file position: the part's base offset plus the bytes
                // sent so far in this part.
                reportProgress(1, (partNo - 1) * (this.fileSize / this.partCount) + totalread);

                watchdog.resetElapsed();
            }
            // On cancel, neither the closing boundary nor the reply is sent or read; -2 tells
            // upload to stop retrying.
            if (cancelled) {
                result.resultCode = -2;
            } else {
                Logger.info("on Destroy id = "+uploadId+" , filepath = "+file.getPath());
                dstream.writeBytes(String.valueOf(closingBoundary));
                dstream.close(); // the body ends before the reply is read; the close in finally then does nothing
                watchdog.resetElapsed();


                // The parsed reply replaces the -1 default set before the read loop.
                result = ActionResultParser.parse(conn.getInputStream());
                Logger.info("actionResult.message = "+ result.message+" ,resultcode = "+result.resultCode);
            }

        } catch (Exception e) {
            // Any exception, timeouts included, leaves -1, which upload treats as retryable.
            e.printStackTrace();
            Logger.info("timeout: error");
            result.resultCode = -1;
        } finally {
            // Closing the file here is why prepareRequest reopens it. If openConnection threw,
            // conn is null, and disconnect throws into the catch below.
            try {
                watchdog.pause();
                watchdog = null;
                if (this.randomAccessFile!= null)this.randomAccessFile.close();
                if (dstream != null)dstream.close();
                conn.disconnect();
            } catch (Exception e) {
                // An exception while releasing resources turns the result into -1, even after a
                // reply was parsed.
                result.resultCode = -1;
            }
        }

    }

}
