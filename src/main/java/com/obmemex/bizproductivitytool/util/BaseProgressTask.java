/*
 * Runs a background task with a modal progress dialog that shows the login-processing text while
 * it works. onPreExecute opens the dialog after the superclass step, and onPostExecute cancels it
 * after the superclass has handled the result. Subclasses inherit both hooks and the public
 * progressDialog field.
 */
package com.obmemex.bizproductivitytool.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.alrarex.bbiservice.util.BackgroundTask;
import com.obmemex.bizproductivitytool.R;

public abstract class BaseProgressTask extends BackgroundTask
{
    public ProgressDialog progressDialog;

    public BaseProgressTask(Context context)
    {
        super(context);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        try
        {
            // Any exception while showing is swallowed, which leaves progressDialog null.
            progressDialog = ProgressDialog.show(context, "",
                    context.getResources().getText(R.string.progress_login_processing));
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        try
        {
            // If showing failed earlier, this call throws and is swallowed, so finishing the task
            // never depends on the dialog.
            progressDialog.cancel();
        }
        catch (Exception e)
        {

        }
    }
}
