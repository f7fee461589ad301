/*
 * Moves from the splash screen to TopActivity. The intent carries a "result" bundle with start set
 * to 1, and finishing the splash afterwards removes it from the back stack.
 */
package com.obmemex.bizproductivitytool;

import android.content.Intent;
import android.os.Bundle;

class StartTopActivityRunnable implements Runnable
{

	StartTopActivityRunnable(SplashScreenActivity splashActivity)
	{
		this.splashActivity = splashActivity;
	}

	@Override
	public void run()
	{
		Intent intent = new Intent(splashActivity, com.obmemex.bizproductivitytool.TopActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("start", 1);
		intent.putExtra("result", bundle);
		splashActivity.startActivity(intent);
		splashActivity.finish();
	}

	final SplashScreenActivity splashActivity;

}
