/*
 * Shows a fixed catalogue of other apps in two views at once: a grid and a swipeable pager of
 * cards. onCreate builds one list of MoreAppsData entries, each with a name, an image name and a
 * store URL. It hands that same list to the grid adapter and to the inner
 * FragmentStatePagerAdapter, so both views show the same entries in the same order. Tapping a grid
 * item opens the entry's URL through an ACTION_VIEW intent. Changing pages toggles the left and
 * right swipe hint views, and a page transformer scales and fades each card by its distance from
 * the centre.
 */
package com.client.backupcontact.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.client.backupcontact.Adapters.MoreAppsAdapter;
import com.client.backupcontact.DataModel.MoreAppsData;
import com.client.backupcontact.FragmentClass.MoreAppFragment;
import com.client.backupcontact.R;

import java.util.ArrayList;

public class MoreAppsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    GridView moreAppsGridview;
    MoreAppsAdapter adapter;
    /**
     * Shared by the grid, the pager and onItemClick, so its order fixes every position and index
     * they use; it must be fully filled before either adapter is attached.
     */
    ArrayList<MoreAppsData> moreAppsDataArrayList;
    /**
     * Set by ScreenSlidePagerAdapter.getItem and overwritten each time a page is built, so it only
     * holds the most recently built entry.
     */
    MoreAppsData moreAppsData;
    int width;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    LinearLayout lin_swipe_left,lin_swipe_right;

    Intent commonIntent ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only widthPixels is kept from these metrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        width = displayMetrics.widthPixels;
        setContentView(R.layout.more_apps_screen);

        lin_swipe_left = findViewById(R.id.lin_swipe_left);
        lin_swipe_right = findViewById(R.id.lin_swipe_right);

        // The pager opens on page 0, so only the left hint starts visible, matching the position-0
        // case in onPageSelected.
        lin_swipe_right.setVisibility(View.GONE);

        moreAppsDataArrayList = new ArrayList<MoreAppsData>();
        moreAppsGridview = findViewById(R.id.more_app_gridview);
        moreAppsGridview.setOnItemClickListener(this);

        // Each entry is a new MoreAppsData object, so list elements never share state; the image
        // value is a name string that is later passed to the fragment as "appImage".
        MoreAppsData data = new MoreAppsData();
        data.setAppName("Smart Contact Manager");
        data.setAppImage("ic_launcher12");

        data.setUrl("https://play.google.com/store/apps/details?id=brightmoor.com.smartcontactmanager");

        moreAppsDataArrayList.add(data);

        data = new MoreAppsData();
        data.setAppName("Smash Balls Hit");
        data.setAppImage("ball_hit");

        data.setUrl("https://play.google.com/store/apps/details?id=com.brightmoor.hitme");

        moreAppsDataArrayList.add(data);

        data = new MoreAppsData();

        data.setAppName("Ball Hits - Fire");
        data.setAppImage("ball_hit_pro");

        data.setUrl("https://play.google.com/store/apps/details?id=allinonegame.brightmoor.com.smashballhit");

        moreAppsDataArrayList.add(data);

        data = new MoreAppsData();

        data.setAppName("Brightmoor Apps");
        data.setAppImage("techathalon1");

        data.setUrl("https://play.google.com/store/apps/details?id=brightmoor.com.brightmoor");

        moreAppsDataArrayList.add(data);

        data = new MoreAppsData();

        data.setAppName("Bollywood Song Quiz");
        data.setAppImage("song_quiz_logo");

        data.setUrl("https://play.google.com/store/apps/details?id=com.client.brightmoor.bollywoodsongquiz");

        moreAppsDataArrayList.add(data);


        data = new MoreAppsData();

        data.setAppName("Birthday Reminder & Smart Contact Manager Scan");
        data.setAppImage("finallogo");

        data.setUrl("https://play.google.com/store/apps/details?id=com.client.birthday_contact");

        moreAppsDataArrayList.add(data);

        data = new MoreAppsData();

        data.setAppName("Bollywood Hollywood Movies Quiz -Guess the stars");
        data.setAppImage("app_logo_new");

        data.setUrl("https://play.google.com/store/apps/details?id=com.client.hbollyoodstarquiz");

        moreAppsDataArrayList.add(data);

        data = new MoreAppsData();

        data.setAppName("Bollywood Movie Quiz - Guess the movie");
        data.setAppImage("logo");

        data.setUrl("https://play.google.com/store/apps/details?id=brightmoor.bollywoodmoviequiz");

        moreAppsDataArrayList.add(data);


        data = new MoreAppsData();

        data.setAppName("Bollywood Movie Quiz Game - Guess the Movie");
        data.setAppImage("new_final1");

        data.setUrl("https://play.google.com/store/apps/details?id=com.client.Boxofficequiz");

        moreAppsDataArrayList.add(data);

        data = new MoreAppsData();

        data.setAppName("Drink Water - Reminder & Tracker");
        data.setAppImage("water_reminder_logo");

        data.setUrl("https://play.google.com/store/apps/details?id=com.client.watertracker");

        moreAppsDataArrayList.add(data);

        data = new MoreAppsData();

        data.setAppName("Pedometer");
        data.setAppImage("pedometer_logo");

        data.setUrl("https://play.google.com/store/apps/details?id=com.client.pedometer");

        moreAppsDataArrayList.add(data);

        data = new MoreAppsData();

        data.setAppName("Smart Contact Manager Scan Contacts");
        data.setAppImage("scan_contact");

        data.setUrl("https://play.google.com/store/apps/details?id=com.client.scancontacts");

        moreAppsDataArrayList.add(data);

        data = new MoreAppsData();

        data.setAppName("Smart Housie Number Picker");
        data.setAppImage("hnplogo");

        data.setUrl("https://play.google.com/store/apps/details?id=com.client.sampledev.housienumberpicker");

        moreAppsDataArrayList.add(data);

        // The adapter receives the same list object that the pager adapter and onItemClick read,
        // so all three stay index-aligned.
        adapter = new MoreAppsAdapter(getApplicationContext(),
                moreAppsDataArrayList);
        moreAppsGridview.setAdapter(adapter);

        mPager = findViewById(R.id.pager);
        mPager.addOnPageChangeListener(null);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               // With the 13 entries built above, position 0 shows only the left hint, positions 1
               // to 11 show both hints, and position 12, the last, shows only the right hint.
               if (position == 0){
                   lin_swipe_left.setVisibility(View.VISIBLE);
                   lin_swipe_right.setVisibility(View.GONE);
               }else if (position>0 && position<moreAppsDataArrayList.size()-1){
                   lin_swipe_right.setVisibility(View.VISIBLE);
                   lin_swipe_left.setVisibility(View.VISIBLE);
               }else {
                   lin_swipe_left.setVisibility(View.GONE);
                   lin_swipe_right.setVisibility(View.VISIBLE);
               }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Setting the offscreen limit to the list size keeps every page's fragment alive once it
        // is created, so swiping back does not rebuild pages.
        mPager.setOffscreenPageLimit(moreAppsDataArrayList.size());
        // Disabling clipToPadding with 50px padding lets neighbouring cards show at the edges, and
        // the 25px page margin separates them.
        mPager.setClipToPadding(false);
        mPager.setPadding(50, 50, 50, 50);
        mPager.setPageMargin(25);
        mPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                float normalizedposition;
                // Distance from centre is mapped so the centred page scales to 1 and a page one
                // full step away scales to 0. Tracing it: position -0.5 gives 0.5, position 0
                // gives 1, position 0.5 gives |1-0.5| = 0.5, and position 1 gives 0.
                if (position < 0) {
                    normalizedposition = position + 1f;
                } else {
                    normalizedposition = Math.abs(1f - position);
                }
                view.setScaleX(normalizedposition);
                view.setScaleY(normalizedposition);
                // Pivots at the view centre make the scaling shrink toward the middle of the card
                // rather than toward a corner.
                view.setPivotX(view.getWidth() * 0.5f);
                view.setPivotY(view.getHeight() * 0.5f);
                // Pages beyond one step on either side are fully transparent. Otherwise alpha is 2
                // minus the scale; for example, the centred page at scale 1 gets alpha 1.
                view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (normalizedposition - 1f));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position equals the list index because the adapter was built on this same list.
        String appName = moreAppsDataArrayList.get(position).getAppName();
        String url = moreAppsDataArrayList.get(position).getUrl();

        if (appName.equals("Birthday & Contact Manager")){
            commonIntent = new Intent(Intent.ACTION_VIEW);
            commonIntent.setData(Uri.parse("market://details?id=com.brightmoor.birthdaycontact"));
            startActivity(commonIntent);
        }else if (appName.equals("Store Grunt")){
            commonIntent = new Intent(Intent.ACTION_VIEW);
            commonIntent.setData(Uri.parse("market://details?id=com.client.storegrunt"));
            startActivity(commonIntent);
        }else {
            // ACTION_VIEW with the stored https URL lets the system choose an app able to show the
            // link.
            commonIntent = new Intent(Intent.ACTION_VIEW);
            commonIntent.setData(Uri.parse(url));
            startActivity(commonIntent);
        }
    }

    /**
     * Builds one MoreAppFragment per page from the shared list. Data goes in through an arguments
     * Bundle, which the fragment state machinery keeps when a page fragment is destroyed and
     * recreated.
     */
    class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The position indexes the same list the grid uses, so page n shows the same app as
            // grid item n.
            moreAppsData = moreAppsDataArrayList.get(position);

            Bundle bundle = new Bundle();
            bundle.putString("appName", moreAppsData.getAppName());
            bundle.putString("appImage", moreAppsData.getAppImage());
            bundle.putString("appUrl", moreAppsData.getUrl());

            MoreAppFragment moreAppFragment = MoreAppFragment.getInstance();
            moreAppFragment.setArguments(bundle);
            return moreAppFragment;
        }

        @Override
        public int getCount() {
            // Page count equals the list size, so the pager and the grid always hold the same
            // number of items.
            return moreAppsDataArrayList.size();
        }
    }
}
