/*
 * Shows a single promoted app card. It reads the app name, drawable name and store URL from its
 * arguments, resolves the drawable by name and sets the icon and title. The install button opens
 * the store URL, and a toast appears when no app can handle it.
 */
package com.client.backupcontact.FragmentClass;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.client.backupcontact.R;

public class MoreAppFragment extends Fragment {
    /**
     * Holds only the most recently created instance; getInstance overwrites it on each call.
     */
    public static MoreAppFragment moreAppFragment;
    Activity activity;
    String appName1 = "", appImage1 = "", appUrl1 = "";
    TextView appName;
    ImageView appImage;
    Button installNow;
    LinearLayout item_layout;
    int resourceId;

    public static MoreAppFragment getInstance() {
        moreAppFragment = new MoreAppFragment();
        return moreAppFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes an Activity host; any other Context throws ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_app, container, false);
        appImage = view.findViewById(R.id.icon);
        appName = view.findViewById(R.id.name);
        item_layout = view.findViewById(R.id.item_layout);

        // Without arguments the three fields keep "", so no drawable is found and the title is
        // empty.
        if(getArguments()!=null){
            appName1 = getArguments().getString("appName");
            appImage1 = getArguments().getString("appImage");
            appUrl1 = getArguments().getString("appUrl");
        }

        // getIdentifier looks up the drawable by its name string and returns 0 when no drawable
        // has that name.
        resourceId = this.activity.getResources().getIdentifier(appImage1, "drawable", this.activity.getPackageName());
        appImage.setImageResource(resourceId);
        // Selecting the TextView lets a marquee-styled title scroll.
        appName.setSelected(true);
        appName.setText(appName1);

        resourceId = activity.getResources().getIdentifier(appImage1, "drawable", activity.getPackageName());
        appImage.setImageResource(resourceId);
        appName.setSelected(true);
        appName.setText(appName1);

        installNow = view.findViewById(R.id.install);
        installNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the URL, which leads to the toast below.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(appUrl1)));
                } catch (ActivityNotFoundException anf) {
                    Toast.makeText(activity, "No app can open this link", Toast.LENGTH_SHORT).show();

                }
            }
        });
        return view;
    }


}
