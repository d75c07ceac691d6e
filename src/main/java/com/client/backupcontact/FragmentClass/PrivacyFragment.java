/*
 * Builds a settings screen from two expandable lists, each filled by its own PrepareListDataDrawer
 * instance through a PrivacyExpandableListAdapter variant. Group clicks on the first list start
 * outside actions chosen by position: a mail chooser, a view of a link, and a plain-text share.
 * Group clicks on the second list swap the fragment in content_frame for the policy or FAQ page,
 * and toggle frame_history and the clicked list. Both listeners return false, so each list still
 * runs its own group expand or collapse on a click.
 */
package com.client.backupcontact.FragmentClass;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.client.backupcontact.Adapters.PrivacyExpandableListAdapter;
import com.client.backupcontact.Adapters.PrivacyExpandableListAdapter1;
import com.client.backupcontact.HelperClass.Constants;
import com.client.backupcontact.MenuData.PrepareListDataDrawer;
import com.client.backupcontact.R;

import java.util.ArrayList;

public class PrivacyFragment extends Fragment {


    View v;
    /**
     * The first list holds the action groups and the second holds the page groups.
     */
    ExpandableListView my_expandableListView, my_expandableListView1;


    PrivacyExpandableListAdapter privacylist;
    PrivacyExpandableListAdapter1 privacylist1;
    PrepareListDataDrawer prepareListDataDrawer, prepareListDataDrawer1;
    private ArrayList menu3;
    private ArrayList menu4;
    FrameLayout frame;
    /**
     * Shared by the action cases, and reassigned on each click before it is started.
     */
    Intent commonIntent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.layout_setting, container, false);

        my_expandableListView = v.findViewById(R.id.exp_listview);
        my_expandableListView1 = v.findViewById(R.id.exp_listview1);

        prepareListDataDrawer = new PrepareListDataDrawer();
        // Each drawer object prepares one data set, and the matching getter reads it back from the
        // same instance below.
        prepareListDataDrawer.prepare_data3();

        prepareListDataDrawer1 = new PrepareListDataDrawer();
        prepareListDataDrawer1.prepare_data4();

        frame = v.findViewById(R.id.frame_history);

        menu3 = prepareListDataDrawer.get_menu3();

        menu4 = prepareListDataDrawer1.get_menu4();



        // The adapter constructor can throw NameNotFoundException; the trace is printed and
        // privacylist stays null, so setAdapter then receives null.
        try {
            privacylist = new PrivacyExpandableListAdapter(getContext(), menu3);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        my_expandableListView.setAdapter(privacylist);

        try {
            privacylist1 = new PrivacyExpandableListAdapter1(getContext(), menu4);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        my_expandableListView1.setAdapter(privacylist1);


        my_expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Positions 0, 1 and 2 map to mail, open link and share; any other group position
                // does nothing here.
                switch (groupPosition) {
                    case 0:


                        commonIntent = new Intent(
                                Intent.ACTION_VIEW);
                        commonIntent.setType("plain/text");
                        commonIntent
                                .putExtra(
                                        Intent.EXTRA_SUBJECT,
                                        "We are specialized into Web Development and Mobile development (iOS & android). Download "
                                                + Constants.smartLink1);
                        // Intent.setData clears a type set earlier, so the plain/text type above
                        // is dropped and the intent resolves by its mailto scheme.
                        commonIntent
                                .setData(Uri.parse("mailto:info@studio.example"));
                        // Wrapping the intent in a chooser shows the app picker, titled for
                        // feedback, on each click.
                        startActivity(Intent.createChooser(
                                commonIntent,
                                "Give Your Feedback"));


                        // mail me

                        break;

                    case 1:

                        // Opens Constants.smartLink in whatever app handles that URI.
                        commonIntent = new Intent(Intent.ACTION_VIEW);
                        commonIntent.setData(Uri.parse(Constants.smartLink));
                        startActivity(commonIntent);
                        // rate us
                        break;

                    case 2:
                        // ACTION_SEND carries the message as EXTRA_TEXT typed text/plain, so any
                        // app that accepts shared text can receive it.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: " + Constants.smartLink1);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);


                        break;

                }
                // Returning false leaves the click unconsumed, so the group still expands or
                // collapses as usual.
                return false;
            }
        });
        my_expandableListView1.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {


                switch (groupPosition) {

                    case 0:
                        // Case 0 hides frame_history and keeps this list shown, while case 1 does
                        // the reverse before loading its page.
                        frame.setVisibility(View.GONE);
                        parent.setVisibility(View.VISIBLE);
                        // commitAllowingStateLoss lets the replace go through even after the host
                        // has saved its state, at the cost that the change can be lost if that
                        // state is restored.
                        getFragmentManager().
                                beginTransaction().
                                replace(R.id.content_frame, new PrivacyPolicyFragment()).
                                commitAllowingStateLoss();
                        break;

                    case 1:

                        frame.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new FAQFragment())
                                .commitAllowingStateLoss();

                        break;

                }

                return false;
            }
        });

        return v;
    }
}
