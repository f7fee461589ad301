/*
 * Fetches a URL over HTTPS and returns the response body as text. The trust store holds only the
 * certificate read from the named asset. The certificate goes into an empty in-memory key store,
 * which backs a trust manager and a TLS socket factory set on this one connection, together with
 * the platform's default hostname verifier. Lines are joined with '\n' and no newline follows the
 * last one. The listed checked exceptions are printed and lead to a null return, while runtime
 * exceptions reach the caller.
 */
package com.obmemex.bizproductivitytool.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;



public class HttpsClient
{
    public static String fetchHttpsText(String requestURL, Context context, final String certFileName)
    {
        Logger.logDebugWithTag("BizProductivityTools", "doHttpsRequest requestURL = " + requestURL);
        String result = null;
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            AssetManager am = context.getAssets();
            // A missing asset makes open throw FileNotFoundException, which is caught below and
            // yields null.
            InputStream caInput = new BufferedInputStream(am.open(certFileName));
            Certificate ca;
            try
            {
                ca = cf.generateCertificate(caInput);
            }
            finally
            {
                try
                {
                    caInput.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty store. setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default source.
            sslcontext.init(null, tmf.getTrustManagers(), null);
            javax.net.ssl.SSLSocketFactory sf = sslcontext.getSocketFactory();
            // The default verifier still checks the host name against the server certificate; only
            // the trust anchors are replaced.
            HostnameVerifier hc = HttpsURLConnection.getDefaultHostnameVerifier();
            URL url = new URL(requestURL);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(sf);
            connection.setHostnameVerifier(hc);
            // Connect and read timeouts of 15 seconds surface as an IOException, which leads to
            // null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            // For HTTP error statuses of 400 and above, HttpURLConnection throws an IOException
            // here, so an error reply also gives null rather than its body.
            InputStream inputStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            try
            {
                // For example, the body "a\r\nb\n" becomes "a\nb", and an empty body becomes "".
                while ((line = bufferedReader.readLine()) != null)
                {
                    if (sb.length() > 0)
                    {
                        sb.append('\n');
                    }
                    sb.append(line);
                }
            }
            catch (IOException e)
            {
                // The rethrow lets the finally block close the stream first, and the outer
                // IOException handler then returns null.
                throw e;
            }
            finally
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (sb != null)
            {
                result = sb.toString();
            }
        }
        catch (CertificateException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (KeyStoreException e)
        {
            e.printStackTrace();
        }
        catch (KeyManagementException e)
        {
            e.printStackTrace();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        Logger.logDebugWithTag("BizProductivityTools", "doHttpsRequest reuslt = " + result);
        return result;
    }


}
