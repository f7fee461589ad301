/*
 * Static helpers that read and write small values in named SharedPreferences files: a roaming time
 * string, the current cloud account, and first-launch flags for two cloud-database checks. Each
 * write uses commit, which blocks until the value is written to disk.
 */
package com.obmemex.bizproductivitytool.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    
    /**
     * Returns null when saveRoamingTime has never stored a value; mode 0 is the same as
     * MODE_PRIVATE.
     */
    public static String getRoamingTime( Context context) {
        SharedPreferences pref = context.getSharedPreferences("roamingKey",
                0);
        return pref.getString("roamingTimeKey", null);
    }
    /**
     * The ID and the path go through two separate edits and commits. If the second commit fails,
     * or a reader checks in between, the file holds the new ID alongside the old path.
     */
    public static void saveCloudAccount(Context context, long accountID, String dirPath) {
        SharedPreferences pref = context.getSharedPreferences("CLOUDACCOUNT",
                0);
        pref.edit().putLong("currentAccID", accountID).commit();
        pref.edit().putString("currentUserID", dirPath).commit();
    }

    
    public static void saveRoamingTime(Context context, String loginTime) {
        SharedPreferences pref = context.getSharedPreferences("roamingKey",
                0);
        pref.edit().putString("roamingTimeKey", loginTime).commit();
    }
    public static void setDropboxFirstLaunch( Context context, boolean v ) {
        SharedPreferences pref = context.getSharedPreferences("cleanDropboxCloudDBCheck", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("firstLaunch", v);
        editor.commit();
    }
    /**
     * Both flag setters use the key firstLaunch, but in different files, so the two flags never
     * overwrite each other.
     */
    public static void setHktFirstLaunch( Context context, boolean v ) {
        SharedPreferences pref = context.getSharedPreferences("cleanHKTCloudDBCheck", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("firstLaunch", v);
        editor.commit();
    }

}
