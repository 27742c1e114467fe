package pl.evderex.player.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.util.Arrays;

import pl.evderex.player.log.LogHelper;

/***
 * Async task that catches exceptions thrown by the background work and passes them to onError
 *
 * @param <ParamsType>
 *            input parameters
 * @param <ProgressType>
 *            progress data
 * @param <ResultType>
 *            output result
 *
 *            USAGE:
 * @code SomeClass task = new SomeClass() { // override required methods }; task.secureExecute(
 *       someParamsOfParamsType); task.secureExecute(); etc...
 */
public abstract class SecureAsyncTask<ParamsType, ProgressType, ResultType> extends
    AsyncTask<ParamsType, ProgressType, ResultType> {

  /**
   * Set on the worker thread by doInBackground and read on the UI thread in onPostExecute; when
   * set, the result passed on is null.
   */
  private Exception exception = null;
  protected Context context = null;

  public SecureAsyncTask(Context context) {
    this.context = context;
  }

  @SuppressLint("NewApi")
  protected void onPreExecute() {
    preExecuteWork();
  }

  /**
   * Any exception from backgroundWork is stored rather than thrown, so the task never crashes the
   * worker and the failure is reported on the UI thread.
   */
  protected ResultType doInBackground(ParamsType... params) {
    ResultType result = null;

    try {
      result = backgroundWork(params);
    } catch (Exception e) {
      exception = e;
    }
    return result;
  }

  /**
   * Exactly one of onError or postExecuteWork runs per execution, decided by whether
   * backgroundWork threw.
   */
  protected void onPostExecute(ResultType result) {
    if (exception != null)
      onError(exception);
    // no errors, hand the result over
    else
      postExecuteWork(result);
  }

  @SuppressLint("NewApi")
  public void secureExecute(ParamsType... params) {
    // Above API 11 the task runs on the shared thread pool so several tasks run in parallel
    // instead of queuing one after another.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
      executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    } else {
      super.execute(params);
    }
  }

  // override to customize error handling
  public void onError(Exception exception) {
    // The context given to the constructor is used for the toast, so it must still be able to show
    // UI when the task finishes.
    if (showFailureToast())
      Toast.makeText(context, getFailureMessageId(), Toast.LENGTH_SHORT).show();
    LogHelper.errorLog(getClass(), exception.toString() + " stacktrace: " + Arrays.toString(exception.getStackTrace()));
  }

  public abstract void preExecuteWork();

  public abstract ResultType backgroundWork(ParamsType... params) throws Exception;

  public abstract void postExecuteWork(ResultType result);

  // string resource id of the failure toast message
  public abstract int getFailureMessageId();

  // override to determine failure toast should be shown or not
  public abstract boolean showFailureToast();

}
