/*
 * Handler that switches PDFEditingActivity's content view by message code: 999 swaps the editor
 * for the not-found layout, and 888 shows the outline list.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class EditingStatusHandler extends Handler {

    final PDFEditingActivity activity;

    EditingStatusHandler(PDFEditingActivity editingActivity) {
        activity = editingActivity;
    }

    @Override
    public void handleMessage(Message msg)

    {

        switch (msg.what) {

            // Both visibilities are changed before the root layout becomes the content view.
            case 999:

                activity.editorContainer.setVisibility(View.GONE);
                activity.noFoundLayout.setVisibility(View.VISIBLE);

                activity.setContentView(activity.rootLayout);

                break;

            case 888:

                activity.setContentView(activity.outlineList);

                break;

            default:
                break;

        }

        super.handleMessage(msg);

    }

}
