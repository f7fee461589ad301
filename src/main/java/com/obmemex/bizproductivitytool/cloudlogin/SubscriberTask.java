/*
 * Fetches the subscriber profile for a given IMSI from the portal, stores the resulting login and
 * eFax details in shared preferences, and reports a result code and account type to the caller's
 * Handler. doInBackground builds the request URL from the encrypted IMSI and parses the returned
 * XML into a ContactDetails through AccountProfileHandler. It then either saves the credentials
 * and calls HttpRequestClient.login, or blanks the stored fields. sendResult is the only path back
 * to the caller and is called once on each path that returns.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import com.obmemex.bizproductivitytool.util.AppConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obmemex.bizproductivitytool.ConnectionValidator;
import com.obmemex.bizproductivitytool.beans.ContactDetails;
import com.obmemex.bizproductivitytool.parser.AccountProfileHandler;
import com.obmemex.bizproductivitytool.prefs.PreferenceStore;
import com.obmemex.bizproductivitytool.util.AesCipherUtil;
import com.obmemex.bizproductivitytool.util.HttpRequestClient;
import com.obmemex.bizproductivitytool.util.HttpsClient;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SubscriberTask extends AsyncTask {

    private ContactDetails subscriber;
    private String url;
    private String imsi;
    private Context context;
    private Handler handler;

    public SubscriberTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Packs the code and account type under the keys "code" and "type"; the handler given to the
     * constructor must be non-null.
     */
    private void sendResult(String code,String accountType){
        Message message = new Message();
        Bundle b = new Bundle();
        b.putString("code", code);
        b.putString("type", accountType);
        message.setData(b);
        this.handler.sendMessage(message);
    }

    @Override
    protected Object doInBackground(Object... params) {
        Logger.logWarningWithTag("BizProductivityTools", "send message start");
        new ConnectionValidator(context);

        // These defaults are reported when no usable profile arrives: code "1" and an empty
        // account type.
        String subscriberCode = "1";
        String accountType = "";

        // params[0] is the IMSI. A null entry leaves imsi null and skips the network request, so
        // subscriber stays null and the stored login fields are cleared below.
        if (params[0] != null) {
            this.imsi = params[0].toString();
        }

        if (imsi != null) {
            Logger.logDebugWithTag("BizProductivityTools", "*****encry imsi");
            // The server receives the IMSI with the suffix _MobileOffice, encrypted by
            // AesCipherUtil, as the ecid query value.
            url = AppConfig.portalBaseUrl + "/moffice/efax/api?ecid=" + AesCipherUtil.encrypt(imsi + "_MobileOffice");
            Logger.logDebugWithTag("BizProductivityTools", "*****URL STRING**\t\t@" + url);
            subscriber = new ContactDetails();
            AccountProfileHandler handler = new AccountProfileHandler(subscriber);
            boolean profileLoaded = false;
            try {
                String subscriberXML = HttpsClient.fetchHttpsText(url, context, "moffice.cer");
                // the profile carries the login password, so only its presence is logged
                Logger.logDebugWithTag("BizProductivityTools", "get customer profile result received = " + (subscriberXML != null));
                if (subscriberXML != null) {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    SAXParser parser = factory.newSAXParser();
                    XMLReader reader = parser.getXMLReader();
                    // External general and parameter entities are turned off, so the parser does
                    // not fetch or expand entities defined outside the response.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    reader.setContentHandler(handler);
                    ByteArrayInputStream bais = new ByteArrayInputStream(subscriberXML.getBytes("UTF-8"));
                    reader.parse(new InputSource(new BufferedReader(new InputStreamReader(bais))));
                    // Set only after parsing finishes without an exception; a null response or a
                    // parse failure leaves it false.
                    profileLoaded = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!profileLoaded) {
                // no profile was received, so the stored login details are kept as they are
                this.sendResult(subscriberCode, accountType);
                return null;
            }
            Logger.logDebug(" subscriber :" + subscriber);
        } else {
            Logger.logDebugWithTag("BizProductivityTools", "imsi is null");
        }

        SharedPreferences prefs = context.getSharedPreferences("com.obmemex.mobile.agentphone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (subscriber != null) {
            // Alias "0" is the only code that keeps profile data; any other alias clears every
            // login field, including MSISDN.
            if (subscriber.getAlias() != null && subscriber.getAlias().equals("0")) {
                SharedPreferences prefs1 = context.getSharedPreferences("com.obmemex.mobile.agentphone.current.efax", Context.MODE_PRIVATE);
                String efaxNumber = prefs1.getString("efaxNumber", "");

                // the eFax number changed, so the files stored for the old one are removed
                if (efaxNumber != null && !efaxNumber.equals("")
                        && subscriber.getEfax() != null && !subscriber.getEfax().equals("")
                        && !efaxNumber.equals(subscriber.getEfax())) {
                    StorageUtil.setAppContext(context);
                    StorageUtil.deletePath(StorageUtil.getEfaxRootPath());

                }

                // Stored after the comparison above, so the next run compares against this number.
                if (subscriber.getEfax() != null && !subscriber.getEfax().equals("")) {
                    prefs1.edit().putString("efaxNumber", subscriber.getEfax()).commit();
                }


                // An empty user id means no eFax login: the credentials are blanked, but the
                // MSISDN from the profile is still saved.
                if (subscriber.getUserId() != null && !subscriber.getUserId().equals("")) {
                    editor.putString("LOGIN_ID", subscriber.getUserId());
                    editor.putString("PWD", subscriber.getPassword());
                    editor.putString("MSISDN", subscriber.getMsisdn());
                    editor.putString("efaxNumber",subscriber.getEfax());
                    editor.putString("faxType",subscriber.getUserType());
                    editor.putString("dailyQuota",subscriber.getDailyQuota());
                    editor.putString("monthlyQuota",subscriber.getMonthlyQuota());
                    editor.putString("efaxStatus","active");
                    editor.commit();

                    // commit writes synchronously, so the saved values are in place before the
                    // login request starts.
                    HttpRequestClient.login(new PreferenceStore(context), context);

                } else {
                    editor.putString("LOGIN_ID", "");
                    editor.putString("PWD", "");
                    editor.putString("MSISDN", subscriber.getMsisdn());
                    editor.putString("efaxNumber","");
                    editor.putString("faxType","");
                    editor.putString("dailyQuota","");
                    editor.putString("monthlyQuota","");
                    editor.commit();
                }
                Logger.logDebug("eFaxSubscriber.getCode() :\u3000" + subscriber.getAlias()
                        + " eFaxSubscriber.getAccountType() : " + subscriber.getAccountType());
            } else {
                editor.putString("LOGIN_ID", "");
                editor.putString("PWD", "");
                editor.putString("MSISDN", "");
                editor.putString("efaxNumber","");
                editor.putString("faxType","");
                editor.putString("dailyQuota","");
                editor.putString("monthlyQuota","");
                editor.commit();
            }
            // The code and type come from the profile only when both are present; otherwise the
            // defaults "1" and "" are sent. For example, alias "0" with a null type still reports
            // "1".
            if (subscriber.getAlias() != null && subscriber.getAccountType() != null) {
                subscriberCode = subscriber.getAlias();
                accountType = subscriber.getAccountType();
            }


        } else {
            // Without a subscriber, MSISDN is left untouched, unlike in the non-zero alias branch.
            editor.putString("LOGIN_ID", "");
            editor.putString("PWD", "");
            editor.putString("efaxNumber","");
            editor.putString("faxType","");
            editor.putString("dailyQuota","");
            editor.putString("monthlyQuota","");
            editor.commit();
        }
        this.sendResult(subscriberCode,accountType);
        return null;
    }
}
