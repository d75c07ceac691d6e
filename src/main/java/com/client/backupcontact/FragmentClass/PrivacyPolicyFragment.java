/*
 * Shows a fixed web page in a WebView, with a progress bar visible from view creation until the
 * page's onPageFinished callback hides it.
 */
package com.client.backupcontact.FragmentClass;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.client.backupcontact.R;

public class PrivacyPolicyFragment extends Fragment {

    PrivacyPolicyFragment fragment;
    Activity mActivity;
    WebView wv_dialog;
    ProgressBar progress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; both attach overloads store the
        // same host in mActivity.
        mActivity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.privacy, container, false);

        progress = view.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        wv_dialog = view.findViewById(R.id.wv_dialog);
        // Setting a WebViewClient keeps link navigation inside this WebView, and hiding the bar on
        // each finish callback is harmless if it fires more than once.
        wv_dialog.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progress.setVisibility(View.GONE);
            }
        });
        wv_dialog.loadUrl("https://www.studio.example/cellphonemanager/api_home/faq");

        return view;
    }


}
