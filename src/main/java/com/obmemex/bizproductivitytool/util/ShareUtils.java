package com.obmemex.bizproductivitytool.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.R;

import java.io.File;

public class ShareUtils
{

    public static void shareImage(String path, Context context)
    {
        Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
        shareImageIntent.setType("image/*");
        // The flag is set on the inner send intent, which createChooser then wraps.
        shareImageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        Logger.logDebugWithTag("BizProductivityTools", "image path:" + path);
        if (StorageUtil.fileExists(path))
        {
            shareImageIntent
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            // The context must be able to start activities. From a non-Activity context this call
            // needs FLAG_ACTIVITY_NEW_TASK, which is not set here.
            context.startActivity(Intent.createChooser(shareImageIntent, context
                    .getResources().getString(R.string.share_file)));
        }
        else
        {
            Logger.logDebugWithTag("BizProductivityTools", "File is lost.");
        }
    }

    public static void sharePdf(String path, Context context)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("application/pdf");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // No existence check is made here, unlike the image and video paths.
        sendIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(sendIntent, context
                .getResources().getString(R.string.share_file)));
    }

    public static void shareVideo(String path, Context context)
    {
        Intent videoIntent = new Intent(Intent.ACTION_SEND);
        videoIntent.setType("video/*");
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Logger.logDebugWithTag("BizProductivityTools", "snap path:" + path);
        if (StorageUtil.fileExists(path))
        {
            videoIntent
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            context.startActivity(Intent.createChooser(videoIntent, context
                    .getResources().getString(R.string.share_file)));
        }
        else
        {
            // The toast text is a fixed English string, not a string resource.
            Toast.makeText(context, "File is lost.", Toast.LENGTH_SHORT).show();
        }
    }

}
