/*
 * Feeds an ExpandableListView with a settings menu: group rows come from the menu list, and each
 * group's child rows come from the submenu map, keyed by the group's title string. getGroupView
 * gives positions 0 to 4 a fixed icon and a transparent drop-down image, while getChildView builds
 * rows only for group 2, a list of reminder intervals of 5, 10, 15 and 30 days. Drawing a reminder
 * row also acts on it. A ticked row whose interval differs from the one stored in the "reminder"
 * preferences replaces the pending reminder alarm, records the new interval there and saves the
 * target time in the "reschedule" preferences. ReminderOption decides which row is ticked, and the
 * stored interval stops later redraws from scheduling again.
 */
package com.client.backupcontact.Adapters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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

import com.client.backupcontact.HelperClass.ReminderOption;
import com.client.backupcontact.Notification.NotificationBroadcastReceiver;
import com.client.backupcontact.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingExpandableListAdapter extends BaseExpandableListAdapter{
    /**
     * Request code for every reminder PendingIntent built here. Since every intent targets the
     * same receiver class and extras play no part in PendingIntent matching, all four intervals
     * resolve to a single PendingIntent.
     */
    static final int RQS_1 = 1;
    /**
     * Used for inflation, drawables, preferences and the alarm service, and as the context the
     * PendingIntents are created with.
     */
    Context context;
    /**
     * Group titles in display order; a title's index here is the position the switch statements in
     * both view methods test.
     */
    ArrayList<String>  menu;
    /**
     * Maps a group title to its child labels; a title with no entry gives a group with zero
     * children.
     */
    HashMap<String,List<String>> submenu;
    /**
     * Static, like pInfo and packageManager below, so each new adapter overwrites the version info
     * read by the previous one; the constructor fills all three.
     */
    private static String version_name;
    private static PackageInfo pInfo;
    private static PackageManager packageManager;
    /**
     * API level read once when the class loads; the view code compares it with JELLY_BEAN to
     * choose between setBackgroundDrawable and setBackground.
     */
    public static int SDK = android.os.Build.VERSION.SDK_INT;
    public int REMINDER_CHECK_LOCATION = 0;
    /**
     * Starts as three -1 entries, set by the constructor.
     */
    public int[] CONTACT_BACKUP_OPTION_LOCATION;
    /**
     * Last alarm time formatted in getChildView, in the same pattern that is written to the
     * reschedule preferences; empty until a row schedules an alarm.
     */
    String addedDateString = "";
    /**
     * reminderPrefs is reopened on every draw of a reminder row, reschedulePrefs only when a row
     * schedules an alarm.
     */
    SharedPreferences pinPrefs,reminderPrefs,updatePreferences,reschedulePrefs;
    SharedPreferences.Editor updateEditor,reminderEdit,reschedulePrefsEditor;
    /**
     * Reassigned on each scheduling pass in getChildView, like pendingIntent and alarmManager
     * below; values from one pass mean nothing in the next.
     */
    Intent intent;
    PendingIntent pendingIntent;
    AlarmManager alarmManager;
    Calendar calendar;
    String selectedReminder;
    /**
     * Rebuilt on every reminder row draw; it formats both the current time and the alarm target.
     */
    DateFormat dateFormat;
    /**
     * Taken when a reminder row is drawn; its formatted text is what the AM or PM test reads.
     */
    Date date;
    Intent commonIntent;
    /**
     * Asked with a row label such as "5 days" whether that row is ticked; a ticked row is also the
     * only one that may schedule an alarm.
     */
    ReminderOption reminderOption;
    /**
     * Handle to the "data" preferences file, opened once in the constructor.
     */
    SharedPreferences prefs;

    SharedPreferences.Editor toggleEdit;

    SharedPreferences pref,emailPrefs,userDataPrefs;
    SharedPreferences.Editor userDataPrefsEditor;

    /**
     * Keeps references to the given list and map rather than copies, so the count and lookup
     * methods read them live. The checked NameNotFoundException comes from getPackageInfo, and the
     * caller must handle it.
     */
    public SettingExpandableListAdapter(Context context, ArrayList<String> menu,
                                        HashMap<String, List<String>> submenu) throws PackageManager.NameNotFoundException {
        this.context = context;
        this.menu = menu;
        this.submenu = submenu;
        CONTACT_BACKUP_OPTION_LOCATION = new int[]{-1,-1,-1};
        packageManager = context.getPackageManager();
        // Flags 0 asks for no extra package details; only versionName is taken from the result.
        pInfo = packageManager.getPackageInfo(context.getPackageName(),0);
        version_name = pInfo.versionName;
        prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Built once per adapter and consulted on every reminder row draw.
        reminderOption =new ReminderOption(context);



    }

    @Override
    public int getGroupCount() {
        // The count follows the menu list size, while getGroupView only fills in rows for
        // positions 0 to 4.
        return menu.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are found by the group's title, so two groups with the same title share one
        // child list. A title missing from the map counts as zero children.
        if(submenu.get(menu.get(groupPosition))==null)
            return 0;
        else
            return submenu.get(menu.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The title string returned here is the key getChildrenCount and getChild use in the
        // submenu map.
        return menu.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Precondition: the list only calls this for a group that has a submenu entry and a child
        // position below its count, since this lookup has no null check.
        return submenu.get(menu.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position doubles as the id. With hasStableIds false, the list does not count on ids
        // staying with their items when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so the first child of every group has id 0; ids are
        // unique within a group, not across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The cast holds because the menu list holds only Strings.
        String menuTitle = (String) getGroup(groupPosition);
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



        // The group row is always inflated anew, even when a recycled view is passed in
        if(convertView==null || convertView !=null){
            // A null parent means the root layout parameters of drawer_menu_structure are not
            // resolved against the list.
            convertView = layoutInflater.inflate(R.layout.drawer_menu_structure,null);
        }
        // Each known position sets its own icon and gives the drop-down image a transparent
        // background. A position outside 0 to 4 matches no case and gets the fresh layout
        // unchanged.
        switch (groupPosition){
            case 0 : {
                ImageView imageView = convertView.findViewById(R.id.base_drawer_image);
                TextView textView = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView submenu = convertView.findViewById(R.id.drop_down_icon);
                textView.setText(menuTitle);
                // Levels up to JELLY_BEAN take the older setBackgroundDrawable call; later levels
                // use setBackground. The same split repeats for every image below.
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    imageView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_password));
                }else{
                    imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_password));
                }
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    submenu.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
                }else{
                    submenu.setBackground(ContextCompat.getDrawable(context, android.R.color.transparent));
                }
            }
            break;
            // Same steps as position 0 with the ic_forgot icon; here the title is set after the
            // icons.
            case 1 :{
                ImageView imageView = convertView.findViewById(R.id.base_drawer_image);
                TextView textView = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView submenu = convertView.findViewById(R.id.drop_down_icon);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    imageView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_forgot));
                }else{
                    imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_forgot));
                }
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    submenu.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
                }else{
                    submenu.setBackground(ContextCompat.getDrawable(context, android.R.color.transparent));
                }
                textView.setText(menuTitle);
            }
            break;
            // Position 2 is the group whose children getChildView turns into reminder rows.
            case 2 :{
                ImageView imageView = convertView.findViewById(R.id.base_drawer_image);
                TextView textView = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView submenu = convertView.findViewById(R.id.drop_down_icon);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    imageView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notification));
                }else{
                    imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_notification));
                }
                textView.setText(menuTitle);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    submenu.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
                }else{
                    submenu.setBackground(ContextCompat.getDrawable(context, android.R.color.transparent));
                }
            }
            break;
            // Same steps with the ic_feedback icon.
            case 3 :{
                ImageView imageView = convertView.findViewById(R.id.base_drawer_image);
                TextView textView = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView submenu = convertView.findViewById(R.id.drop_down_icon);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    imageView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_feedback));
                }else{
                    imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_feedback));
                }
                textView.setText(menuTitle);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    submenu.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
                }else{
                    submenu.setBackground(ContextCompat.getDrawable(context, android.R.color.transparent));
                }
            }
            break;
            // Same steps with the ic_reset icon.
            case 4 : {
                ImageView imageView = convertView.findViewById(R.id.base_drawer_image);
                TextView textView = convertView.findViewById(R.id.base_drawer_text_view);
                ImageView submenu = convertView.findViewById(R.id.drop_down_icon);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    imageView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_reset));
                }else{
                    imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_reset));
                }
                textView.setText(menuTitle);
                if(SDK<=Build.VERSION_CODES.JELLY_BEAN){
                    submenu.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
                }else{
                    submenu.setBackground(ContextCompat.getDrawable(context, android.R.color.transparent));
                }
            }
            break;
        }

        // Always the freshly inflated view, never the recycled one passed in.
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        // Resolved through getChild, so it carries that method's precondition that the group has a
        // submenu entry.
        String menuTitle = (String) getChild(groupPosition,childPosition);
         LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only the ticked row of group 2 stores its option and reschedules the alarm when drawn,
        // and only while its option is not the stored one yet, as after a tap on it; drawing
        // the list again leaves the alarm where it is.
        switch (groupPosition){
            // Only group 2 is handled; for any other group the method returns the convertView it
            // was given, untouched.
            case 2 :{
                // A new row is inflated on every call, so nothing carries over from a recycled
                // row.
                convertView = layoutInflater.inflate(R.layout.setting_submenu_structure,null);
                TextView base_drawer_submenu_text_view = convertView.findViewById(R.id.base_drawer_submenu_text_view);
                ImageView imageView = convertView.findViewById(R.id.base_drawer_submenu_image);
                ImageView checkable_image = convertView.findViewById(R.id.checkable_image);
                // Reopened on each draw; its "option" value is what keeps a redraw from scheduling
                // the same interval twice.
                reminderPrefs  = context.getSharedPreferences("reminder",Context.MODE_PRIVATE);
                reminderEdit = reminderPrefs.edit();
                reminderPrefs.getString(" option","5");


                // The "a" field adds the AM or PM marker, which the branches below look for in the
                // formatted current time; English, so the marker reads "AM" or "PM" in any locale.
                dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.ENGLISH);
                // Captured before the child switch; the Calendar taken later in a case starts from
                // the same moment, give or take the time the code in between takes.
                date = new Date();



                // Child positions 0 to 3 map to the labels "5 days", "10 days", "15 days" and "30
                // days", to the stored codes "5", "10", "15" and "30", and to offsets of 120, 240,
                // 360 and 720 hours, at 24 hours per day. Any further child only gets its text
                // set.
                switch (childPosition){
                    case 0:{
                        // The tick follows ReminderOption, not the stored "option" value, so a row
                        // can show a tick before it has been scheduled; the guard below then
                        // schedules it during this same draw.
                        if(reminderOption.get_checked_value("5 days")){
                            if(SDK <= Build.VERSION_CODES.JELLY_BEAN){
                                checkable_image.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check));
                            }else{
                                checkable_image.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_check));
                            }

                        }else {
                            if(SDK <= Build.VERSION_CODES.JELLY_BEAN){
                                checkable_image.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
                            }else{
                                checkable_image.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                            }
                        }




                        // Example: with "10" stored and the 5 days row ticked, the guard passes
                        // and the 5 days reminder replaces the 10 days one. Once "5" is stored,
                        // later draws of the row stop here, and an unticked row always stops here.
                        if (!reminderOption.get_checked_value("5 days") || reminderPrefs.getString("option","").equals("5")) break;
                        // Cancel any previously scheduled reminder before setting the new one
                        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        intent = new Intent(context, NotificationBroadcastReceiver.class);
                        intent.putExtra("option","5");
                        // Extras do not count when PendingIntents are matched, so this finds the
                        // pending token for request code 1 whichever interval created it.
                        pendingIntent = PendingIntent.getBroadcast(context, RQS_1, intent, PendingIntent.FLAG_ONE_SHOT);
                        alarmManager.cancel(pendingIntent);
                        // Cancelling the token itself, not only its alarm, makes the next
                        // getBroadcast create a new one. Otherwise getBroadcast would return the
                        // old token, which still carries the old option extra.
                        pendingIntent.cancel();

                        intent = new Intent(context, NotificationBroadcastReceiver.class);
                        intent.putExtra("option","5");
                        // This new token carries the new option extra, which is delivered to
                        // NotificationBroadcastReceiver when the alarm fires; FLAG_ONE_SHOT allows
                        // it to be sent once.
                        pendingIntent = PendingIntent.getBroadcast(context, RQS_1, intent, PendingIntent.FLAG_ONE_SHOT);
                        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        reminderEdit.putString("option","5");
                        // apply updates the in-memory value at once and writes to disk in the
                        // background, so the next draw already reads "5".
                        reminderEdit.apply();


                        // A local Calendar at the current time; it shadows the calendar field,
                        // which this path leaves untouched.
                        Calendar calendar =  Calendar.getInstance();

                         String currentdate = dateFormat.format(date);

                        // Adding to HOUR moves the instant forward by 120 hours, or 5 days,
                        // rolling day, month and year over as needed. Across a daylight-saving
                        // change the wall-clock hour can shift by one.
                        calendar.add(Calendar.HOUR,120);
                        Date added_date=calendar.getTime();
                        // Same pattern as the current time: HH gives the 24-hour hour and the
                        // marker follows, so an afternoon target reads like "14:05:00 PM".
                        addedDateString=dateFormat.format(added_date);

                        reschedulePrefs = context.getSharedPreferences("reschedule",Context.MODE_PRIVATE);
                        reschedulePrefsEditor = reschedulePrefs.edit();
                        // The target time and interval go to a separate "reschedule" file. The
                        // time saved is the calendar value before the AM or PM set below.
                        reschedulePrefsEditor.putString("alarm_time",addedDateString);
                        reschedulePrefsEditor.putString("option","5");
                        reschedulePrefsEditor.apply();




                        // The target is a whole number of days ahead, so it normally already has
                        // the same AM or PM marker as now, and this set leaves the hour unchanged.
                        // dateFormat prints the marker in English for this check.
                        if(currentdate.contains("PM") || currentdate.contains("pm")){
                            calendar.set(Calendar.AM_PM, Calendar.PM);

                        }else{
                            calendar.set(Calendar.AM_PM, Calendar.AM);
                        }



                        // Before KITKAT, set fires at the given time. From KITKAT on, set may be
                        // deferred so alarms can be batched, and setExact keeps the time.
                        // RTC_WAKEUP counts in wall-clock time and wakes the device.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                            alarmManager.set(
                                    AlarmManager.RTC_WAKEUP,
                                    calendar.getTimeInMillis(),
                                    pendingIntent);

                        } else {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                                    calendar.getTimeInMillis(), pendingIntent);
                        }

                    }
                        break;
                    // Same steps as the 5 days row, with label "10 days", code "10" and 240 hours.
                    case 1:{
                        if(reminderOption.get_checked_value("10 days")){
                            if(SDK <= Build.VERSION_CODES.JELLY_BEAN){
                                checkable_image.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check));
                            }else{
                                checkable_image.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_check));
                            }

                        }else {
                            if(SDK <= Build.VERSION_CODES.JELLY_BEAN){
                                checkable_image.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
                            }else{
                                checkable_image.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                            }
                        }
                        // Same guard as the 5 days row, keyed to "10".
                        if (!reminderOption.get_checked_value("10 days") || reminderPrefs.getString("option","").equals("10")) break;
                        // Because request code 1 is shared, this cancels any earlier reminder,
                        // including one set by a different row.
                        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        intent = new Intent(context, NotificationBroadcastReceiver.class);
                        intent.putExtra("option","10");
                        pendingIntent = PendingIntent.getBroadcast(context, RQS_1, intent, PendingIntent.FLAG_ONE_SHOT);
                        alarmManager.cancel(pendingIntent);
                        pendingIntent.cancel();

                        intent = new Intent(context, NotificationBroadcastReceiver.class);
                        intent.putExtra("option","10");
                        pendingIntent = PendingIntent.getBroadcast(context, RQS_1, intent, PendingIntent.FLAG_ONE_SHOT);
                        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        reminderEdit.putString("option","10");
                        reminderEdit.apply();
                        Calendar calendar =  Calendar.getInstance();

                        String currentdate = dateFormat.format(date);

                        // 240 hours is 10 days.
                        calendar.add(Calendar.HOUR,240);
                        Date added_date=calendar.getTime();
                        addedDateString=dateFormat.format(added_date);

                        reschedulePrefs = context.getSharedPreferences("reschedule",Context.MODE_PRIVATE);
                        reschedulePrefsEditor = reschedulePrefs.edit();
                        reschedulePrefsEditor.putString("alarm_time",addedDateString);
                        reschedulePrefsEditor.putString("option","10");
                        reschedulePrefsEditor.apply();



                        // Same AM or PM step as in the 5 days row.
                        if(currentdate.contains("PM") || currentdate.contains("pm")){
                            calendar.set(Calendar.AM_PM, Calendar.PM);

                        }else{
                            calendar.set(Calendar.AM_PM, Calendar.AM);
                        }



                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                            alarmManager.set(
                                    AlarmManager.RTC_WAKEUP,
                                    calendar.getTimeInMillis(),
                                    pendingIntent);

                        } else {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                                    calendar.getTimeInMillis(), pendingIntent);
                        }

                    }
                    break;
                    // Same steps again, with label "15 days", code "15" and 360 hours.
                    case 2 : {
                        if(reminderOption.get_checked_value("15 days")){
                            if(SDK <= Build.VERSION_CODES.JELLY_BEAN){
                                checkable_image.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check));
                            }else{
                                checkable_image.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_check));
                            }

                        }else {
                            if(SDK <= Build.VERSION_CODES.JELLY_BEAN){
                                checkable_image.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
                            }else{
                                checkable_image.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                            }
                        }

                        if (!reminderOption.get_checked_value("15 days") || reminderPrefs.getString("option","").equals("15")) break;
                        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        intent = new Intent(context, NotificationBroadcastReceiver.class);
                        intent.putExtra("option","15");
                        // Cancels whatever reminder is pending under request code 1, as in the
                        // rows above.
                        pendingIntent = PendingIntent.getBroadcast(context, RQS_1, intent, PendingIntent.FLAG_ONE_SHOT);
                        alarmManager.cancel(pendingIntent);
                        pendingIntent.cancel();

                        intent = new Intent(context, NotificationBroadcastReceiver.class);
                        intent.putExtra("option","15");
                        pendingIntent = PendingIntent.getBroadcast(context, RQS_1, intent, PendingIntent.FLAG_ONE_SHOT);
                        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        reminderEdit.putString("option","15");
                        reminderEdit.apply();
                        Calendar calendar =  Calendar.getInstance();

                        String currentdate = dateFormat.format(date);
                        // 360 hours is 15 days.
                        calendar.add(Calendar.HOUR,360);
                        Date added_date=calendar.getTime();
                        addedDateString=dateFormat.format(added_date);

                        reschedulePrefs = context.getSharedPreferences("reschedule",Context.MODE_PRIVATE);
                        reschedulePrefsEditor = reschedulePrefs.edit();
                        reschedulePrefsEditor.putString("alarm_time",addedDateString);
                        reschedulePrefsEditor.putString("option","15");
                        reschedulePrefsEditor.apply();



                        if(currentdate.contains("PM") || currentdate.contains("pm")){
                            calendar.set(Calendar.AM_PM, Calendar.PM);

                        }else{
                            calendar.set(Calendar.AM_PM, Calendar.AM);
                        }


                        String addedDatew_month = calendar.get(Calendar.DAY_OF_MONTH) + "  " + calendar.get(Calendar.MONTH);

                        // Same API split between set and setExact as in the 5 days row.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                            alarmManager.set(
                                    AlarmManager.RTC_WAKEUP,
                                    calendar.getTimeInMillis(),
                                    pendingIntent);

                        } else {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                                    calendar.getTimeInMillis(),pendingIntent);
                        }

                        // This break sits inside the case block and has the same effect as the
                        // breaks after the other blocks.
                        break;

                        }



                    // Last interval row, with label "30 days", code "30" and 720 hours.
                    case 3:
                    {
                        if(reminderOption.get_checked_value("30 days")){
                            if(SDK <= Build.VERSION_CODES.JELLY_BEAN){
                                checkable_image.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check));
                            }else{
                                checkable_image.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_check));
                            }

                        }else {
                            if(SDK <= Build.VERSION_CODES.JELLY_BEAN){
                                checkable_image.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
                            }else{
                                checkable_image.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
                            }
                        }
                        if (!reminderOption.get_checked_value("30 days") || reminderPrefs.getString("option","").equals("30")) break;
                        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        intent = new Intent(context, NotificationBroadcastReceiver.class);
                        intent.putExtra("option","30");
                        pendingIntent = PendingIntent.getBroadcast(context, RQS_1, intent, PendingIntent.FLAG_ONE_SHOT);
                        alarmManager.cancel(pendingIntent);
                        pendingIntent.cancel();

                        intent = new Intent(context, NotificationBroadcastReceiver.class);
                        intent.putExtra("option","30");



                        pendingIntent = PendingIntent.getBroadcast(context, RQS_1, intent, PendingIntent.FLAG_ONE_SHOT);
                        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        reminderEdit.putString("option","30");
                        reminderEdit.apply();
                        Calendar calendar =  Calendar.getInstance();

                        String currentdate = dateFormat.format(date);

                        // 720 hours is 30 days, not one calendar month: starting from the 1st of a
                        // 31-day month, the target lands on the 31st of that same month.
                        calendar.add(Calendar.HOUR,720);
                        Date added_date=calendar.getTime();
                        addedDateString=dateFormat.format(added_date);

                        reschedulePrefs = context.getSharedPreferences("reschedule",Context.MODE_PRIVATE);
                        reschedulePrefsEditor = reschedulePrefs.edit();
                        // Overwrites whatever time and interval a previous row saved, so the file
                        // only ever holds the latest schedule.
                        reschedulePrefsEditor.putString("alarm_time",addedDateString);
                        reschedulePrefsEditor.putString("option","30");
                        reschedulePrefsEditor.apply();




                        if(currentdate.contains("PM") || currentdate.contains("pm")){
                            calendar.set(Calendar.AM_PM, Calendar.PM);

                        }else{
                            calendar.set(Calendar.AM_PM, Calendar.AM);
                        }


                        String addedDatew_month = calendar.get(Calendar.DAY_OF_MONTH) + "  " + calendar.get(Calendar.MONTH);

                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                            alarmManager.set(
                                    AlarmManager.RTC_WAKEUP,
                                    calendar.getTimeInMillis(),
                                    pendingIntent);

                        } else {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                                    calendar.getTimeInMillis(), pendingIntent);
                        }



                        break;
                    }



                }
                // Each group 2 row gets its label here, after any scheduling, including rows past
                // position 3.
                base_drawer_submenu_text_view.setText(menuTitle);
            }
            break;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, so the list passes child clicks in any group to
        // its child click listener.
        return true;
    }
}
