/*
 * Performs one POST request per instance and hands the response to a Fragment that implements
 * ResponseTrigger. The argument constructor stores the url, parameters, activity and loader
 * settings, checks connectivity through the target fragment's activity, and either runs
 * GetResponse or shows a "No Internet Connection" toast on the UI thread. GetResponse optionally
 * shows a non-cancelable ProgressDialog, fills the shared response field on a worker thread, then
 * dismisses the dialog and casts the target fragment to ResponseTrigger to deliver url and
 * response. The onAttach overrides replace the stored activity when this fragment itself is
 * attached.
 */
package com.client.backupcontact.HelperClass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;

public class HttpHelperFragment extends Fragment {

    /**
     * Written by doInBackground and read in onPostExecute; AsyncTask orders those two steps, so
     * the value is complete when it is delivered.
     */
    String response = "";
    String progress_msg;
    Activity activity;
    private WebAPIRequest webApiRequest = new WebAPIRequest();
    HashMap<String, String> mapParameters = new HashMap<String, String>();
    String url = "";
    /**
     * When false, onPreExecute skips the dialog, though onPostExecute still dismisses one if it is
     * showing.
     */
    boolean showLoader = true;
    ProgressBar progressBar;

    ProgressDialog progressDialog;
    Fragment fragment;

    public HttpHelperFragment() {
    }

    /**
     * With a null target fragment the constructor stores its arguments and does nothing else: no
     * request and no toast.
     */
    public HttpHelperFragment(String url, Fragment fragment, HashMap<String, String> mapParameters,
                              Activity activity, boolean showLoader, String progress_msg) {
        this.fragment = fragment;
        this.mapParameters = mapParameters;
        this.url = url;
        this.activity = activity;
        this.showLoader = showLoader;
        progressDialog = new ProgressDialog(activity);
        this.progress_msg = progress_msg;

        if (fragment != null) {
            if (isConnected(fragment)) {
                new GetResponse().execute(url);
            } else {
                if (activity != null && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The activity must be non-null here, because the toast is posted through its
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HttpHelperFragment.this.activity, "No Internet Connection", Toast.LENGTH_LONG).show();


                    }
                });


            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity; any other Context type throws ClassCastException here.
        this.activity = (Activity) context;

    }

    /**
     * Implemented by the target fragment to receive the requesting url and the raw response
     * string.
     */
    public interface ResponseTrigger {
        void SetBackApiResponse(String request_url, String response);
    }

    /**
     * A null fragment counts as connected; otherwise the fragment must be attached so that
     * getActivity() returns a context for the connectivity lookup.
     */
    public boolean isConnected(Fragment fragment) {
        boolean isAvl = true;
        if (fragment != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) fragment.
                    getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
                isAvl = false;
            }
        }
        return isAvl;
    }

    private class GetResponse extends AsyncTask<String, Integer, Long> {


        @Override
        protected void onPreExecute() {
            if (progressDialog != null && showLoader) {
                progressDialog.setMessage(progress_msg);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Long doInBackground(String... params) {
            // The target fragment's activity is passed as the context, not the activity stored in
            // this helper.
            response = webApiRequest.performPostCall(url, mapParameters, fragment.getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // If the target fragment does not implement ResponseTrigger, the cast throws, the
            // stack trace is printed and the response is dropped.
            try {
                ((ResponseTrigger) fragment).SetBackApiResponse(url, response);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


}
