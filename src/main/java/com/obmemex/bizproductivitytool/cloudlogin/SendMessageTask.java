/*
 * Builds a query URL from eight positional values plus the IMSI, a phone number and a timestamp,
 * and requests it off the main thread through HttpsClient.fetchHttpsText with the moffice.cer
 * certificate name. doInBackground fills the fields, substitutes defaults for null entries and
 * encodes each value with enc. It then hands the URL to sendUrl, which repeats the request when it
 * throws.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import com.obmemex.bizproductivitytool.util.AppConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.ConnectionValidator;
import com.obmemex.bizproductivitytool.util.HttpsClient;
import com.obmemex.bizproductivitytool.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SendMessageTask extends AsyncTask {
    private Context context;
    private String appName;
    private String action;
    private String service;
    private String event;
    private String eventMessage;
    private String imis;
    private String url;
    private String msisdn;
    private String faxNumber;
    private String recipientNumber;
    /**
     * Never reset and shared by all retries of this task, so it caps attempts at twelve: the first
     * plus eleven retries, as counts 0 through 10 pass the check.
     */
    private int retryCount = 0;
    public SendMessageTask( Context context ) {
        this.context = context;
    }

    /**
     * Percent-encodes in UTF-8 and turns the "+" used for spaces into "%20", so "a b" becomes
     * "a%20b". A null becomes the text "null" through String.valueOf.
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private void sendUrl(String url) {
        try {
            Logger.logWarningWithTag("BizProductivityTools", "Send Message Result\t\t"
                    + HttpsClient.fetchHttpsText(url, context, "moffice.cer"));
        } catch (Exception e) {
            // Retries by calling itself at once, with no delay between attempts.
            if (retryCount <= 10) {
                retryCount++;
                sendUrl(url);
            } else {
                Logger.logInfoWithTag("Send Message Error", e.getMessage());
            }
        }
    }
    @Override
    protected Object doInBackground(Object... os) {
        Logger.logWarningWithTag("BizProductivityTools", "send message start" );
        // os needs at least eight entries; null entries get defaults, except msisdn, which stays
        // null and is filled from preferences below.
        if (os[0] != null) {
            appName = os[0].toString();
        } else {
            appName = "MobileOffice";
        }
        if (os[1] != null) {
            service = os[1].toString();
        } else {
            service = "";
        }
        if (os[2] != null) {
            action = os[2].toString();
        } else {
            action = "";
        }
        if (os[3] != null) {
            event = os[3].toString();
        } else {
            event = "";
        }
        if (os[4] != null) {
            eventMessage = os[4].toString();
        } else {
            eventMessage = "";
        }
        if (os[5] != null) {
            msisdn = os[5].toString();
        }
        if (os[6] != null) {
            faxNumber = os[6].toString();
        } else {
            faxNumber = "";
        }
        if (os[7] != null) {
            recipientNumber = os[7].toString();
        } else {
            recipientNumber = "";
        }
        imis = new ConnectionValidator(context).getImsi();
        // A null or empty number falls back to the stored MSISDN preference, which itself defaults
        // to an empty string.
        if (msisdn == null || msisdn.equals("")) {
            SharedPreferences preferences = context.getSharedPreferences(
                    "com.obmemex.mobile.agentphone", Context.MODE_PRIVATE);
            msisdn = preferences.getString("MSISDN", "");
        }
        // Square brackets and colons are replaced with spaces. All other characters are appended
        // to the URL percent-encoded, like every other query value.
        if (eventMessage != null) {
            eventMessage = eventMessage.replaceAll("\\[", " ");
            eventMessage = eventMessage.replaceAll("\\]", " ");
            eventMessage = eventMessage.replaceAll(":", " ");
        }
        // Fourteen digits from year to second in local time; the only value appended without enc,
        // since it holds digits only.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String formattedDate = formatter.format(new Date());
        // The action parameter is appended twice with the same value.
        url = AppConfig.portalBaseUrl + "/moffice/actionMessage" + "?" + "app"
                + "=" + enc(appName) + "&" + "service" + "=" + enc(service) + "&" + "action" + "="
                + enc(action) + "&" + "event" + "=" + enc(event) + "&" + "imis" + "=" + enc(imis)
                + "&" + "event_msg" + "=" + enc(eventMessage) + "&" + "action" + "=" + enc(action)
                + "&" + "date" + "=" + formattedDate + "&" + "msisdn" + "=" + enc(msisdn)
                + "&" + "faxnumber" + "=" + enc(faxNumber)
                + "&" + "recipientNumber" + "=" + enc(recipientNumber);
        Logger.logDebugWithTag("BizProductivityTools","*****URL STRING**\t\t@" + url);
        sendUrl( url );
        return null;
    }
}
