package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.util.Logger;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final IDDeFaxListActivity activity;
    private final int position;

    DownloadClickListener(IDDeFaxListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.logWarningWithTag("pdf", "->download from cloud");

        // An AsyncTask can execute only once, so each click builds a new task. The position is the
        // one captured when the dialog was built.
        EfaxEntryDownloadTask task2 = new EfaxEntryDownloadTask(this.activity);

        task2.execute(this.activity.efaxType, this.position);
    }
}
