/*
 * Runs subclass work through AsyncTask and catches any exception thrown by backgroundWork on the
 * worker thread, keeping it in a field instead of letting it escape. When the task ends,
 * onPostExecute on the UI thread reads that field and calls either postExecuteWork with the result
 * or onError. onError may show a toast and always logs the stack trace. Subclasses supply the
 * three work steps and the failure toast settings.
 */
package pl.mivelio.evderex.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Arrays;

import pl.evderex.player.log.LogHelper;

public abstract class SecureAsyncTask<ParamsType, ProgressType, ResultType> extends AsyncTask<ParamsType, ProgressType, ResultType>
{
	/**
	 * Written only by doInBackground when backgroundWork throws, and read in onPostExecute once
	 * the background step has finished.
	 */
	private Exception exception = null;
	
	protected Context context = null;

	public abstract int getFailureMessageId();

	public abstract boolean showFailureToast();

	public SecureAsyncTask(Context context)
	{
		super();
		this.context = context;
	}

	public abstract void preExecuteWork();

	public abstract ResultType backgroundWork(ParamsType... params) throws Exception;

	public abstract void postExecuteWork(ResultType result);

	@Override
	protected void onPreExecute()
	{
		preExecuteWork();
	}

	@Override
	protected ResultType doInBackground(ParamsType... params)
	{
		ResultType result = null;
		try
		{
			result = backgroundWork(params);
		}
		catch (Exception e)
		{
            // On failure the result stays null, but the stored exception makes onPostExecute take
            // the error path instead of passing that null on.
            exception = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResultType result)
	{
		if(exception != null) {
			onError(exception);
		}
		else {
			postExecuteWork(result);
		}
	}

	public void onError(Exception e) {
		if (showFailureToast())
		{
			// The id is passed as a string resource id, so getFailureMessageId must return a valid
			// string resource.
			Toast.makeText(context, getFailureMessageId(), Toast.LENGTH_SHORT).show();
		}
		LogHelper.errorLog(getClass(), e.toString() + " stacktrace: " + Arrays.toString(e.getStackTrace()));
	}
}
