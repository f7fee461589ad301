package com.obmemex.bizproductivitytool.cloudlogin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;

/**
 * Runs the initial cloud scan sync for accountName in the background, then closes the dialog and
 * shows a completion toast if the sync did not fail.
 */
public class InitAccountTask extends AsyncTask {

    private Context context = null;
    private ProgressDialog progressDialog;
    private String accountName;
    public InitAccountTask(Context context,ProgressDialog progressDialog,String accountName) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.accountName = accountName;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Logger.logWarningWithTag("BizProductivityTools","initilize cloud accoount task start");
        // Any exception is logged and returned, so onPostExecute shows the completion
        // toast only when the sync succeeded.
        try {
            CloudUtil.syncCloudScan(accountName, context, false, true);
        }catch (Exception e){
            Logger.logInfo("initilize cloud accoount error msg :　" + e.getMessage());
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // progressDialog may be null or no longer showing.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // add the complete message
        if (o == null) {
            Toast.makeText(context,context.getString(R.string.init_default_account_complete),Toast.LENGTH_SHORT).show();
        }
    }
}
