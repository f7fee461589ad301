package com.obmemex.bizproductivitytool.pdf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ResultStatusHandler extends Handler {

    final PDFEditingActivity activity;

    ResultStatusHandler(PDFEditingActivity editingActivity) {
        activity = editingActivity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        Bundle bundle = msg.getData();
        String status = bundle.getString("value");

        // Any value other than "true", including a missing one, shows the cloud-full dialog.
        // Success saves the document and clears receiverRegistered.
        if (status == null || !status.equals("true")) {
            activity.showCloudFullSaveDialog();
        } else {
            activity.saveDocument(false);

            activity.receiverRegistered = false;

        }

    }

}
