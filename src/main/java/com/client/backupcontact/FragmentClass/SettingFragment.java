/*
 * Builds the settings screen as an expandable menu whose group rows start actions, plus a footer
 * showing the stored email, the app version and a banner ad. Group 0 opens a PIN change dialog,
 * group 1 asks the server to email the password (prompting for an address when none is stored),
 * group 2's children pick a reminder interval, group 3 opens a feedback email chooser, and group 4
 * resets the app after confirmation. Both server requests go through HttpHelperFragment with this
 * fragment as the callback, and their replies come back to SetBackApiResponse, which tells them
 * apart by URL. The click listeners share the hashMap, dialog and preference fields set up in
 * onCreateView.
 */
package com.client.backupcontact.FragmentClass;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.Adapters.SettingExpandableListAdapter;
import com.client.backupcontact.HelperClass.Constants;
import com.client.backupcontact.HelperClass.HttpHelperFragment;
import com.client.backupcontact.HelperClass.ReminderOption;
import com.client.backupcontact.MenuData.PrepareListDataDrawer;
import com.client.backupcontact.Notification.NotificationBroadcastReceiver;
import com.client.backupcontact.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements HttpHelperFragment.ResponseTrigger {

    /**
     * Inflated settings layout; onCreateView finds every screen view through it and returns it.
     */
    View rootView;
    ExpandableListView my_expandableListView;
    public static final int SDK = Build.VERSION.SDK_INT;
    public static int expandable_menu_position =-1;

    private ArrayList menu;
    private HashMap sub_menu;
    AdView adView1;
    private SettingExpandableListAdapter expandableListAdapter;
    TextView footer_email,footer_smart_version;
    String version_name;
    AdRequest adRequest;
    PrepareListDataDrawer prepareListDataDrawer;
    /**
     * Static, so these are shared by all instances and overwritten on each onCreateView.
     */
    private static PackageManager packageManager = null;
    private static PackageInfo pInfo = null;
    SharedPreferences.Editor updateEditor;
    SharedPreferences prefs,pinPrefs;
    SharedPreferences reminderPrefs;
    SharedPreferences.Editor toggleEdit;
    ReminderOption reminder_options;
    SharedPreferences userDataPrefs;
    SharedPreferences.Editor userDataPrefsEditor;
    SharedPreferences reschedulePrefs;
    SharedPreferences.Editor reschedulePrefsEditor;
    SharedPreferences.Editor reminderPrefsEditr;
    SharedPreferences pref,updatePreferences;
    Intent commonIntent;
    HashMap<String,String> hashMap;
    Dialog dialog;
    EditText current_password,new_password,confirm_new_password;
    Button btn_cancel,save_button;
    /**
     * Refilled from the PIN dialog's three fields on each Save tap before validation.
     */
    String currentPwd="",newPwd="",confirmNewPwd="";
    SharedPreferences emailPrefs;
    SharedPreferences.Editor emailPrefsEditor;
    AlarmManager alarmManager;
    Intent intent;
    PendingIntent pendingIntent;
    /**
     * Request code for the reminder alarm's PendingIntent; the reset rebuilds a PendingIntent with
     * this code so the alarm can be matched and cancelled.
     */
    static final int RQS_1 = 1;
    Calendar calendar;
    String selectedReminder;


    /**
     * Wires up the whole screen: loads menu data and preferences, restores the reminder tick,
     * fills the footer, then installs the group and child click listeners that do the real work.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.layout_setting1, container, false);

        my_expandableListView = rootView.findViewById(R.id.exp_listview);
        // prepare_data runs before get_menu and get_submenu below read the lists that the adapter
        // displays.
        prepareListDataDrawer=new PrepareListDataDrawer();
        prepareListDataDrawer.prepare_data();

        // Each name is a separate preference file; the reset below clears these and others by the
        // same names.
        userDataPrefs = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
        prefs = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        pinPrefs = getContext().getSharedPreferences("toggle flag", Context.MODE_PRIVATE);
        reminderPrefs = getContext().getSharedPreferences("reminder", Context.MODE_PRIVATE);
        reminderPrefsEditr=reminderPrefs.edit();

        menu=prepareListDataDrawer.get_menu();
        sub_menu=prepareListDataDrawer.get_submenu();
        reminder_options=new ReminderOption(getContext());

        Log.d("abcd",reminderPrefs.getString("option",""));
        // A saved option gets " days" added, so a stored "10" ticks the "10 days" row. The row is
        // ticked only when it is not yet, since set_checked_value unticks a ticked row.
        if(!reminderPrefs.getString("option","").equals("")){
            if(!reminder_options.get_checked_value(reminderPrefs.getString("option","")+" days")){
                reminder_options.set_checked_value(reminderPrefs.getString("option","")+" days");
            }
        }else if(!reminder_options.get_checked_value("5 days")){
            reminder_options.set_checked_value("5 days");
        }

        // A default ad request with no extra targeting, loaded straight into the banner.
        adRequest = new AdRequest.Builder().build();
        adView1 = rootView.findViewById(R.id.adView1);
        adView1.loadAd(adRequest);

        footer_email = rootView.findViewById(R.id.email_footer);
        footer_smart_version = rootView.findViewById(R.id.smart_contact_ver_footer);

        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Falls back to an empty string, so the footer is blank before an email has been stored.
        String email = prefs.getString("email-id", "");

        footer_email.setText(email);
        packageManager = getActivity().getPackageManager();

        try {
            // Flag 0 asks only for the basic package info, which is enough for versionName.
            pInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) { e1.printStackTrace(); }
        version_name = pInfo.versionName;

        // For a versionName of "1.2" the footer reads "BackupContact v1.2".
        String versionText="BackupContact v"+version_name;
        footer_smart_version.setText(versionText);

        // If the adapter constructor throws, expandableListAdapter stays null. setAdapter then
        // gets null, and the notifyDataSetChanged call in the child listener would throw.
        try {
            expandableListAdapter = new SettingExpandableListAdapter(getContext(), menu, sub_menu);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        my_expandableListView.setAdapter(expandableListAdapter);
        // Positions 0, 1, 3 and 4 run an action; position 2 has no case, so a tap there only
        // expands or collapses its reminder children.
        my_expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                switch (groupPosition) {
                    case 0:
                        //Changing the PIN of the user
                        dialog = new Dialog(getContext());
                        // requestFeature must come before setContentView, or the platform throws
                        // once content has been added.
                        if (dialog.getWindow() != null)
                            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        dialog.setContentView(R.layout.change_passwd_dialog);
                        // Back and outside taps do not close the dialog; only Cancel or a Save
                        // that passes validation dismisses it.
                        dialog.setCancelable(false);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();

                        current_password = dialog.findViewById(R.id.current_password);
                        new_password = dialog.findViewById(R.id.new_password);
                        confirm_new_password = dialog.findViewById(R.id.confirm_new_password);
                        btn_cancel = dialog.findViewById(R.id.btn_cancel);
                        save_button = dialog.findViewById(R.id.save_button);

                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(dialog!=null&&dialog.isShowing())
                                dialog.dismiss();
                            }
                        });
                        save_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checks run in order and stop at the first failure: old PIN, new
                                // PIN, confirmation, then a match. The match ignores case, so
                                // "abc" and "ABC" count as equal.
                                currentPwd = current_password.getText().toString();
                                newPwd = new_password.getText().toString();
                                confirmNewPwd = confirm_new_password.getText().toString();

                                if (currentPwd.equalsIgnoreCase("")) {
                                    Toast.makeText(getContext(), "Old PIN is required", Toast.LENGTH_SHORT).show();
                                } else if (newPwd.equalsIgnoreCase("")) {
                                    Toast.makeText(getContext(), "New PIN is required", Toast.LENGTH_SHORT).show();
                                } else if (confirmNewPwd.equalsIgnoreCase("")){
                                    Toast.makeText(getContext(), "Confirm PIN is required", Toast.LENGTH_SHORT).show();
                                } else if (!newPwd.equalsIgnoreCase(confirmNewPwd)){
                                    Toast.makeText(getContext(), "Confirm PIN doesn't matches", Toast.LENGTH_SHORT).show();
                                } else {
                                    //send new pwd to server
                                    hashMap=new HashMap<>();
                                    hashMap.put("registered_email", userDataPrefs.getString("registered_email",""));
                                    hashMap.put("new_pswd", newPwd);
                                    hashMap.put("old_pswd", currentPwd);
                                    new HttpHelperFragment(Constants.CHANGE_PASSWORD_URL,SettingFragment.this,hashMap,
                                                           getActivity(),true,"Updating password");

                                    // The dialog closes as soon as the request starts, so success
                                    // or failure is reported only through the reply's toast.
                                    if(dialog!=null&&dialog.isShowing())
                                        dialog.dismiss();
                                }
                            }
                        });
                        break;

                    case 1:
                        //Sending the password to the registered email
                        hashMap=new HashMap<>();
                        hashMap.put("registered_email", userDataPrefs.getString("registered_email",""));
                        if(userDataPrefs.getString("registered_email","").equalsIgnoreCase("")){
                            //dialog for asking email from the user
                            final Dialog dialog=new Dialog(getContext());
                            if(dialog.getWindow()!=null)
                                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.contact_backup_dialog);

                            final EditText edt_email_id=dialog.findViewById(R.id.edt_email_id);
                            Button btn_send=dialog.findViewById(R.id.btn_send);
                            Button btn_cancel=dialog.findViewById(R.id.btn_cancel);

                            btn_send.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(dialog!=null&&dialog.isShowing())
                                        dialog.dismiss();

                                    // Overwrites the empty stored address with whatever was typed.
                                    // No format check is made, so an empty entry is sent as is.
                                    hashMap.put("registered_email",edt_email_id.getText().toString());
                                    new HttpHelperFragment(Constants.SEND_PASSWORD_URL,SettingFragment.this,hashMap,getActivity(),
                                            true,"Sending password...");
                                }
                            });
                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(dialog!=null&&dialog.isShowing())
                                    dialog.dismiss();
                                }
                            });
                            // Shown only after both listeners are attached, so neither button can
                            // be tapped while it has no handler.
                            dialog.show();

                        } else{
                            //use saved email
                            new HttpHelperFragment(Constants.SEND_PASSWORD_URL,SettingFragment.this,hashMap,getActivity(),
                                    true,"Sending password...");
                        }
                        break;

                    case 3:
                        //Sending feedback
                        commonIntent=new Intent(Intent.ACTION_VIEW);
                        commonIntent.setType("plain/text");
                        commonIntent.putExtra(Intent.EXTRA_SUBJECT,"We are specialized into Web Development and Mobile " +
                                "development (iOS & android). Download https://play.google.com/store/apps/details?id=com.example.placeholderapp ");
                        commonIntent.setData(Uri.parse("mailto:info@company.example"));
                        startActivity(Intent.createChooser(commonIntent, "Give Your Feedback"));
                        break;

                    case 4:

                        //reset the app, which logs the user out
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        builder.setTitle("Reset");
                        builder.setMessage("Are you sure, you want to reset this app?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Removes every notification this app is currently showing.
                                NotificationManager manager=(NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                manager.cancelAll();

                                SharedPreferences.Editor dataEditor = getContext().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                                // The editor applies clear before any puts regardless of call
                                // order, so the "data" file ends up holding only isflagLogin set
                                // to false.
                                dataEditor.putBoolean("isflagLogin", false);
                                dataEditor.clear();
                                dataEditor.apply();

                                SharedPreferences.Editor editor=pinPrefs.edit();
                                editor.clear();
                                editor.apply();

                                reminderPrefsEditr=reminderPrefs.edit();
                                reminderPrefsEditr.clear();
                                reminderPrefsEditr.apply();

                                // Looked up again by name so that the editor writes to the same
                                // "userData" file read in onCreateView.
                                userDataPrefs = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
                                userDataPrefsEditor=userDataPrefs.edit();
                                userDataPrefsEditor.clear();
                                userDataPrefsEditor.apply();

                                // Holds its own stored email data, which the reset wipes along
                                // with the rest.
                                emailPrefs = getContext().getSharedPreferences("email data", Context.MODE_PRIVATE);
                                emailPrefsEditor=emailPrefs.edit();
                                emailPrefsEditor.clear();
                                emailPrefsEditor.apply();

                                SharedPreferences.Editor setRemindr = getContext().getSharedPreferences("reminder", Context.MODE_PRIVATE).edit();
                                setRemindr.clear();
                                setRemindr.apply();

                                // Rebuilds the alarm's PendingIntent from the same receiver class
                                // and request code RQS_1. Extras do not count when PendingIntents
                                // are matched, so the "option" extra does not affect which alarm
                                // is found.
                                alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                                intent = new Intent(getContext(), NotificationBroadcastReceiver.class);

                                reschedulePrefs = getContext().getSharedPreferences("reschedule", Context.MODE_PRIVATE);

                                intent.putExtra("option", reschedulePrefs.getString("option", ""));
                                pendingIntent = PendingIntent.getBroadcast(getContext(), RQS_1, intent, PendingIntent.FLAG_ONE_SHOT);

                                // Cancels any alarm whose intent matches, then cancels the
                                // PendingIntent token itself.
                                alarmManager.cancel(pendingIntent);
                                pendingIntent.cancel();
                                // Marks the session as logged out; the drawer is refreshed only
                                // when the host really is MainActivity, because
                                // notifyDrawerAdapter exists only there.
                                Constants.isCheckLogin=false;
                                FragmentActivity act=getActivity();
                                if(act instanceof MainActivity)
                                    ((MainActivity)act).notifyDrawerAdapter();

                                Intent mainActivityIntent=new Intent(getContext(),MainActivity.class);
                                // If MainActivity is already in the task, the activities above it
                                // are finished and it comes to the front, so the user lands on the
                                // main screen after the reset.
                                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mainActivityIntent);
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // No is the only dismissal path that needs code; the builder's
                                // dialog is otherwise cancelable.
                                if(dialogInterface != null)
                                    dialogInterface.dismiss();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        break;
                }
                // Returning false leaves the default expand and collapse behaviour in place for
                // every group, including those that just ran an action.
                return false;
            }
        });
        my_expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        my_expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        // Only group 2 children are handled: child positions 0 to 3 map to 5, 10, 15 and 30 days,
        // and other groups' children do nothing.
        my_expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                switch (groupPosition){
                    case 2:
                        switch (childPosition){
                            case 0:
                                reminder_options.set_checked_value("5 days");
                                break;

                            case 1:
                                reminder_options.set_checked_value("10 days");
                                break;

                            case 2:
                                reminder_options.set_checked_value("15 days");
                                break;

                            case 3:
                                reminder_options.set_checked_value("30 days");
                                break;
                        }
                        // Redraws the rows so the tick from set_checked_value appears at once;
                        // this needs a non-null adapter from onCreateView.
                        expandableListAdapter.notifyDataSetChanged();

                        break;
                    }
                // Returning false reports the click as not consumed.
                return false;
            }
        });

        return rootView;
    }

    /**
     * Callback for both requests started above. It dispatches on URL, and any URL other than
     * CHANGE_PASSWORD_URL is handled as the send-password reply.
     */
    @Override
    public void SetBackApiResponse(String url, String response) {

        if(url.equals(Constants.CHANGE_PASSWORD_URL)){
            // A null or empty reply is dropped silently, with no toast.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // The server's message is shown when success is "true" or "false"; any other
                    // value shows nothing. A missing key throws JSONException, which is only
                    // logged.
                    if (responseObj.getString("success").equalsIgnoreCase("true")) {
                        Toast.makeText(getContext(), responseObj.getString("message"), Toast.LENGTH_LONG).show();
                    } else if (responseObj.getString("success").equalsIgnoreCase("false")) {
                        Toast.makeText(getContext(), responseObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else{
            if (response != null && !response.equals("")) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // Only success "true" gives feedback here; a "false" reply shows nothing.
                    if (responseObj.getString("success").equalsIgnoreCase("true")) {
                        Toast.makeText(getContext(), "Password sent successfully, check your inbox ", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
