/*
 * Promotes a fixed list of five apps in two views: a grid and a ViewPager of MoreAppFragment
 * cards. Both read the same list. A grid tap opens the app's Play Store page, and each pager card
 * gets the store URL in its arguments. A page-change listener shows or hides the left and right
 * swipe hints according to the selected position.
 */
package com.client.backupcontact.FragmentClass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.client.backupcontact.Adapters.MoreAppsAdapter;
import com.client.backupcontact.DataModel.MoreAppsData;
import com.client.backupcontact.R;

import java.util.ArrayList;

public class MainMoreAppFragment extends Fragment implements AdapterView.OnItemClickListener {
    View v;
    MoreAppsAdapter adapter;
    GridView moreAppsGridview;
    Intent commonIntent;
    MoreAppsData moreAppsData;
    ArrayList<MoreAppsData> moreAppsDataArrayList;
    int width;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    LinearLayout lin_swipe_left, lin_swipe_right;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        v = inflater.inflate(R.layout.mainmoreapp_fragment, container, false);
        width = displayMetrics.widthPixels;
        lin_swipe_left = v.findViewById(R.id.lin_swipe_left);
        lin_swipe_right = v.findViewById(R.id.lin_swipe_right);
        // The pager starts on page 0, so only the left hint shows at first, matching the first
        // branch of onPageSelected.
        lin_swipe_right.setVisibility(View.GONE);
        moreAppsDataArrayList = new ArrayList<>();
        moreAppsGridview = v.findViewById(R.id.more_app_gridview);
        moreAppsGridview.setOnItemClickListener(this);

        MoreAppsData appOne;
        appOne = new MoreAppsData();
        appOne.setAppName("Smart Contact Manager");
        appOne.setAppImage("ic_launcher12");
        // The URL field holds only a package id; the grid click and the pager adapter both add the
        // Play Store details prefix.
        appOne.setUrl("vendorco.example.smartcontactmanager");
        moreAppsDataArrayList.add(appOne);

        MoreAppsData appSecond = new MoreAppsData();
        appSecond.setAppName("Smash Balls Hit");
        appSecond.setAppImage("ball_hit");
        appSecond.setUrl("com.vendorco.hitme");
        moreAppsDataArrayList.add(appSecond);

        MoreAppsData appThird = new MoreAppsData();
        appThird.setAppName("Ball Hits - Fire");
        appThird.setAppImage("ball_hit_pro");
        appThird.setUrl("allinonegame.vendorco.example.smashballhit");
        moreAppsDataArrayList.add(appThird);

        MoreAppsData appFour = new MoreAppsData();
        appFour.setAppName("Vendorco Apps");
        appFour.setAppImage("techathalon1");
        appFour.setUrl("vendorco.example.vendorco");
        moreAppsDataArrayList.add(appFour);

        MoreAppsData appFive = new MoreAppsData();
        appFive.setAppName("Bollywood Song Quiz");
        appFive.setAppImage("song_quiz_logo");
        appFive.setUrl("com.client.vendorco.bollywoodsongquiz");
        moreAppsDataArrayList.add(appFive);

        adapter = new MoreAppsAdapter(getActivity(), moreAppsDataArrayList);

        moreAppsGridview.setAdapter(adapter);

        mPager = v.findViewById(R.id.pager);
        mPager.addOnPageChangeListener(null);
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The first page shows only the left hint, middle pages show both hints, and the
                // last page shows only the right hint. With five apps: page 0 shows the left hint,
                // pages 1 to 3 show both, page 4 shows the right hint.
                if (i == 0) {
                    lin_swipe_left.setVisibility(View.VISIBLE);
                    lin_swipe_right.setVisibility(View.GONE);
                } else if (i > 0 && i < moreAppsDataArrayList.size() - 1) {
                    lin_swipe_right.setVisibility(View.VISIBLE);
                    lin_swipe_left.setVisibility(View.VISIBLE);
                } else {
                    lin_swipe_left.setVisibility(View.GONE);
                    lin_swipe_right.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // An offscreen limit equal to the list size (5) keeps every card alive instead of
        // recreating it on swipe.
        mPager.setOffscreenPageLimit(moreAppsDataArrayList.size());

        mPager.setClipToPadding(false);
        // Padding with clipToPadding(false) lets the neighbouring cards show at the edges, with 25
        // px between pages.
        mPager.setPadding(50, 50, 50, 50);
        mPager.setPageMargin(25);

        mPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            public void transformPage(View view, float position) {
                // The scale shrinks as a page moves off centre. Position 0 gives 1, -0.5 and 0.5
                // give 0.5, and ±1 gives 0.
                float scale = position < 0 ? position + 1f : Math.abs(1f - position);
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setPivotX(view.getWidth() * 0.5f);
                view.setPivotY(view.getHeight() * 0.5f);
                // Pages more than one position away are hidden. Inside that range alpha is 2 −
                // scale, so a centred page gets 1 and a half-off page gets 1.5.
                view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
            }
        });

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        String app_name = moreAppsDataArrayList.get(i).getAppName();

        // None of these names appear in the list built above; its apps reach the last branch,
        // which opens the app's store page as its pager card does.
        if (app_name.equals("Birthday & Contact Manager")) {
            commonIntent = new Intent(Intent.ACTION_VIEW);
            commonIntent.setData(Uri
                    .parse("market://details?id=com.vendorco.birthdaycontact"));
            startActivity(commonIntent);
        } else if (app_name.equals("Store Grunt")) {
            commonIntent = new Intent(Intent.ACTION_VIEW);
            commonIntent.setData(Uri
                    .parse("market://details?id=com.client.storegrunt"));
            startActivity(commonIntent);
        } else if (app_name.equals("Birthday Matters")
                || app_name.equals("HBollywood Celebrities")
                || app_name.equals("Bollywood Movies Quiz")
                || app_name.equals("HBollywood")
                || app_name.equals("Project Book")
                || app_name.equals("Pocket Points")
                || app_name.equals("North Park")
                || app_name.equals("Models America")
                || app_name.equals("Fyndit")) {
            Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_SHORT)
                    .show();
        } else {
            commonIntent = new Intent(Intent.ACTION_VIEW);
            // Builds the store URL from the package id of the tapped position.
            commonIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + moreAppsDataArrayList.get(i).getUrl()));
            startActivity(commonIntent);
        }
    }

    /**
     * Creates one MoreAppFragment per list entry, and the page count follows the list size.
     */
    class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Writes the outer field moreAppsData, which is shared by every getItem call.
            moreAppsData = moreAppsDataArrayList.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("appName", moreAppsData.getAppName());
            bundle.putString("appImage", moreAppsData.getAppImage());
            bundle.putString("appUrl", "https://play.google.com/store/apps/details?id=" + moreAppsData.getUrl());
            // getInstance returns a new fragment on each call, so each page gets its own arguments
            // bundle.
            MoreAppFragment moreAppFragment = MoreAppFragment.getInstance();
            moreAppFragment.setArguments(bundle);

            return moreAppFragment;
        }

        @Override
        public int getCount() {
            return moreAppsDataArrayList.size();
        }
    }

}
