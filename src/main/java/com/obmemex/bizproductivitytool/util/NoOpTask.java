/*
 * Background task that does no work. doInBackground returns null and handleResult ignores it, so
 * running it performs only whatever the base class does around these hooks.
 */
package com.obmemex.bizproductivitytool.util;

import android.content.Context;

import com.alrarex.bbiservice.util.BackgroundTask;

public class NoOpTask extends BackgroundTask
{

    public NoOpTask(Context context)
    {
        super(context);
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return null;
    }

    @Override
    protected void handleResult(Object result)
    {
    }
}
