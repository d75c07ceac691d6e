/*
 * Supplies the rows of a two-item expandable list that never shows children, because
 * getChildrenCount always returns 0. The constructor keeps the context and menu strings, then
 * reads this app's package info into static fields that all instances share. Each call to
 * getGroupView inflates drawer_menu_structure. It then chooses a privacy-policy or FAQ icon by
 * position and writes the menu string as the title.
 */
package com.client.backupcontact.Adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.backupcontact.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrivacyExpandableListAdapter1 extends BaseExpandableListAdapter {

    /**
     * Because these fields are static, constructing a second adapter overwrites the values left by
     * the first.
     */
    private static PackageManager packageManager;
    private static PackageInfo pInfo;
    private static String versionName;

    /**
     * The API level is captured once, at class load, and every setBackground branch below compares
     * against it.
     */
    public static int SDK = Build.VERSION.SDK_INT;
    Context context;
    ArrayList<String> menu;
    HashMap<String, List<String>> submenu;

    /**
     * The package lookup can throw NameNotFoundException, which propagates to the caller; a null
     * menu would fail later, in getGroupCount.
     */
    public PrivacyExpandableListAdapter1(Context context, ArrayList<String> menu) throws PackageManager.NameNotFoundException {

        this.context = context;
        this.menu = menu;
        this.submenu = submenu;

        packageManager = context.getPackageManager();

        pInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);

        versionName = pInfo.versionName;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero children for every group means getChild and getChildView are never needed to build
        // rows.
        return 0;
    }

    @Override
    public int getGroupCount() {
        // The group count is the menu size, but only positions 0 and 1 get an icon below.
        return this.menu.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Positions beyond the menu's end cause ArrayList.get to throw IndexOutOfBoundsException.
        return this.menu.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids equal positions, and hasStableIds returns false, so they are not promised to
        // stay constant across data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is always inflated; recycled views are not reused.
        if (convertView == null || convertView != null) {
            // With a null root, the inflated row ignores the parent's layout params.
            convertView = infalInflater.inflate(R.layout.drawer_menu_structure, null);

        }

        ImageView FeedbackImage;
        TextView FeedbackText;
        ImageView FeedbackDropDown;
        // For a two-entry menu, position 0 gets ic_privacypolicy and position 1 gets ic_faq; a
        // third entry would reach default and keep the layout's defaults, with no title.
        switch (groupPosition) {

            case 0:
                FeedbackImage = convertView.findViewById(R.id.base_drawer_image);
                FeedbackText = convertView.findViewById(R.id.base_drawer_text_view);
                FeedbackDropDown = convertView.findViewById(R.id.drop_down_icon);

                // On API levels up to and including JELLY_BEAN, setBackgroundDrawable is called;
                // later levels call setBackground.
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    FeedbackImage.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.ic_privacypolicy));
                } else {
                    FeedbackImage.setBackground( ContextCompat.getDrawable(context, R.drawable.ic_privacypolicy));
                }

                FeedbackText.setText(headerTitle);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    // The drop-down icon is given a transparent background because these groups
                    // have nothing to expand.
                    FeedbackDropDown.setBackgroundDrawable( ContextCompat.getDrawable(context, android.R.color.transparent));
                } else {
                    FeedbackDropDown.setBackground( ContextCompat.getDrawable(context, android.R.color.transparent));
                }
                break;
            case 1:
                FeedbackImage = convertView.findViewById(R.id.base_drawer_image);
                FeedbackText = convertView.findViewById(R.id.base_drawer_text_view);
                FeedbackDropDown = convertView.findViewById(R.id.drop_down_icon);

                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    FeedbackImage.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.ic_faq));
                } else {
                    FeedbackImage.setBackground( ContextCompat.getDrawable(context, R.drawable.ic_faq));
                }
                FeedbackText.setText(headerTitle);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    FeedbackDropDown.setBackgroundDrawable( ContextCompat.getDrawable(context, android.R.color.transparent));
                } else {
                    FeedbackDropDown.setBackground( ContextCompat.getDrawable(context, android.R.color.transparent));
                }

                break;
            // Positions 2 and above get no icon or title.
            default:
                break;


        }


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean hasStableIds() {
        // Returning false tells the list that row ids may change whenever the menu data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
