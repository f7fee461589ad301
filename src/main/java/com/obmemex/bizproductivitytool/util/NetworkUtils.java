package com.obmemex.bizproductivitytool.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.network.status.util.NetworkStatus;
import com.obmemex.bizproductivitytool.R;

public class NetworkUtils
{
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
        if (context != null && NetworkStatus.isConnected(context) != null)
        {
            result = NetworkStatus.isConnected(context);
        }
        if (!result) {
            NetworkStateNotifier.onNetworkUnavailable(context, null);
        }
        return result;
    }

    public static boolean isWifiConnected(final Context context)
    {
        boolean result = false;
        if (NetworkStatus.isWifiConnected(context) != null)
        {
            result = NetworkStatus.isWifiConnected(context);
        }
        return result;
    }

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

    public static boolean isRoaming(Context context)
    {
        SharedPreferences roamingState = context.getSharedPreferences(
                "Roaming_State", Context.MODE_PRIVATE);
        return roamingState.getBoolean("Roaming_State_Key", false);
    }
}
