/*
 * OK handler of the no-account dialog. After dismissing it, it opens SettingsFragmentActivity with
 * the account management layout id under "fragment_id". The row's upload is not restarted here.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.settings.SettingsFragmentActivity;

class OpenAccountSettingsListener implements
        android.content.DialogInterface.OnClickListener {
    final CloudFileAdapter adapter;

    OpenAccountSettingsListener(CloudFileAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent i = new Intent(adapter.context, SettingsFragmentActivity.class);
        i.putExtra("fragment_id",
                R.layout.fragment_setting_account_manage);
        adapter.context.startActivity(i);
    }
}
