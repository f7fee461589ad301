/*
 * Sends HTTP requests to a fixed url, with headers given as one string of "key:value;" pieces that
 * every request method parses the same way. login builds that string from stored credentials and
 * runs a GET through fetchXml, where a SAX handler fills an AccountSettings; it then copies every
 * parsed field into a private preferences file. sendPost posts an optional XML body and maps the
 * outcome to an int code, keeping any server error text for getErrorMessage. uploadFile sends one
 * file as multipart form data and reads a new name back from the XML reply. Each call creates and
 * closes its own client or connection, so instances keep no connection state between calls.
 */
package com.obmemex.bizproductivitytool.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.obmemex.bizproductivitytool.beans.AccountSettings;
import com.obmemex.bizproductivitytool.parser.UserInfoHandler;
import com.obmemex.bizproductivitytool.prefs.PreferenceStore;

public class HttpRequestClient
{
    /**
     * url and headers are set by the constructors. body is set only by the three-argument form,
     * and a null body means sendPost sends no entity. errorMessage is written only by sendPost.
     */
    private String url, headers, errorMessage, body;

    /**
     * headers must hold at least one "key:value" piece, because every request method indexes the
     * part after ':' of each piece.
     */
    public HttpRequestClient(String url, String headers)
    {
        this.url = url;
        this.headers = headers;
        this.errorMessage = null;
    }

    public HttpRequestClient(String url, String headers, String body)
    {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.errorMessage = null;
    }

    /**
     * Returns 6012 when fetchXml reports failure, meaning a non-200 status or any exception, and
     * 6011 after the profile is stored. Neither credential may contain ';', because the header
     * string is split on it. A stray piece without ':' then throws inside fetchXml, and the login
     * ends as 6012.
     */
    public static int login(final PreferenceStore profile, Context context)
    {
        String url = AppConfig.getEfaxPersonalServiceUrl;
        String headers = "userLoginId:" + profile.getLoginId() + ";password:" + profile.getPassword() + ";";
        // Only a masked form of the header is logged; the real string with both values is never
        // passed to the logger.
        Logger.logDebug("header: userLoginId:******;password:******;");
        HttpRequestClient httpRequestClient = new HttpRequestClient(url, headers);

        // The handler writes into accountSetting during parsing, so its fields are meaningful only
        // when isSuccess is true.
        AccountSettings accountSetting = new AccountSettings();
        UserInfoHandler handler = new UserInfoHandler(accountSetting);
        boolean isSuccess = httpRequestClient.fetchXml(handler);
        if (!isSuccess)
        {
            return 6012; // login failed
        }
        else
        {
            // The keys written below are what other readers of this named preferences file rely
            // on. Renaming one breaks whoever reads it.
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.obmemex.mobile.agentphone", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // store login user info
            editor.putString("commonName", accountSetting.getCommonName());
            editor.putString("surname", accountSetting.getSurname());
            editor.putString("mail", accountSetting.getMail());
            editor.putString("manager", accountSetting.getManager());
            editor.putString("userid", accountSetting.getUserid());
            editor.putString("allowToAcceptIncomingCallWithPhoneNumberNotAvailable", accountSetting.getAllowToAcceptIncomingCallWithPhoneNumberNotAvailable());
            editor.putString("allowToAcceptLongDistanceCall", accountSetting.getAllowToAcceptLongDistanceCall());
            editor.putString("allowToAddBlackWhite", accountSetting.getAllowToAddBlackWhite());
            editor.putString("allowToBeCentralized", accountSetting.getAllowToBeCentralized());
            editor.putString("allowToSendFax", accountSetting.getAllowToSendFax());
            editor.putString("allowToSetAutoDelete", accountSetting.getAllowToSetAutoDelete());
            editor.putString("allowToSetAutoForward", accountSetting.getAllowToSetAutoForward());
            editor.putString("autoDelete", accountSetting.getAutoDelete());

            // autoForwardEmailList is always overwritten, even with null or blank text.
            // lastAutoForwardEmailList is replaced only by non-blank text, so "  " leaves the
            // previous list in place.
            editor.putString("autoForwardEmailList", accountSetting.getAutoForwardEmailList());
            // remember the last non-empty forwarding list
            if (accountSetting.getAutoForwardEmailList() != null &&
                    !accountSetting.getAutoForwardEmailList().trim().equals(""))
            {
                editor.putString("lastAutoForwardEmailList", accountSetting.getAutoForwardEmailList());
            }

            editor.putString("companyDn", accountSetting.getCompanyDn());
            editor.putString("faxNumber", accountSetting.getFaxNumber());
            editor.putString("faxPlan", accountSetting.getFaxPlan());
            editor.putString("hardCopyRequire", accountSetting.getHardCopyRequire());
            editor.putString("havePhysicalFaxMachine", accountSetting.getHavePhysicalFaxMachine());
            editor.putString("numOfDecentralizedDestinationLimit", accountSetting.getNumOfDecentralizedDestinationLimit());
            editor.putString("numOfForwardingEmailLimit", accountSetting.getNumOfForwardingEmailLimit());
            editor.putString("preferredLanguage", accountSetting.getPreferredLanguage());
            editor.putString("efaxProfileStatus", accountSetting.getStatus());

            //store e-mailbox info as well
            editor.putString("emailboxCommonName", accountSetting.getEmailboxCommonName());
            editor.putString("emailboxSurname", accountSetting.getEmailboxSurname());
            editor.putString("emailboxMail", accountSetting.getEmailboxMail());
            editor.putString("emailboxManager", accountSetting.getEmailboxManager());
            editor.putString("emailboxUserid", accountSetting.getEmailboxUserid());
            editor.putString("emailboxPassword", accountSetting.getEmailboxPassword());
            editor.putString("emailboxServer", accountSetting.getEmailboxServer());
            editor.putString("emailboxServiceDn", accountSetting.getEmailboxServiceDn());

            // commit() writes synchronously, so code that runs after login returns sees the new
            // values.
            editor.commit();

            return 6011; // login succeeded
        }
    }

