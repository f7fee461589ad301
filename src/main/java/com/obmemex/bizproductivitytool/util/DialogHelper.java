/*
 * Builds and immediately shows one-button alerts whose texts come from string resources. The two
 * no-memory variants share the same title and message, are cancelable, and differ only in the
 * listener class, and each of those listeners just dismisses. The file-not-found alert instead
 * finishes the given activity when OK is pressed.
 */
package com.obmemex.bizproductivitytool.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.obmemex.bizproductivitytool.R;

public class DialogHelper
{
    /**
     * The context must be able to show a window, normally an Activity, because show() runs at
     * once.
     */
    public static void showNoInternalMemoryDialog(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.no_internal_memory_dialog_title));
        builder.setMessage(context.getResources().getString(R.string.no_internal_memory_dialog_msg));
        builder.setCancelable(true);
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_note_OK), new NoInternalMemoryListener());
        builder.show();
    }

    /**
     * Cancelable is left at the builder default, which is true, so Back closes the alert without
     * finishing the activity. Only the OK button goes through FinishActivityListener.
     */
    public static void showFileNotFoundDialog(Context context, Activity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.browsing_import_file_not_exit_dialog_title));
        builder.setMessage(context.getResources().getString(R.string.browsing_import_file_not_exit_dialog_msg));
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_note_OK), new FinishActivityListener(activity));
        builder.show();
    }

    public static void showNoInternalMemoryAlert(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.no_internal_memory_dialog_title));
        builder.setMessage(context.getResources().getString(R.string.no_internal_memory_dialog_msg));
        builder.setCancelable(true);
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_note_OK), new NoInternalMemoryAlertListener());
        builder.show();
    }
}
