/*
 * Builds the navigation drawer as an expandable list, where menu gives the group titles in order
 * and submenu maps each title to its child titles. getGroupView picks the icon by group position 0
 * to 8, so the order of titles in menu must match that fixed icon order. Only group 2 has an arrow
 * that changes with isExpanded, and only group 2 gets child rows from getChildView. Group 8
 * depends on the shared Constants.isCheckLogin flag. The constructor also reads the app's own
 * package info and opens the "data" preferences file.
 */
package com.client.backupcontact.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.client.backupcontact.HelperClass.Constants;
import com.client.backupcontact.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Adapter to draw the drawer menu
public class DrawerExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Static, like pInfo and version_name, so all instances share one value and each new adapter
     * overwrites what the previous one stored.
     */
    private static PackageManager packageManager = null;
    private static PackageInfo pInfo = null;
    Context context;
    ArrayList<String> menu;
    HashMap<String, List<String>> submenu;
    /**
     * Set to {-1,-1,-1} by the constructor; nothing else in this adapter changes it.
     */
    public int[] CONTACT_BACKUP_OPTION_LOCATION;
    public int REMINDER_CHECK_LOCATION=0;
    /**
     * Read once when the class loads; each icon call below uses setBackgroundDrawable up to Jelly
     * Bean and setBackground above it.
     */
    public static int SDK=Build.VERSION.SDK_INT;
    private static String version_name;
    SharedPreferences prefs;

    /**
     * Throws NameNotFoundException from the lookup of the app's own package; flag 0 asks for no
     * extra package details.
     */
    public DrawerExpandableListAdapter(Context context, ArrayList<String> groups,
                                       HashMap<String, List<String>> childs) throws PackageManager.NameNotFoundException {
        this.context = context;
        this.menu = groups;
        this.submenu = childs;
        CONTACT_BACKUP_OPTION_LOCATION =new int[]{-1,-1,-1};
        packageManager = context.getPackageManager();
        pInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
        version_name = pInfo.versionName;
        // MODE_PRIVATE keeps this preferences file readable only by this app.
        prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    @Override
    public int getGroupCount() {
        return menu.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group title with no entry in submenu counts as having no children, so it gives 0
        // instead of failing.
        if(submenu.get(menu.get(groupPosition)) == null)
            return 0;
        else
            return submenu.get(menu.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menu.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Expects a child list for the group; the list view asks for children only below
        // getChildrenCount, which is 0 when the map has no entry.
        return submenu.get(menu.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds returns false, so the list does not rely on
        // ids staying tied to one item.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupTitle = (String) getGroup(groupPosition);
        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both branches inflate a fresh layout, so each call starts from the layout's defaults and
        // no icon carries over from a recycled row; with null as the parent, the root's layout
        // params from the XML are not applied.
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.drawer_menu_structure, null);
        } else if (convertView != null) {
            convertView = infalInflater.inflate(R.layout.drawer_menu_structure, null);
        }

        // Position decides the icon: 0 home, 1 backup files, 2 phone book, 3 more apps, 4 rate us,
        // 5 settings, 6 info, 7 feedback, 8 login. A position past 8 keeps the inflated layout as
        // it is, with no title set.
        switch (groupPosition) {
            case 0: {

                // Each case looks up the same three views in the newly inflated row and differs
                // only in the icon and in how the arrow is handled.
                ImageView baseImage = convertView.findViewById(R.id.base_drawer_image);
                TextView baseText = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView drop_down_icon = convertView.findViewById(R.id.drop_down_icon);
                baseText.setText(groupTitle);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    baseImage.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.ic_home));
                }else{
                    baseImage.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_home));
                }

                // Groups with no children hide the drop-down arrow by giving it a transparent
                // background.
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    drop_down_icon.setBackgroundDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
                }else{
                    drop_down_icon.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                }
                break;
            }

            // Same steps as group 0, with the backup-files icon.
            case 1: {
                ImageView baseImage = convertView.findViewById(R.id.base_drawer_image);
                TextView baseText = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView drop_down_icon = convertView.findViewById(R.id.drop_down_icon);
                baseText.setText(groupTitle);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    baseImage.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.ic_backupfiles));
                }else{
                    baseImage.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_backupfiles));
                }

                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    drop_down_icon.setBackgroundDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
                }else{
                    drop_down_icon.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                }
                break;
            }

            case 2: {
                ImageView baseImage = convertView.findViewById(R.id.base_drawer_image);
                TextView baseText = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView drop_down_icon = convertView.findViewById(R.id.drop_down_icon);
                baseText.setText(groupTitle);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    baseImage.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.phone_book));
                }else{
                    baseImage.setBackground(ContextCompat.getDrawable(context,R.drawable.phone_book));
                }

                // base is the same drop_down_icon view found a second time; while the group is
                // expanded it shows the collapse arrow, and while collapsed it keeps the layout's
                // own default because the row was just inflated.
                ImageView base = convertView.findViewById(R.id.drop_down_icon);
                if(isExpanded){
                    if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                        base.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.ic_expand_less));
                    }else{
                        base.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_expand_less));
                    }
                }

                baseText.setText(groupTitle);
                break;
            }
            // Same steps as group 0, with the more-apps icon.
            case 3: {
                ImageView baseImage = convertView.findViewById(R.id.base_drawer_image);
                TextView baseText = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView drop_down_icon = convertView.findViewById(R.id.drop_down_icon);
                baseText.setText(groupTitle);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    baseImage.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.ic_moreapps));
                }else{
                    baseImage.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_moreapps));
                }
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    drop_down_icon.setBackgroundDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
                }else{
                    drop_down_icon.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                }
                break;
            }
            // Same steps as group 0, with the rate-us icon.
            case 4: {
                ImageView baseImage = convertView.findViewById(R.id.base_drawer_image);
                TextView baseText = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView drop_down_icon = convertView.findViewById(R.id.drop_down_icon);
                baseText.setText(groupTitle);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    baseImage.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.ic_rateus));
                }else{
                    baseImage.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_rateus));
                }

                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    drop_down_icon.setBackgroundDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
                }else{
                    drop_down_icon.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                }
                break;
            }

            // Same steps as group 0, with the settings icon.
            case 5: {
                ImageView baseImage = convertView.findViewById(R.id.base_drawer_image);
                TextView baseText = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView drop_down_icon = convertView.findViewById(R.id.drop_down_icon);
                baseText.setText(groupTitle);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    baseImage.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.ic_settings));
                }else{
                    baseImage.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_settings));
                }

                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    drop_down_icon.setBackgroundDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
                }else{
                    drop_down_icon.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                }
                break;
            }

            // Same steps as group 0, with the info icon.
            case 6: {
                ImageView baseImage = convertView.findViewById(R.id.base_drawer_image);
                TextView baseText = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView drop_down_icon = convertView.findViewById(R.id.drop_down_icon);
                baseText.setText(groupTitle);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    baseImage.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.ic_info));
                }else{
                    baseImage.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_info));
                }

                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    drop_down_icon.setBackgroundDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
                }else{
                    drop_down_icon.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                }

                break;
            }

            // Same steps as group 0, with the feedback icon.
            case 7: {
                ImageView baseImage = convertView.findViewById(R.id.base_drawer_image);
                TextView baseText = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView drop_down_icon = convertView.findViewById(R.id.drop_down_icon);
                baseText.setText(groupTitle);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    baseImage.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.ic_feedback));
                }else{
                    baseImage.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_feedback));
                }

                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    drop_down_icon.setBackgroundDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
                }else{
                    drop_down_icon.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                }
                break;
            }

            case 8: {

                // When isCheckLogin is false, the row gets its title, the login icon and a hidden
                // arrow; when it is true, only the arrow is hidden and the title and icon stay at
                // the layout defaults.
                if (!Constants.isCheckLogin) {

                    ImageView baseImage = convertView.findViewById(R.id.base_drawer_image);
                    TextView baseText = convertView.findViewById(R.id.base_drawer_text_view);
                    ImageView drop_down_icon = convertView.findViewById(R.id.drop_down_icon);
                    baseText.setText(groupTitle);
                    if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                        baseImage.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.ic_login1));
                    }else{
                        baseImage.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_login1));
                    }

                    if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                        drop_down_icon.setBackgroundDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
                    }else{
                        drop_down_icon.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                    }

                } else {
                    ImageView drop_down_icon = convertView.findViewById(R.id.drop_down_icon);
                    if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                        drop_down_icon.setBackgroundDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
                    }else{
                        drop_down_icon.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                    }
                    // This break is in the else branch only; the if branch still ends the switch,
                    // because 8 is the last case.
                    break;
                }
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // getChild runs before the group check, so every child position asked for must exist in
        // that group's submenu list.
        String childTitle = (String) getChild(groupPosition, childPosition);
        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only group 2's children are drawn here; for any other group, convertView comes back as
        // it was passed in.
        if(groupPosition==2) {
            // A fresh row is inflated each time and convertView is ignored; imageView is found but
            // left as the layout sets it.
            convertView = infalInflater.inflate(R.layout.drawer_sub_menu, null);
            TextView subBaseText = convertView.findViewById(R.id.base_drawer_submenu_text_view);
            ImageView base = convertView.findViewById(R.id.base_drawer_submenu_image);
            ImageView imageView=convertView.findViewById(R.id.checkable_image);

            // Children 0 to 3 get the add, edit, delete and folder icons; a fifth child or later
            // keeps the layout's default icon but still gets its title.
            if (childPosition == 0) {
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    base.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_addcontactwhite));
                } else {
                    base.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_addcontactwhite));
                }

            } else if (childPosition == 1) {
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    base.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_edit_contact));
                } else {
                    base.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_edit_contact));
                }

            } else if (childPosition == 2) {
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    base.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_deletecontact));
                } else {
                    base.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_deletecontact));
                }

            } else if (childPosition == 3) {
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    base.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.folder));
                } else {
                    base.setBackground(ContextCompat.getDrawable(context, R.drawable.folder));
                }

            }
            subBaseText.setText(childTitle);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so a tap on any sub-item reaches the list's child click
        // listener.
        return true;
    }
}