    /**
     * Returns the text after the last '.', or null when there is none. For example, "/sd/scan.PDF"
     * gives "PDF" with its case kept, and "file." gives "". "/sd/a.b/scan" gives "b/scan", because
     * a dot in a directory name also counts. A null path throws.
     */
    public static String getFileExtension(String imagePath)
    {
        String fileExt;
        int temp = 0;

        if ((temp = imagePath.lastIndexOf(".")) < 0)
        {
            return null;
        }

        fileExt = imagePath.substring(temp + 1);
        if (AppConfig.enableLogging)
        {
            Log.d("Agent", "Efax Send - fileExt: " + fileExt);
        }

        return fileExt;
    }

    /**
     * Both timeouts are 15000 ms. Only fetchXml uses this method; sendPost builds the same values
     * inline.
     */
    private HttpParams createHttpParams()
    {
        final HttpParams params = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = 15000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 15000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        return params;
    }

    /**
     * Returns 1103 on HTTP 200, the HTTP status itself on any other status (for example 401), and
     * 1104 on any exception. Real statuses fall between 100 and 599, so they never collide with
     * 1103 or 1104.
     */
    public int sendPost()
    {
        int responseCode;

        final HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 15000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 15000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClient client = new DefaultHttpClient(httpParameters);
        try
        {
            HttpPost httpPost = new HttpPost(this.url);
            // The body, when present, goes out as text/xml. Without a body the POST carries
            // headers only.
            if (body != null)
            {
                StringEntity entity = new StringEntity(body);
                entity.setContentType("text/xml");
                httpPost.setEntity(entity);
            }

            // Each ';' piece is split at its first ':' only, so values may contain ':'. For
            // example, "a:b;c:d:e;" gives a=b and c=d:e, and the trailing ';' adds no empty piece.
            // A piece without ':', or an empty header string, throws here and ends as 1104.
            String[] headerKeyValuePairs = this.headers.split(";");
            for (int i = 0; i < headerKeyValuePairs.length; i++)
            {
                String[] keyValuePairs = headerKeyValuePairs[i].split(":", 2);
                String key = keyValuePairs[0];
                String value = keyValuePairs[1];
                if (AppConfig.enableLogging)
                {
                    // Masking applies only when the key equals "password", ignoring case.
                    Log.d("Agent", key + ":" + (key.equalsIgnoreCase("password") ? "******" : value));
                }
                httpPost.addHeader(key, value);
            }

            HttpResponse response = client.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200)
            {
                if (AppConfig.enableLogging)
                {
                    Log.d("Agent", "Call OK, with 200 responseCode, " +
                            response.getStatusLine().getReasonPhrase());
                }
                if (AppConfig.enableLogging)
                {
                    Log.d("Agent", "Call OK, with 200 responseCode, " +
                            response.getEntity());
                }

                responseCode = 1103;
            }
            else
            {
                if (AppConfig.enableLogging)
                {
                    Log.d("Agent", "Call Fail, with " +
                            (response.getStatusLine().getStatusCode()) +
                            response.getStatusLine().getReasonPhrase());
                }
                // On a non-200 status every response header is scanned, and a later error-message
                // header replaces an earlier one.
                responseCode = response.getStatusLine().getStatusCode();
                Header[] headers = response.getAllHeaders();
                for (Header header : headers)
                {
                    if (AppConfig.enableLogging)
                    {
                        Log.d("Agent", "Key : " + header.getName() + " ,Value : " + header.getValue());
                    }

                    // The header name is matched case-sensitively. split keeps only the text
                    // between the first and a second "message=". For example, "code=7; message=Bad
                    // id" stores " Bad id" with its leading space. If "message=" ends the value,
                    // split leaves no second element and the call returns 1104.
                    if (header.getName().equals("error-message"))
                    {
                        String headerValue = header.getValue();
                        if (headerValue.contains("message="))
                        {
                            this.errorMessage = headerValue.split("message=")[1];
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            responseCode = 1104; // Call Fail, with exception
            if (AppConfig.enableLogging)
            {
                Log.d("Agent", "Call Fail, with exception: " +
                        e.getMessage());
            }
            e.printStackTrace();
        }
        finally
        {
            // Shutting down the connection manager on every path releases the connection, because
            // each call builds its own client.
            client.getConnectionManager().shutdown();
        }

        return responseCode;
    }

    /**
     * Returns the renameTo attribute of the first file-upload element in the XML reply. It returns
     * "" when that element is missing and on any failure: missing file, bad header piece, I/O or
     * parse error, or an element without renameTo. smsNumber becomes the part's filename.
     */
    public String uploadFile(final String imagePath, final String smsNumber)
    {
        String xmlString = "";
        FileInputStream fStrm = null;
        DataOutputStream dos = null;
        InputStream is = null;
        HttpURLConnection con = null;

        try
        {
            fStrm = new FileInputStream(new File(imagePath));

            URL connectURL = new URL(url);

            con = (HttpURLConnection) connectURL.openConnection();

            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            // This boundary must match the boundary variable written into the body below; change
            // both together.
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=pccwhktpccwhktpccwhktp");

            String[] headerKeyValuePairs = this.headers.split(";");
            for (int i = 0; i < headerKeyValuePairs.length; i++)
            {
                String[] keyValuePairs = headerKeyValuePairs[i].split(":", 2);
                con.setRequestProperty(keyValuePairs[0], keyValuePairs[1]);
            }

            String separator = "--";

            String contentDisposition = "Content-Disposition: form-data; name=\"filename\";" +
                    " filename=\"" + smsNumber + "\"";
            String contentType = "Content-Type: image/jpeg";

            String fileExt = getFileExtension(imagePath);
            // Only a "pdf" extension, in any case, switches the part type. Every other extension,
            // including null when the path has no dot, stays image/jpeg.
            if ("pdf".equalsIgnoreCase(fileExt))
            {
                contentType = "Content-Type: application/pdf";
            }
            String lineEnd = "\r\n";
            String boundary = "pccwhktpccwhktpccwhktp";

            if (AppConfig.enableLogging)
            {
                Log.d("Agent", "Using Path: " + url + " url: " +
                        connectURL);
            }
            if (AppConfig.enableLogging)
            {
                Log.d("Agent", "Content Type: " + contentType);
            }

            dos = new DataOutputStream(con.getOutputStream());
            // The body is written as: "--" plus the boundary, the disposition line, the type line,
            // a blank line, the raw file bytes, CRLF, and then "--" plus the boundary plus "--"
            // with no final CRLF.
            dos.writeBytes(separator + boundary + lineEnd);
            dos.writeBytes(contentDisposition + lineEnd);
            dos.writeBytes(contentType + lineEnd);
            dos.writeBytes(lineEnd);

            // The buffer is sized from available() and re-sized on each pass. The loop stops when
            // read returns 0 or -1, and a zero-length request returns 0 once available() reports
            // nothing left.
            int bytesAvailable = fStrm.available();
            int bufferSize = bytesAvailable;
            byte[] fileBuffer = new byte[bufferSize];

            int length = fStrm.read(fileBuffer, 0, bufferSize);

            while (length > 0)
            {
                dos.write(fileBuffer, 0, bufferSize);

                bytesAvailable = fStrm.available();
                bufferSize = bytesAvailable;
                length = fStrm.read(fileBuffer, 0, bufferSize);
            }
            dos.writeBytes(lineEnd);
            dos.writeBytes(separator + boundary + separator);

            fStrm.close();
            // Flushing before getInputStream matters: that call completes the request and waits
            // for the reply.
            dos.flush();

            is = new DataInputStream(con.getInputStream());
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();

            // Only the first file-upload element is read. If it lacks renameTo, getNamedItem
            // returns null, and the exception this causes is caught so the result is "".
            if (doc.getElementsByTagName("file-upload").item(0) != null)
            {
                Node aliasNode = doc.getElementsByTagName("file-upload").item(0)
                        .getAttributes().getNamedItem("renameTo");
                xmlString = aliasNode.getNodeValue();
            }
            if (AppConfig.enableLogging)
            {
                Log.d("Agent", "Return XML: " + xmlString);
            }
            is.close();
            dos.close();

        }
        catch (Exception e)
        {   // upload failed, return empty name
            xmlString = "";
        }
        finally
        {
            // These quiet closes cover the failure paths that skipped the explicit closes above.
            StorageUtil.closeQuietly(is);
            StorageUtil.closeQuietly(dos);
            StorageUtil.closeQuietly(fStrm);
            if (con != null)
            {
                con.disconnect();
            }
        }

        return xmlString;
    }

    /**
     * Sends a GET despite the local variable name. Returns true only after a 200 reply has been
     * fully parsed into myParser. It returns false on any other status or on any exception,
     * including a SAX error partway through, so the handler's target may already be partly filled
     * when false comes back.
     */
    public boolean fetchXml(UserInfoHandler myParser)
    {
        HttpParams params = createHttpParams();
        HttpClient client = new DefaultHttpClient(params);
        try
        {
            HttpGet httpPost = new HttpGet(this.url);

            String[] headerKeyValuePairs = this.headers.split(";");
            for (int i = 0; i < headerKeyValuePairs.length; i++)
            {
                String[] keyValuePairs = headerKeyValuePairs[i].split(":", 2);
                httpPost.addHeader(keyValuePairs[0], keyValuePairs[1]);
            }

            HttpResponse httpResponse = client.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            {
                if (AppConfig.enableLogging)
                {
                    Log.d("Agent", "Call OK, with 200 responseCode, " +
                            httpResponse.getStatusLine().getReasonPhrase());
                }
                InputStream instream = httpResponse.getEntity().getContent();
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // With namespace awareness on, the handler receives the namespace URI and local
                // name in startElement, and a handler that matches on local names depends on this.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(myParser);
                xr.parse(new InputSource(new BufferedReader(new InputStreamReader(
                        instream))));
                return true;
            }
            else
            {
                if (AppConfig.enableLogging)
                {
                    Log.d("Agent", "Call Fail, with code " +
                            httpResponse.getStatusLine().getStatusCode() + " Reason: " +
                            httpResponse.getStatusLine().getReasonPhrase() + " Entity: " +
                            httpResponse.getEntity());
                }
                return false;
            }
        }
        catch (Exception e)
        {
            if (AppConfig.enableLogging)
            {
                Log.d("Agent", "Call Fail, with exception: " +
                        e.getLocalizedMessage());
            }
        }
        finally
        {
            // The return inside try takes effect only after this runs, which is after parsing has
            // consumed the stream.
            client.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * Null until sendPost on this instance gets a non-200 reply whose error-message header
     * contains "message=".
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }
}
