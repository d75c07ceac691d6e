/*
 * Supplies the rows of an expandable list whose groups are the strings passed in and which has no
 * children, because getChildrenCount returns 0 for every group. The constructor stores the context
 * and the menu list, then looks up this app's own package info and keeps its version name in
 * static fields. For each group, getGroupView inflates drawer_menu_structure and chooses an icon
 * by position, then sets the title from the menu list and a transparent drop-down background, for
 * positions 0 to 2.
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

public class PrivacyExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * These fields are static, so every instance shares them and the most recently built adapter's
     * lookup replaces earlier values.
     */
    private static PackageManager packageManager;
    private static PackageInfo pInfo;
    private static String versionName;

    /**
     * Read once when the class loads; every background call below branches on it.
     */
    public static int SDK = Build.VERSION.SDK_INT;
    Context context;
    ArrayList<String> menu;
    HashMap<String, List<String>> submenu;

    /**
     * Throws NameNotFoundException if the package manager cannot resolve this app's own package
     * name, so callers must handle it; menu must be non-null because getGroupCount calls size on
     * it.
     */
    public PrivacyExpandableListAdapter(Context context, ArrayList<String> menu) throws PackageManager.NameNotFoundException {

        this.context = context;
        this.menu = menu;
        this.submenu = submenu;

        packageManager = context.getPackageManager();

        // A flags value of 0 asks for only the basic package info, which is enough to read
        // versionName.
        pInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);

        versionName = pInfo.versionName;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With zero children, no group ever opens into child rows, so the list has no child views
        // to ask for.
        return 0;
    }

    @Override
    public int getGroupCount() {
        // One row per menu entry: a three-entry menu gives positions 0, 1 and 2, and each of them
        // gets its own icon in getGroupView.
        return this.menu.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A position outside the menu's range makes ArrayList.get throw IndexOutOfBoundsException.
        return this.menu.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Row ids are just positions; hasStableIds returns false, so the list does not rely on
        // these ids staying stable when the data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is always inflated; recycled views are not reused.
        if (convertView == null || convertView != null) {
            // Passing null as the root means the parent's layout params are not applied while
            // inflating.
            convertView = infalInflater.inflate(R.layout.drawer_menu_structure, null);

        }

            ImageView FeedbackImage;
            TextView FeedbackText;
            ImageView FeedbackDropDown;
        // Position decides the icon: 0 uses ic_feedback, 1 uses ic_rateus and 2 uses
        // ic_tellfreind; a fourth menu entry falls to default and shows the layout as inflated,
        // with no title set.
        switch (groupPosition) {

            case 0:
                FeedbackImage = convertView.findViewById(R.id.base_drawer_image);
                FeedbackText = convertView.findViewById(R.id.base_drawer_text_view);
                FeedbackDropDown = convertView.findViewById(R.id.drop_down_icon);

                // At API level JELLY_BEAN or below, setBackgroundDrawable is used; newer levels
                // take the setBackground branch.
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    FeedbackImage.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.ic_feedback));
                } else {
                    FeedbackImage.setBackground( ContextCompat.getDrawable(context, R.drawable.ic_feedback));
                }

                FeedbackText.setText(headerTitle);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    // A transparent background blanks the drop-down icon, since no group has
                    // children to expand.
                    FeedbackDropDown.setBackgroundDrawable( ContextCompat.getDrawable(context, android.R.color.transparent));
                } else {
                    FeedbackDropDown.setBackground( ContextCompat.getDrawable(context, android.R.color.transparent));
                }
                break;
            case 1:
                FeedbackImage = convertView.findViewById(R.id.base_drawer_image);
                FeedbackText = convertView.findViewById(R.id.base_drawer_text_view);
                FeedbackDropDown = convertView.findViewById(R.id.drop_down_icon);

                FeedbackText.setText(headerTitle);



                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    FeedbackImage.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.ic_rateus));
                } else {
                    FeedbackImage.setBackground( ContextCompat.getDrawable(context, R.drawable.ic_rateus));
                }
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    FeedbackDropDown.setBackgroundDrawable( ContextCompat.getDrawable(context, android.R.color.transparent));
                } else {
                    FeedbackDropDown.setBackground( ContextCompat.getDrawable(context, android.R.color.transparent));
                }

                break;
            case 2:
                FeedbackImage = convertView.findViewById(R.id.base_drawer_image);
                FeedbackText = convertView.findViewById(R.id.base_drawer_text_view);
                FeedbackDropDown = convertView.findViewById(R.id.drop_down_icon);

                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    FeedbackImage.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.ic_tellfreind));
                } else {
                    FeedbackImage.setBackground( ContextCompat.getDrawable(context, R.drawable.ic_tellfreind));
                }

                FeedbackText.setText(headerTitle);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    FeedbackDropDown.setBackgroundDrawable( ContextCompat.getDrawable(context, android.R.color.transparent));
                } else {
                    FeedbackDropDown.setBackground( ContextCompat.getDrawable(context, android.R.color.transparent));
                }

                break;
            // Positions 3 and up get no icon or text.
            default:
                break;


        }


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child views are never built here, because every group reports zero children.
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
