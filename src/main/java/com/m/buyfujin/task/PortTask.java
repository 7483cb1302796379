/*
 * Runs work off the main thread as an AsyncTask and reports its string result to an HttpCallback
 * on the main thread. onPreExecute disables the optional useView and shows the optional loading
 * dialog; onPostExecute restores both and maps the result string to a callback outcome, while
 * onCancelled only restores useView. When the dialog's cancel listener is kept, dismissing the
 * dialog cancels the task, so onPostExecute and the callback are skipped. The static
 * executePostTask helpers build a task through the callback constructors and start it with the
 * given params.
 */
package com.m.buyfujin.task;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.m.buyfujin.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortTask extends AsyncTask<Object, Integer, String> {
    /**
     * Null unless a constructor was told to show the loading dialog; every later use checks for
     * null first.
     */
    private Dialog dialog = null;
    private Context context;
    /**
     * Starts true; when false, onPreExecute strips the dialog's cancel listener, so backing out of
     * the dialog only closes it and the task keeps running.
     */
    public boolean cancel = true;
    /**
     * Set by the caller before execute; it stays unclickable from onPreExecute until onPostExecute
     * or onCancelled, which blocks repeat taps while the task runs. The static helpers never set
     * it.
     */
    public View useView;
    protected HttpCallback httpCallback;

    public interface HttpCallback {
        /**
         * state arrives as the string "true" or "false", not a boolean; jsonStr is non-null only
         * on the "true" outcome.
         */
        void onComplate(String jsonStr, String state, String errDesc);
    }

    /**
     * No dialog, and cancel is forced to false; the callback is the only channel for the result.
     */
    public PortTask(Context context, HttpCallback httpCallback) {
        super();
        this.context = context;
        this.cancel = false;
        this.httpCallback = httpCallback;
        this.dialog = null;
    }

    /**
     * Leaves httpCallback null, so onPostExecute reports nothing; cancel keeps its default true,
     * so the listener survives onPreExecute and dismissing the dialog cancels the task.
     */
    public PortTask(Context context, boolean isShowDialog) {
        super();
        this.context = context;
        if (isShowDialog) {
            this.dialog = new Dialog(context, R.style.HttpWaitingDialog);
            dialog.setContentView(R.layout.dialog_load);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    PortTask.this.cancel(true);
                }
            });
        }
    }

    /**
     * @param isShowDialog 是否显示进度条
     * @param isCanCancel  任务可否被取消
     */
    public PortTask(Context context, boolean isShowDialog, boolean isCanCancel, HttpCallback callback) {
        super();
        this.context = context;
        // With isCanCancel false no listener is attached below, and onPreExecute would clear one
        // anyway.
        this.cancel = isCanCancel;
        this.httpCallback = callback;
        if (isShowDialog) {
            this.dialog = new Dialog(context, R.style.HttpWaitingDialog);
            dialog.setContentView(R.layout.dialog_load);
            if (isCanCancel)
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PortTask.this.cancel(true);
                    }
                });
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.useView != null)
            this.useView.setClickable(false);
        if (this.dialog != null) {
            if (!cancel)
                dialog.setOnCancelListener(null);
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (this.useView != null)
            this.useView.setClickable(true);
        // Closing is guarded so a failure while dismissing is only printed and the callback below
        // still runs.
        if (this.dialog != null)
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Checked before the emptiness test, so the exact text no_network gets the no-network
        // message rather than the generic service error.
        if ("no_network".equals(result)) {
            if (this.httpCallback != null)
                this.httpCallback.onComplate(null, "false", "无网络");
        } else {
            // An empty result, or the literal text null in any letter case, counts as a failed
            // call: the callback gets null plus the service-error message.
            if (!TextUtils.isEmpty(result) && !"null".equalsIgnoreCase(result)) {
                if (this.httpCallback != null)
                    this.httpCallback.onComplate(result, "true", "成功");
            } else {
                if (this.httpCallback != null)
                    this.httpCallback.onComplate(null, "false", "系统服务异常!");
            }
        }
        System.out.println("HttpResponse: " + result);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task skips onPostExecute, so useView is made clickable again here.
        if (this.useView != null)
            this.useView.setClickable(true);
    }

    @Override
    protected String doInBackground(Object... arg0) {
        return "";
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void executePostTask(Context context, HttpCallback callback, T... params) {
        // Any exception while building or starting the task is printed and swallowed, so the
        // callback then never fires.
        try {
            // On API 11+ each call gets its own three-thread pool, so tasks don't queue behind one
            // another on the serial default executor. The pool is shut down once the task is
            // handed to it, so its thread ends with the task.
            if (Build.VERSION.SDK_INT >= 11) {
                ExecutorService pool = Executors.newFixedThreadPool(3);
                new PortTask(context, callback).executeOnExecutor(pool, params);
                pool.shutdown();
            } else
                new PortTask(context, callback).execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void executePostTask(Context context, boolean isShowDialog, boolean isCanCancel,
                                           HttpCallback callback, T... params) {
        // Same pooling as the overload above, but the dialog and cancel flags go to the
        // four-argument constructor; below API 11 the task runs on the default executor.
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                ExecutorService pool = Executors.newFixedThreadPool(3);
                new PortTask(context, isShowDialog, isCanCancel, callback).executeOnExecutor(pool, params);
                pool.shutdown();
            } else
                new PortTask(context, isShowDialog, isCanCancel, callback).execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
