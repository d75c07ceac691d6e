/*
 * Shows a remote FAQ page in a WebView that is inflated from the privacy layout. A progress bar
 * stays visible until the WebView reports that the page has finished loading. Both onAttach
 * overloads store the host activity.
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

public class FAQFragment extends Fragment {
    ProgressBar progress;
    WebView wv_dialog;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting to Activity assumes the fragment is always hosted by an Activity; any other
        // Context type throws ClassCastException.
        mActivity= (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity= activity;
    }

    Activity mActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy, container, false);
        progress = view.findViewById(R.id.progress);
        // The progress bar is shown before loading starts so the user sees activity until
        // onPageFinished fires.
        progress.setVisibility(View.VISIBLE);
        wv_dialog = view.findViewById(R.id.wv_dialog);
        try {
            // The custom WebViewClient keeps link navigation inside this WebView and gives the
            // hook for hiding the progress bar.
            wv_dialog.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs once the page finishes loading, so the spinner disappears only after
                    // content is shown.
                    progress.setVisibility(View.GONE);

                }

            });
            wv_dialog.loadUrl("https://www.vendorco.example/cellphonemanager/api_home/faq");
            wv_dialog.canGoBack();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }
}
