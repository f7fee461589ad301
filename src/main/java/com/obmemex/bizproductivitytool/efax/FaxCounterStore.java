/*
 * Keeps a single e-fax number and its counter in the private EfaxSpaceKey preferences. Reading the
 * counter for another number resets the stored pair.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.Context;
import android.content.SharedPreferences;

public class FaxCounterStore {

    public static void setFaxCounter(Context context, String efaxNumber, int counter) {
        SharedPreferences sharedPref = context.getSharedPreferences("EfaxSpaceKey",
                Context.MODE_PRIVATE);
        // Two separate commits write synchronously, each one finishing before the next line runs.
        sharedPref.edit().putString("EfaxeNumberKey", efaxNumber).commit();
        sharedPref.edit().putInt("EfaxCounterKey", counter).commit();
    }

    public static int getFaxCounter(Context context, String efaxNumber) {
        SharedPreferences sharedPref = context.getSharedPreferences("EfaxSpaceKey",
                Context.MODE_PRIVATE);
        int counter = 0;
        String existingNumber = sharedPref.getString("EfaxeNumberKey", "");
        int existingCounter = sharedPref.getInt("EfaxCounterKey", 0);

        // Example: with 123 stored at 4, asking for 123 returns 4. Asking for 456 stores 456 with
        // 0 and returns 0, and null returns 0 and writes nothing.
        if (efaxNumber != null && efaxNumber.equals(existingNumber)) {
            counter = existingCounter;
        } else if (efaxNumber != null && !efaxNumber.equals(existingNumber)) {
            // a different number starts counting from zero
            setFaxCounter(context, efaxNumber, 0);
        }

        return counter;
    }
}
