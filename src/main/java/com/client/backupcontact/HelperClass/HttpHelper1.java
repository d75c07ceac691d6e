/*
 * Runs one POST request per instance on a background AsyncTask and hands the body back to the
 * calling HelperActivity through setBackApiResponse1. The constructor starts the work at once: it
 * checks connectivity, then either executes JSONParse or, when offline, schedules a "No Internet
 * Connection" toast for one second later. JSONParse shows a ProgressDialog before the call, runs
 * WebAPIRequest.performPostCall off the UI thread, then dismisses the dialog and reports the url
 * with the result. Every UI step first checks that the activity exists and is not finishing.
 */
package com.client.backupcontact.HelperClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import java.util.HashMap;

public class HttpHelper1 {
    private String url;
    private HashMap<String, String> map;
    private HelperActivity activity_Main;
    private ProgressDialog dialog = null;
    private String loadingMessage;
    WebAPIRequest webApiRequest;
    ConnectivityManager connectivityManager;
    NetworkInfo networkInfo;

    public HttpHelper1() {

    }

    /**
     * Must be called on a thread with a Looper, since both AsyncTask.execute and the Handler used
     * below need one; constructing the object is what sends the request.
     */
    public HttpHelper1(String url, HashMap<String, String> map, HelperActivity activity_main, String loadingMessage) {
        this.url = url;
        this.map = map;
        this.activity_Main = activity_main;
        dialog = new ProgressDialog(activity_Main);
        this.loadingMessage = loadingMessage;
        if (isConnected(activity_Main)) {
            new JSONParse().execute();
        } else {
            // The offline branch delivers no callback to the activity; it only shows the toast
            // after a 1000 ms delay and dismisses the dialog if it is showing.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity_Main.getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    if (dialog != null && dialog.isShowing() &&
                            activity_Main != null && !activity_Main.isFinishing()) {

                        dialog.dismiss();
                    }
                    return;
                }
            }, 1000);
        }
    }

    /**
     * A null activity is treated as connected; otherwise the device must report an active network
     * that is both available and connected.
     */
    private boolean isConnected(HelperActivity activity) {
        boolean isAvl = true;
        if (activity != null) {
            connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
                isAvl = false;
            }
        }
        return isAvl;
    }

    private class JSONParse extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog != null) {
                dialog.setMessage(loadingMessage);
                // Dismissing any visible dialog before show() keeps a single dialog on screen if
                // onPreExecute is reached while it is already showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Requests to the previous-backup endpoint run without a dialog; the check is
                // plain string equality against the constant.
                if (!url.equals(Constants.PREVIOUS_BACKUP_URL) && activity_Main != null && !activity_Main.isFinishing()) {
                    dialog.show();
                }
            }
        }

        @Override
        protected String doInBackground(Void... args) {
            webApiRequest = new WebAPIRequest();
            // Runs on the AsyncTask worker thread, so the result reaches the UI only through
            // onPostExecute.
            return webApiRequest.performPostCall(url, map, activity_Main);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing() && activity_Main != null && !activity_Main.isFinishing()) {
                dialog.dismiss();
            }
            // Either branch calls back with the same url; an empty body is passed on as "", and
            // nothing is delivered when the activity is null or finishing.
            if (!result.equals("") && activity_Main != null && !activity_Main.isFinishing()) {
                activity_Main.setBackApiResponse1(url, result);
            } else if (activity_Main != null && !activity_Main.isFinishing()) {
                activity_Main.setBackApiResponse1(url, "");
            }
        }
    }

}
