/*
 * Backs up the device's contacts to a single vCard file, then emails that file and uploads it,
 * after first logging the user in and saving the profile. calltakebackup runs TakeBackup, which
 * writes every contact's vCard into one .vcf file and hands its path to the home fragment. Logging
 * in goes through callfacebooklogin, whose Login task posts credentials, or through a response
 * given to handleloginresponse. Both paths store the user object in several SharedPreferences
 * files, replace a five-day reminder alarm, and then open MainActivity. On the home screen they
 * instead either ask before a new backup, once three or more backups are recorded, or call
 * sendemailwithattachment, which opens a mail chooser and starts UploadTask. The outer fields
 * (hashMap, user_id, the preference handles, the alarm objects) are shared scratch state that the
 * inner tasks overwrite too.
 */
package com.client.backupcontact.HelperClass;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.DataBase.AlarmHandler;
import com.client.backupcontact.DataModel.AlarmData;
import com.client.backupcontact.FragmentClass.HomeScreenFragment;
import com.client.backupcontact.Notification.NotificationBroadcastReceiver;
import com.client.backupcontact.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one screen: it keeps that screen's context, fragment, activity and home
 * fragment, and every method and inner task reads and replaces the same fields. So a later call
 * overwrites the hashMap, user_id and alarm objects left by an earlier one.
 */
public class callApi {

    Context context;
    Fragment fragment;
    Activity activity;
    /**
     * Request parameters, rebuilt before each request. After a login the user_id and seven profile
     * fields are also collected here and then saved under the LOGIN preferences.
     */
    HashMap<String, String> hashMap;
    /**
     * Backup list from the last previous-backup response that was parsed here. It keeps its old
     * value, or stays null, when a from_home response goes to the fragment instead.
     */
    JSONArray jsonBackupArray;
    Intent commonIntent;
    /**
     * Number of rows the contacts query returned in the latest TakeBackup run.
     */
    int total_num_contacts_for_mail;
    String user_id;
    /**
     * Path of the .vcf written by the latest TakeBackup run; the same string is copied into
     * frag.storage_path.
     */
    String storage_path;
    /**
     * Result slot for getFolderPath, which returns this field, so a failed lookup leaves whatever
     * path an earlier call set.
     */
    String folderPath;
    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    Intent alarmIntent;
    /**
     * Same request code for every reminder PendingIntent here, so a newly built one with the same
     * intent matches the earlier one and can cancel it.
     */
    static final int RQS_1 = 1;
    SharedPreferences reschedulePrefs;
    SharedPreferences.Editor reschedulePrefsEditor;
    SharedPreferences reminderPrefs;
    SharedPreferences.Editor reminderEdit;
    String addedDateString;
    SharedPreferences.Editor editEmail;
    SharedPreferences pinPrefs;
    SharedPreferences.Editor toggleEdit;
    HomeScreenFragment frag;
    /**
     * "email data" holds "user email" and the "total backups" count that decides between the
     * backup dialog and sending the file straight away.
     */
    SharedPreferences userDataPrefs, emailPrefs;
    /**
     * "data" holds email-id, isflagLogin, user_id and last_backup_date.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor userDataPrefsEditor;
    ArrayList<AlarmData> alarmDatas;
    TakeBackup takeBackupAsync;
    /**
     * Last backup date converted to device time by Login, or the placeholder it uses when parsing
     * fails.
     */
    String local_date = "";

