/*
 * Static helpers for connectivity, roaming and name checks, plus a no-connection alert. The
 * connectivity checks read the active network from ConnectivityManager on each call.
 * checkNetworkOrShowDialog combines that check with showNoConnectionDialog, whose only button goes
 * through DialogDismissListener. isRoaming asks the telephony service for the live state, while
 * isRoamingAllowed reads a stored user choice.
 */
package com.obmemex.bizproductivitytool.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obmemex.bizproductivitytool.R;

public class NetworkUtils
{
    /**
     * The alert has a single button, the negative one, labelled OK. When a dialog is passed in, it
     * closes together with the alert.
     */
    public static void showNoConnectionDialog(Context context, Dialog dialog)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(context.getResources().getString(R.string.no_connection_network_dialog_title));
        adb.setMessage(context.getResources().getString(R.string.no_connection_network_dialog_msg));
        adb.setCancelable(true);
        adb.setNegativeButton(context.getResources().getString(
                R.string.dialog_note_OK), new DialogDismissListener(dialog));
        adb.show();
    }

    public static boolean checkNetworkOrShowDialog(final Context context)
    {
        boolean result = false;
        // With no active network, or one that is not connected, the alert is shown and false is
        // returned.
        if (context != null && getActiveNetwork(context) != null)
        {
            result = getActiveNetwork(context).isConnected();
        }
        if (!result) {
            showNoConnectionDialog(context, null);
        }
        return result;
    }

    /**
     * The context must be non-null, because this method does not check it.
     */
    public static boolean isWifiConnected(final Context context)
    {
        boolean result = false;
        if (getActiveNetwork(context) != null)
        {
            result = getActiveNetwork(context).getType() == ConnectivityManager.TYPE_WIFI
                    && getActiveNetwork(context).isConnected();
        }
        return result;
    }

    /**
     * This uses isAvailable rather than isConnected, so it can return true for a network that is
     * possible but not yet connected.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if (context != null)
        {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null)
                return activeInfo.isAvailable();
        }
        return false;
    }

    private static NetworkInfo getActiveNetwork(Context context)
    {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    /**
     * Only TYPE_MOBILE counts; Wi-Fi, Ethernet and other types give false.
     */
    public static boolean isMobileNetwork(Context context)
    {
        NetworkInfo activeInfo = getActiveNetwork(context);
        return activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && activeInfo.isConnected();
    }

    // The phone is on a roaming network.
    public static boolean isRoaming(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service reads as not roaming.
        return tm != null && tm.isNetworkRoaming();
    }

    // A name is refused when it holds a character a file name cannot have.
    public static boolean isGarbledChars(String name)
    {
        // For example, "scan:01.pdf" gives true because of the ':', and "report 2.pdf" gives
        // false. U+FFFD, which decoders put in place of bytes they cannot read, also counts, and
        // so does any control character. A null name throws.
        for (char c : name.toCharArray())
        {
            if ("\\/:*?\"<>|\uFFFD".indexOf(c) >= 0 || Character.isISOControl(c))
                return true;
        }
        return false;
    }

    // The user's roaming setting (settings screen, "Roaming_State_Key").
    public static boolean isRoamingAllowed(Context context)
    {
        SharedPreferences roamingState = context.getSharedPreferences(
                "Roaming_State", Context.MODE_PRIVATE);
        // The value defaults to false when it was never saved, so roaming counts as disallowed
        // until the user enables it.
        return roamingState.getBoolean("Roaming_State_Key", false);
    }
}
