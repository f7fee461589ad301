/*
 * Pauses one download off the main thread: runInBackground hands the Long[] to pauseInBackground,
 * which stops and unmaps the first id through pauseDownload, prints any IOException and returns
 * null.
 */
package com.alrarex.dropbox.service;

import com.alrarex.dropbox.database.BackgroundTask;

import java.io.IOException;

class PauseTask extends BackgroundTask
{
	final BackgroundDownloadService service;
	
	PauseTask(BackgroundDownloadService service)
	{
		this.service = service;
	}

	protected Long pauseInBackground(Long[] params)
	{
		long id = params[0].longValue();
		try{
			service.pauseDownload(id);
		} catch (IOException e)
	    {
	      e.printStackTrace();
	    }
		return null;
	}

	@Override
	protected Object runInBackground(Object... params)
	{
		// The cast needs the caller to pass a Long[], as DownloadReceiver does.
		return pauseInBackground((Long[])params);
	}

}