    /**
     * Opens the four preference files at once, so the response handlers can use them straight
     * away; frag must be non-null for TakeBackup and for the from_home paths.
     */
    public callApi(Context context, Fragment fragment, Activity activity, HomeScreenFragment frag) {
        this.context = context;
        this.fragment = fragment;
        this.activity = activity;
        this.frag = frag;
        emailPrefs = context.getSharedPreferences("email data", Context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        pinPrefs = context.getSharedPreferences("toggle flag", Context.MODE_PRIVATE);
        userDataPrefs = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
    }

    /**
     * Handles a login response: sets the PIN flag, requests the backup history, stores the first
     * user_details object, replaces the reminder alarm, then navigates or continues to the backup
     * step. A JSONException, for example when user_details is missing, is only logged after the
     * PIN flag is saved, so no alarm is set and nothing opens.
     */
    public void handleloginresponse(JSONObject responseobj, String fromwhere, String reg_email, String keepstorepath) {
        try {
            SharedPreferences.Editor editor = pinPrefs.edit();
            editor.putString("pin", "set");
            editor.apply();
            JSONArray jsonArray = responseobj.getJSONArray("user_details");
            // An empty array skips all profile storage but still reaches the alarm and navigation
            // steps below.
            if (jsonArray.length() > 0) {
                JSONObject userobj = jsonArray.getJSONObject(0);
                hashMap = new HashMap<String, String>();
                hashMap.put("user_id", userobj.optString("user_id"));
                user_id = userobj.optString("user_id");
                /*get all backup event*/
                new HttpHelperFragment(Constants.PREVIOUS_BACKUP_URL, fragment, hashMap, activity, false, "Loading...");
                // A new map is built here, so the profile fields added below go into a different
                // map object from the one just passed to the history request.
                hashMap = new HashMap<String, String>();
                hashMap.put("user_id", userobj.optString("user_id"));
                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putString("email-id", userobj.optString("registered_email"));
                editor2.putBoolean("isflagLogin", true);
                editor2.putString("user_id", user_id);
                editor2.apply();
                Constants.isCheckLogin = true;

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).notifyDrawerAdapter();
                }

                userDataPrefs = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
                userDataPrefsEditor = userDataPrefs.edit();
                userDataPrefsEditor.putString("user_id", userobj.optString("user_id"));
                userDataPrefsEditor.putString("registered_email", userobj.optString("registered_email"));
                userDataPrefsEditor.putBoolean("isLogin", true);
                // backup_count and last_backup_date are saved as the raw strings from the
                // response; Login stores a converted date instead.
                userDataPrefsEditor.putString("backup_count", userobj.optString("backup_count"));
                userDataPrefsEditor.putString("last_backup_date", userobj.optString("last_backup_date"));
                userDataPrefsEditor.apply();

                hashMap.put("u_firstname", userobj.optString("u_firstname"));
                hashMap.put("u_lastname", userobj.optString("u_lastname"));
                hashMap.put("u_email", userobj.optString("u_email"));
                hashMap.put("registered_email", userobj.optString("registered_email"));
                hashMap.put("facebook_id", userobj.optString("facebook_id"));
                hashMap.put("password", userobj.optString("password"));
                hashMap.put("birthday", userobj.optString("u_birthday"));
                editEmail = emailPrefs.edit();
                editEmail.putString("user email", userobj.optString("registered_email"));
                // optInt gives 0 when backup_count is missing or empty.
                editEmail.putInt("total backups", userobj.optInt("backup_count"));
                editEmail.apply();
                // The map now holds eight keys: user_id and the seven profile fields put above.
                PefUtils.saveRegisteredData(context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE), hashMap);
                Constants.registered_email = userobj.optString("registered_email");
                Constants.isLogin = true;
            }
            /*notification*/
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmIntent = new Intent(context, NotificationBroadcastReceiver.class);
            alarmIntent.putExtra("option", "5");
            pendingIntent = PendingIntent.getBroadcast(context, RQS_1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself makes it unusable, which is why an identical one
            // is created again two lines below before scheduling.
            pendingIntent.cancel();
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            pendingIntent = PendingIntent.getBroadcast(context, RQS_1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);

            reminderPrefs = context.getSharedPreferences("reminder", Context.MODE_PRIVATE);
            reminderEdit = reminderPrefs.edit();
            // The option saved here matches the "option" extra on the alarm intent.
            reminderEdit.putString("option", "5");
            reminderEdit.apply();
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.ENGLISH);
            String formattedDate = df.format(new Date());
            // c now lies 120 hours, or five days, ahead; for example a login at Monday 10:15 gives
            // an alarm at Saturday 10:15.
            c.add(Calendar.HOUR, 120);
            Date currentDatePlusOne = c.getTime();
            addedDateString = df.format(currentDatePlusOne);
            reschedulePrefs = context.getSharedPreferences("reschedule", Context.MODE_PRIVATE);
            reschedulePrefsEditor = reschedulePrefs.edit();
            // The alarm time is also saved as a formatted string so it can be read back later, in
            // the same pattern as formattedDate.
            reschedulePrefsEditor.putString("alarm_time", addedDateString);
            reschedulePrefsEditor.putString("option", "5");
            reschedulePrefsEditor.apply();
            // Sets AM/PM from the current time's marker. Apart from a clock change in between,
            // five whole days keep the same half of the day, so c is normally left unchanged.
            if (formattedDate.contains("PM") || formattedDate.contains("pm")) {
                c.set(Calendar.AM_PM, Calendar.PM);
            } else {
                c.set(Calendar.AM_PM, Calendar.AM);
            }
            // Before KitKat set() fires at the given time; from KitKat on set() may be batched and
            // delayed, so setExact keeps the time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
            }

            // Only the from_home caller goes on to the backup step; every other caller just opens
            // MainActivity.
            if (fromwhere.equalsIgnoreCase("from_home")) {
                /*condition for shared backup three*/
                if (emailPrefs.getInt("total backups", 0) >= 3) {
                    final Dialog dialog = new Dialog(context);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    }
                    dialog.setContentView(R.layout.take_back_dialog);
                    // Not cancelable, so only the two buttons can close it.
                    dialog.setCancelable(false);
                    TextView ok_backup, cancelbackup;
                    ok_backup = dialog.findViewById(R.id.ok_backup);
                    cancelbackup = dialog.findViewById(R.id.cancel);
                    cancelbackup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    ok_backup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The id is read again from userData when the button is clicked; an
                            // empty id makes the click just close the dialog.
                            userDataPrefs = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
                            user_id = userDataPrefs.getString("user_id", "");
                            if (!user_id.equalsIgnoreCase("")) {
                                /*get all backup event*/
                                frag.lessthanthree_history_data = false;
                                hashMap = new HashMap<String, String>();
                                hashMap.put("user_id", user_id);
                                new HttpHelperFragment(Constants.PREVIOUS_BACKUP_URL, fragment, hashMap, activity, false, "Loading...");
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // Fewer than three backups: emails the file at keepstorepath to reg_email and
                    // uploads it with the stored user email.
                    sendemailwithattachment(reg_email, keepstorepath, emailPrefs.getString("user email", ""));
                }
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For from_home with the fragment flag cleared, passes the whole response to
     * frag.setBackupHistory. Otherwise it stores the length of file_backup as "total backups".
     * Afterwards, the first element of jsonBackupArray, if any, sets last_backup_date in "data".
     * On the setBackupHistory branch that array is whatever an earlier call left.
     */
    public void handlepreviousbackupresponse(JSONObject responseobj, String fromwhere) {

        try {
            if (fromwhere.equalsIgnoreCase("from_home")) {
                if (!frag.lessthanthree_history_data) {
                    frag.setBackupHistory(responseobj);
                } else {
                    // Flag still set: only the count is refreshed, e.g. a three-entry array stores
                    // 3.
                    jsonBackupArray = responseobj.getJSONArray("file_backup");
                    editEmail = emailPrefs.edit();
                    editEmail.putInt("total backups", jsonBackupArray.length());
                    editEmail.apply();
                }
            } else {
                jsonBackupArray = responseobj.getJSONArray("file_backup");
                editEmail = emailPrefs.edit();
                editEmail.putInt("total backups", jsonBackupArray.length());
                editEmail.apply();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        if (jsonBackupArray != null && jsonBackupArray.length() > 0) {
            for (int i = 0; i < jsonBackupArray.length(); i++) {
                try {
                    JSONObject backup_history_obj = jsonBackupArray.getJSONObject(i);
                    // Only element 0 is used; its created_date string is stored as it is, with no
                    // time-zone conversion.
                    if (i == 0) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last_backup_date", backup_history_obj.optString("created_date"));
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Passes fbid and fbtoken to Login as its email and password arguments, so they are posted as
     * email_id and password; storage_path and reg_email are kept for after the response.
     */
    public void callfacebooklogin(Activity activity, String fbid, String fbtoken, String from_where, String search_label, String storage_path, String reg_email) {
        new Login(activity, fbid, fbtoken, from_where, search_label, storage_path, reg_email).execute();
    }


    /*call the backup*/
    public void calltakebackup() {

        // Runs on the thread pool so the export does not queue behind other AsyncTasks on the
        // default serial executor; each call replaces takeBackupAsync.
        takeBackupAsync = new TakeBackup();
        takeBackupAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void handleUploadTask(String registered_email, String storage_path, String registered_email2) {

        // Same as calling sendemailwithattachment directly: the first address receives the email,
        // the second is sent with the upload.
        sendemailwithattachment(registered_email, storage_path, registered_email2);
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss as America/Los_Angeles time and writes it in the device's zone as
     * dd MMM yyyy HH:mm:ss. For example 08:00:00 on a winter day there (UTC-8) shows as 16:00:00
     * the same day on a device set to UTC. An empty or malformed string throws ParseException.
     */
    private static String convert_to_local_date(String server_date) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        inputFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));

        Date parsedDate = inputFormat.parse(server_date);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        outputFormat.setTimeZone(TimeZone.getDefault());
        return outputFormat.format(parsedDate);
    }

    /**
     * Posts the backup file as a multipart form together with user_id and email, showing a
     * blocking dialog meanwhile. A success reply is recorded locally before MainActivity is
     * opened.
     */
    private class UploadTask extends AsyncTask<Void, JSONObject, JSONObject> {

        String filePath;
        Context context;
        String email;
        private Dialog dialog;

        public UploadTask(String path, String email, Context context) {
            this.filePath = path;
            this.context = context;
            this.email = email;
            uploadDialog = new ProgressDialog(this.context);
        }

        private ProgressDialog uploadDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A full-screen, non-cancelable dialog blocks the screen until onPostExecute dismisses
            // it.
            dialog = new Dialog(context);
            if (dialog.getWindow() != null) {
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.fragment_http_helper);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... v) {
            // user_id is read fresh from userData on the background thread; when no login stored
            // it, an empty string is sent.
            userDataPrefs = activity.getSharedPreferences("userData", Context.MODE_PRIVATE);
            user_id = userDataPrefs.getString("user_id", "");
            try {
                File file = new File(filePath);

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost(Constants.UPLOAD_BACKUP_URL);
                FileBody fileBody = new FileBody(file);

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                // Browser-compatible mode writes each part with only Content-Disposition and
                // Content-Type headers.
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart("userfile", fileBody);
                builder.addPart("user_id", new StringBody(user_id));
                builder.addPart("email", new StringBody(email));
                postRequest.setEntity(builder.build());
                HttpResponse response = httpClient.execute(postRequest);

                // The body is read as UTF-8 and its lines are joined without separators before
                // parsing. A body that is not JSON, or any network or I/O error, ends in the catch
                // and a null result.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String sResponse;
                StringBuilder s = new StringBuilder();
                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                return new JSONObject(s.toString());
            } catch (Exception e) {
                // something went wrong. connection with the server error
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is dismissed first on every outcome.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (json != null) {
                try {
                    // "true" or "false" each show a toast. Any other value shows nothing. A
                    // missing "success" key throws, and that exception is only logged.
                    if (json.getString("success").equalsIgnoreCase("true")) {
                        Toast.makeText(context, "Backup successful", Toast.LENGTH_LONG).show();
                        // The new backup id is stored with count "1" and an empty fire time
                        // through AlarmHandler.syncDatabase.
                        String backup_id = json.optString("cb_id");
                        AlarmHandler alarmHandler = new AlarmHandler(context);
                        alarmDatas = new ArrayList<>();
                        AlarmData alarmData = new AlarmData();
                        alarmData.setBackup_id(backup_id);
                        alarmData.setCount("1");
                        alarmData.setAlarm_fire_time("");
                        alarmDatas.add(alarmData);
                        alarmHandler.syncDatabase(alarmDatas);
                        Date currentTime = Calendar.getInstance().getTime();
                        // The backup time is saved in the device's default date-time format under
                        // "last backup" in the toggle flag preferences.
                        String localTime = java.text.DateFormat.getDateTimeInstance().format(currentTime);
                        toggleEdit = pinPrefs.edit();
                        toggleEdit.putString("last backup", localTime);
                        toggleEdit.apply();
                        emailPrefs = context.getSharedPreferences("email data", Context.MODE_PRIVATE);
                        // Adds one to the stored count; for example 2 becomes 3, which makes the
                        // next from_home login show the backup dialog.
                        int total_backups = emailPrefs.getInt("total backups", 0);
                        editEmail = emailPrefs.edit();
                        editEmail.putInt("total backups", total_backups + 1);
                        editEmail.apply();
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);

                    } else if (json.getString("success").equalsIgnoreCase("false")) {
                        Toast.makeText(context, "Backup unsuccessful", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                // A null result means the request or the JSON parse failed in doInBackground.
                Toast.makeText(context, "Backup unsuccessful", Toast.LENGTH_LONG).show();
            }

        }
    }



    /*------------------------take backup--------------------------------*/

    private class TakeBackup extends AsyncTask<String, String, Long> {

        /**
         * Set false when the contacts query returns null or no rows, so onPostExecute leaves the
         * button as it was. An exception during the export leaves it true.
         */
        private boolean contact_presents = true;

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread; values[0] is a whole-number percentage as text.
            frag.percentage.setText(values[0] + " %");
            frag.mProgress.setProgress(Integer.parseInt(values[0]));
            super.onProgressUpdate(values);
        }

        @Override
        protected Long doInBackground(String... arg0) {

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US);
            String formattedDate = df.format(c.getTime());
            userDataPrefs = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
            user_id = userDataPrefs.getString("user_id", "");
            // Name is SCM1, the user id, then a minute stamp; for example user 42 at 14:05 gives
            // SCM142_yyyyMMdd_1405.vcf. Two backups in the same minute get the same name.
            String vcfTitle = "SCM1" + user_id + "_" + formattedDate + ".vcf";
            ArrayList<String> vCardList = new ArrayList<>();
            // Queries every contact with all columns; each row's LOOKUP_KEY is used below to fetch
            // that contact's vCard.
            Cursor phones = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (phones != null && phones.getCount() > 0) {

                // Kept as float so the percentage below is computed without integer division.
                final float totalContacts = phones.getCount();
                total_num_contacts_for_mail = phones.getCount();
                try {
                    String path = getFolderPath(context);
                    File vcfDirectory = new File(path);
                    boolean exists = true;

                    if (!vcfDirectory.exists()) {
                        // mkdir creates only the last directory level; if it fails nothing is
                        // written, yet contact_presents is still set true.
                        exists = vcfDirectory.mkdir();
                    }


                    if (exists) {
                        storage_path = new File(path, vcfTitle).getPath();
                        frag.storage_path = storage_path;
                        // Opened with append false, so a file of the same name is replaced.
                        FileOutputStream outputStream = new FileOutputStream(storage_path, false);
                        phones.moveToFirst();

                        String contactKey = "";
                        for (int i = 0; i < phones.getCount(); i++) {

                            String displayName = phones.getString(phones.getColumnIndex(
                                    ContactsContract.Contacts.DISPLAY_NAME));
                            contactKey = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                            // Each contact's vCard is read through the lookup key appended to the
                            // vCard content URI.
                            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, contactKey);
                            AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                            FileInputStream fis = fd.createInputStream();
                            String VCard;
                            try {
                                // When the declared length is unknown it is -1, so the array size
                                // is negative and the allocation throws, moving control to the
                                // catch below.
                                byte[] buf = new byte[(int) fd.getDeclaredLength()];
                                fis.read(buf);
                                // Decoded with the platform default charset.
                                VCard = new String(buf);
                                fd.close();
                            } catch (Exception ex) {
                                // declared length unknown: read the whole stream instead
                                byte[] buf = readBytes(fis);
                                fis.read(buf);
                                VCard = new String(buf);
                                fd.close();
                            }
                            vCardList.add(VCard);

                            final int position = i;
                            // Posts the progress through the activity's UI thread; progress =
                            // ceil((i+1) * 100 / total). For example three contacts give 34, 67
                            // and 100.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Double value = ((position + 1) * (100.0 / totalContacts));
                                    int progress = (int) Math.ceil(value.floatValue());
                                    publishProgress(progress + "");
                                }
                            });
                            // The cursor moves on before the write, but the write uses vCardList
                            // at index i, so it is still this contact's text.
                            phones.moveToNext();
                            // Each vCard is appended in cursor order, so the file is all contacts'
                            // vCards one after another.
                            outputStream.write(vCardList.get(i).getBytes());

                        }
                        outputStream.close();
                        phones.close();
                    }
                    contact_presents = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                contact_presents = false;
            }
            // Also reached when the query returned no rows or the export threw.
            if (phones != null) {
                phones.close();
            }
            return null;
        }

        /**
         * The button is re-enabled, and turned into "Email it" only when there were contacts to
         * back up.
         */
        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            frag.takeBackup.setEnabled(true);
            if (!contact_presents) {
                return;
            }
            frag.takeBackup.setText("Email it");
            frag.takeBackup.setTextColor(Color.parseColor("#FFFFFF"));

            // Replaces the old listener, so the next tap opens the fragment's share dialog instead
            // of starting another export.
            frag.takeBackup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frag.showShareDialog();
                }
            });

        }

        /**
         * Copies the stream in 1 KB chunks until it ends; for example 2500 bytes arrive as 1024,
         * 1024 and 452.
         */
        private byte[] readBytes(InputStream inputStream) throws IOException {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
        }


        /**
         * get the folder path for storing the contact backup
         */
        private String getFolderPath(Context context) {
            // first, try to get the external dir
            if (isSdPresent()) {
                try {
                    // getExternalFilesDir returns an app-specific directory and creates it itself.
                    // A null result would become the text "null" through String.valueOf.
                    File vcfDirectory = new File(String.valueOf(context.getExternalFilesDir("/SCM1ContactBackup")));
                    if (!vcfDirectory.exists()) {
                        vcfDirectory.mkdirs();
                        folderPath = vcfDirectory.getAbsolutePath();
                    } else if (vcfDirectory.exists()) {
                        folderPath = vcfDirectory.getAbsolutePath();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Assigned again after the try, so the external branch always returns this value,
                // whatever the try did.
                folderPath = String.valueOf(context.getExternalFilesDir("/SCM1ContactBackup/"));
            } else {
                // if external storage is not mounted, use the cache dir
                try {
                    // When external storage is not mounted, a subdirectory of the app cache dir is
                    // used; an exception leaves folderPath from an earlier call.
                    File vcfDirectory = new File(context.getCacheDir(), "SCM1" +
                            "ContactBackup/");
                    if (!vcfDirectory.exists()) {
                        vcfDirectory.mkdirs();
                        folderPath = vcfDirectory.getAbsolutePath();
                    } else if (vcfDirectory.exists()) {
                        folderPath = vcfDirectory.getAbsolutePath();
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return folderPath;
        }

        /**
         * check the sdcard
         *
         * @return boolean
         */
        public boolean isSdPresent() {
            // True only when the external storage state is MEDIA_MOUNTED; a read-only mount counts
            // as absent.
            return android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
        }
    }


    /*---------------------Login API-------------------------------*/

    private class Login extends AsyncTask<String, Integer, String> {

        String email;
        String password;
        Activity activity;
        String from_where;
        String search_label;
        String storage_path;
        String reg_email;

        public Login(Activity activity, String email, String password, String from_where, String search_label, String storage_path, String reg_email) {
            this.email = email;
            this.activity = activity;
            this.password = password;
            this.from_where = from_where;
            this.search_label = search_label;
            this.storage_path = storage_path;
            this.reg_email = reg_email;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            URL url;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(Constants.REGISTER_USER_URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                InputStream in;
                // Uses the outer class's hashMap field, replacing whatever map an earlier call
                // left there.
                hashMap = new HashMap<>();
                hashMap.put("email_id", email);
                hashMap.put("password", password);
                hashMap.put("phoneNo", "");
                hashMap.put("gender", "");

                // n counts the keys so only the last one lacks a trailing "&"; four keys give
                // k1=v1&k2=v2&k3=v3&k4=v4 in HashMap iteration order.
                int n = 1;
                String urlParameters1 = "";

                for (String key : hashMap.keySet()) {
                    // Values are URL-encoded, keys are not; a null email or password becomes the
                    // text "null" through String.valueOf.
                    String value = URLEncoder.encode(String.valueOf(hashMap.get(key)), "UTF-8");
                    if (n < hashMap.size()) {
                        urlParameters1 += key
                                + "="
                                + value + "&";
                    }
                    if (n == hashMap.size()) {
                        urlParameters1 += key
                                + "="
                                + value;
                    }
                    n++;
                }
                // Only a 20-second connect timeout is set; reading uses the default read timeout.
                urlConnection.setConnectTimeout(20000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(
                        urlConnection.getOutputStream());
                // writeBytes keeps the low byte of each char, which is enough because the encoded
                // parameters are ASCII.
                wr.writeBytes(urlParameters1);
                wr.flush();
                wr.close();
                int responseCode = urlConnection.getResponseCode();
                //if response code is 200/OK then read
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    response = convertInputStreamToString(in);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            //if the request failed, return an empty string
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty or null response shows the error toast; a body that is not JSON shows it
            // too and returns. A success other than "true" shows nothing at all.
            if (s != null && !s.equals("")) {
                JSONObject responseobj = null;
                try {
                    responseobj = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
                    return;
                }

                try {

                    String success = responseobj.optString("success");
                    // The preference handles are reopened from this task's own activity before
                    // use.
                    pinPrefs = activity.getSharedPreferences("toggle flag", Context.MODE_PRIVATE);
                    userDataPrefs = activity.getSharedPreferences("userData", Context.MODE_PRIVATE);
                    emailPrefs = activity.getSharedPreferences("email data", Context.MODE_PRIVATE);
                    prefs = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
                    if (success.equalsIgnoreCase("true")) {
                        SharedPreferences.Editor editor = pinPrefs.edit();
                        editor.putString("pin", "set");
                        editor.apply();
                        JSONArray jsonArray = responseobj.getJSONArray("user_details");
                        if (jsonArray.length() > 0) {
                            JSONObject userobj = jsonArray.getJSONObject(0);
                            user_id = userobj.optString("user_id");
                            hashMap = new HashMap<String, String>();
                            hashMap.put("user_id", userobj.optString("user_id"));
                            SharedPreferences.Editor editor2 = prefs.edit();
                            // Stores the email passed to this task, not the registered_email from
                            // the response, under email-id.
                            editor2.putString("email-id", email);
                            editor2.putBoolean("isflagLogin", true);
                            editor2.putString("user_id", user_id);
                            editor2.apply();
                            Constants.isCheckLogin = true;
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).notifyDrawerAdapter();
                            }
                            userDataPrefs = activity.getSharedPreferences("userData", Context.MODE_PRIVATE);
                            userDataPrefsEditor = userDataPrefs.edit();
                            userDataPrefsEditor.putString("user_id", userobj.optString("user_id"));
                            userDataPrefsEditor.putString("registered_email", userobj.optString("registered_email"));
                            userDataPrefsEditor.putBoolean("isLogin", true);
                            userDataPrefsEditor.putString("backup_count", userobj.optString("backup_count"));
                            try {
                                // The date is read from the response. A missing or unparseable
                                // value becomes the placeholder below.
                                local_date = convert_to_local_date(userobj.optString("last_backup_date"));
                            } catch (ParseException e) {
                                local_date = "00-00-0000 00:00";
                                e.printStackTrace();
                            }
                            // The converted date, or the placeholder, is stored instead of the raw
                            // server string.
                            userDataPrefsEditor.putString("last_backup_date", local_date);
                            userDataPrefsEditor.apply();
                            hashMap.put("u_firstname", userobj.optString("u_firstname"));
                            hashMap.put("u_lastname", userobj.optString("u_lastname"));
                            hashMap.put("u_email", userobj.optString("u_email"));
                            hashMap.put("registered_email", userobj.optString("registered_email"));
                            hashMap.put("facebook_id", userobj.optString("facebook_id"));
                            hashMap.put("password", userobj.optString("password"));
                            hashMap.put("birthday", userobj.optString("u_birthday"));
                            editEmail = emailPrefs.edit();
                            editEmail.putString("user email", userobj.optString("registered_email"));
                            // optInt gives 0 when backup_count is missing or not a number, which
                            // keeps the flow below the three-backup dialog.
                            editEmail.putInt("total backups", userobj.optInt("backup_count"));
                            editEmail.apply();
                            PefUtils.saveRegisteredData(activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE), hashMap);
                            Constants.registered_email = userobj.optString("registered_email");
                            Constants.isLogin = true;
                        }
                        /*notification*/
                        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                        alarmIntent = new Intent(activity, NotificationBroadcastReceiver.class);
                        alarmIntent.putExtra("option", "5");
                        pendingIntent = PendingIntent.getBroadcast(activity, RQS_1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
                        alarmManager.cancel(pendingIntent);
                        pendingIntent.cancel();
                        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                        pendingIntent = PendingIntent.getBroadcast(activity, RQS_1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);

                        reminderPrefs = activity.getSharedPreferences("reminder", Context.MODE_PRIVATE);
                        reminderEdit = reminderPrefs.edit();
                        reminderEdit.putString("option", "5");
                        reminderEdit.apply();
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.ENGLISH);
                        String formattedDate = df.format(new Date());
                        c.add(Calendar.HOUR, 120);
                        Date currentDatePlusOne = c.getTime();
                        addedDateString = df.format(currentDatePlusOne);
                        reschedulePrefs = activity.getSharedPreferences("reschedule", Context.MODE_PRIVATE);
                        reschedulePrefsEditor = reschedulePrefs.edit();
                        reschedulePrefsEditor.putString("alarm_time", addedDateString);
                        reschedulePrefsEditor.putString("option", "5");
                        reschedulePrefsEditor.apply();
                        if (formattedDate.contains("PM") || formattedDate.contains("pm")) {
                            c.set(Calendar.AM_PM, Calendar.PM);
                        } else {
                            c.set(Calendar.AM_PM, Calendar.AM);
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
                        } else {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
                        }

                        if (from_where.equalsIgnoreCase("from_home")) {
                            /*condition for shared backup three*/
                            if (emailPrefs.getInt("total backups", 0) >= 3) {
                                final Dialog dialog = new Dialog(activity);
                                if (dialog.getWindow() != null) {
                                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                }
                                dialog.setContentView(R.layout.take_back_dialog);
                                dialog.setCancelable(false);
                                TextView ok_backup, cancelbackup;
                                ok_backup = dialog.findViewById(R.id.ok_backup);
                                cancelbackup = dialog.findViewById(R.id.cancel);
                                cancelbackup.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                ok_backup.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        userDataPrefs = activity.getSharedPreferences("userData", Context.MODE_PRIVATE);
                                        user_id = userDataPrefs.getString("user_id", "");
                                        // An empty stored id makes the click just close the dialog
                                        // without requesting the history.
                                        if (!user_id.equalsIgnoreCase("")) {/*get all backup event*/
                                            frag.lessthanthree_history_data = false;
                                            hashMap = new HashMap<String, String>();
                                            hashMap.put("user_id", user_id);
                                            new HttpHelperFragment(Constants.PREVIOUS_BACKUP_URL, fragment, hashMap, activity, false, "Loading...");
                                        }
                                    }
                                });
                                dialog.show();
                            } else {
                                // Constants.registered_email was set above only when user_details
                                // had an entry. The file sent is the storage_path given to
                                // callfacebooklogin.
                                sendemailwithattachment(Constants.registered_email, storage_path, Constants.registered_email);
                            }
                        } else {
                            Intent intent = new Intent(activity, MainActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(activity, activity.getString(R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Joins all lines with no separator, using the platform default charset; a body of {"a":1}
     * split across two lines comes back as one line, which is still valid JSON.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        if (null != inputStream)
            inputStream.close();

        return result;
    }

    /*send email*/

    public void sendemailwithattachment(String registered_email, String storage_path, String registered_email2) {
        // Opens the mail chooser and then starts the upload straight away; the upload does not
        // wait for the email to be sent.
        send_email_with_attachement(registered_email, storage_path);
        new UploadTask(storage_path, registered_email2, context).execute();
    }


    /**
     * Wraps the file in a FileProvider content URI under the given authority; FileProvider throws
     * IllegalArgumentException when the file is outside its configured paths. The intent is
     * restricted to one mail app package, so the chooser offers only that app.
     */
    private void send_email_with_attachement(String registered_email, String storage_path) {
        String[] TO = {registered_email};
        File file = new File(storage_path);
        Uri uri = FileProvider.getUriForFile(activity, "com.client.backupcontact.provider", file);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // Sets a cursor-directory MIME type on the intent, with the file carried as EXTRA_STREAM.
        emailIntent.setType("vnd.android.cursor.dir/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Smart Contact Manager contact backup");
        emailIntent.setPackage("com.google.android.gm");
        String message = "Here is your contact backup file attached to this email";
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        // Started from context, while the URI above was built from activity.
        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
}
