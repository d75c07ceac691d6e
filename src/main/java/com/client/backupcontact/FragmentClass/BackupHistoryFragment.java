/*
 * Lists the user's contact backups as rows, up to the first three entries of the list, and lets
 * the user download, delete or re-send each one by email. onCreateView calls
 * getPrevioushistoryData, which takes the list from the fragment arguments or requests it from the
 * server; the server reply comes back through SetBackApiResponse. Both paths end in
 * setPreviousBackupData, which builds the rows and their click handlers. A download first passes
 * through PinActivity, and the result code in onActivityResult starts a DownloadFile task into the
 * folder stored in Constants.folder_path. Deletes run in their own background task, and re-sends
 * are limited per backup by records kept through AlarmHandler, with check, alarmData and backup_id
 * carrying state from the click to the server reply.
 */
package com.client.backupcontact.FragmentClass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.client.backupcontact.Activity.PinActivity;
import com.client.backupcontact.DataBase.AlarmHandler;
import com.client.backupcontact.DataModel.AlarmData;
import com.client.backupcontact.HelperClass.CheckInternetConn;
import com.client.backupcontact.HelperClass.Constants;
import com.client.backupcontact.HelperClass.HttpHelper1;
import com.client.backupcontact.HelperClass.HttpHelperFragment;
import com.client.backupcontact.HelperClass.ShowToast;
import com.client.backupcontact.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server replies through SetBackApiResponse, because it passes itself as the callback to
 * each HttpHelperFragment request it starts.
 */
public class BackupHistoryFragment extends Fragment implements HttpHelperFragment.ResponseTrigger {
    View v;
    Dialog downloadingDialog;
    CheckInternetConn checkInternet;
    HttpHelper1 httpHelper1;
    /**
     * Holds the email of the last row whose email was read, since each row built overwrites it.
     */
    String emailSentEmailId = "";
    /**
     * The cb_id of the row whose resend icon was tapped; resendEmail posts it, and the reply
     * handler stores the count record under it.
     */
    String backup_id = "";
    /**
     * The row flipper currently showing its action panel, or null when no row is open; opening
     * another row first resets this one, so one panel is open at a time.
     */
    private ViewFlipper activeFlipper;
    private LinearLayout lin_previous_backup;
    private LayoutInflater lyt_inflater;
    ShowToast showToast;
    private ImageView  img_slide_in, img_slide_out;
    Bundle bundle;
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private boolean pendingPublishReauthorization = false;
    AlertDialog alert;
    AlertDialog.Builder builder;
    Calendar currentTime;
    Calendar endTime;
    Date dateObject;
    SimpleDateFormat dateFormatObject;
    /**
     * Resend count read from the tapped backup's record; at exactly 3 inside the open window, the
     * remaining time is shown instead of sending.
     */
    int count;
    AlarmHandler alarmHandler;
    ArrayList<AlarmData> alarmDataArrayList;
    /**
     * Record of the tapped backup, read by the resend click and reused by SetBackApiResponse when
     * check is 2 to carry on its count and fire time.
     */
    AlarmData alarmData;
    LinearLayout noBackupAvailable;
    LinearLayout no_backup_available_textview;
    /**
     * passwordCheck holds the stored PIN under "password"; an empty value sends the user to
     * PinActivity to set one rather than check one.
     */
    private SharedPreferences passwordCheck, userDataPrefs, prefs;
    SharedPreferences pref;
    private String user_id, email_id;
    /**
     * Request code 0 is used for both PinActivity launches; onActivityResult looks only at the
     * result code.
     */
    int CHECK_PASSWORD_NUMBER = 0;
    /**
     * Which resend case started the last request: 1 for a backup with no record, 2 for one inside
     * its window or without a fire time, 3 once the window has passed. SetBackApiResponse
     * continues the existing count only for 2.
     */
    int check = 0;
    /**
     * Bound to the looper of the thread that creates the fragment; DownloadFile sends it an empty
     * message on failure, so the retry toast is shown there and not on the background thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showToast.displayToast(getContext(), "Please try again after some time");
        }
    };
    LinearLayout historyView;
    FrameLayout framecontainer;
    public static final int REQUEST_CODE = 11;
    /**
     * Result codes 1 and 5 from PinActivity both make onActivityResult show the same download
     * confirmation.
     */
    public static final int RESULT_CODE_1 = 1;
    public static final int RESULT_CODE_2 = 2;
    public static final int RESULT_CODE_5 = 5;
    /**
     * The "email data" prefs keep "total backups", the length of the full array the server
     * returned, not just the rows shown.
     */
    private SharedPreferences emailPrefs;

    //Ads Code...
    AdView adView1, adView2, adView3;
    AdRequest adRequest;
    InterstitialAd mInterstitialAd;
    /**
     * adpref keeps adcount between fragment instances, so the show-every-other-load rule carries
     * across them.
     */
    SharedPreferences adpref;
    int adcount = 0;

    /**
     * Last instance made by getInstance and returned by currentInstance; each getInstance call
     * replaces it.
     */
    public static BackupHistoryFragment fragment;

    /**
     * Called when an interstitial finishes loading. It shows the ad only when the persisted count
     * is odd, then counts the load. Starting from a stored 0, the first load is skipped and saved
     * as 1, the next load is shown and saved as 2, so every second load is shown.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            if (adcount % 2 == 1) {
                Log.d("ADCOUNT", String.valueOf(adcount));
                mInterstitialAd.show();
            }
            adcount++;
            SharedPreferences.Editor editor1 = adpref.edit();
            editor1.putInt("adcount", adcount);
            editor1.apply();
        }
    }


    /**
     * Creates a new fragment and records it in the static field, so currentInstance returns it
     * until the next call.
     */
    public static BackupHistoryFragment getInstance() {
        fragment = new BackupHistoryFragment();
        return fragment;
    }

    public static BackupHistoryFragment currentInstance() {
        return fragment;
    }

    /**
     * Handles replies for the two requests this fragment starts, told apart by the URL the request
     * was made with. For the backup list, the reply is trimmed to its first three entries before
     * the rows are built.
     */
    @Override
    public void SetBackApiResponse(String url, String response) {
        // The resend email reply, when successful, records the resend against the daily limit
        // the resend button checks.
        if (url == Constants.RESEND_EMAIL_URL && response != null && !response.equals("")) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.optString("success").equalsIgnoreCase("true")) {
                    // A fresh record's window ends 24 hours from now, and it starts at count 1.
                    Calendar fireTime = Calendar.getInstance();
                    fireTime.add(Calendar.HOUR, 24);
                    AlarmData resendData = new AlarmData();
                    resendData.setBackup_id(backup_id);
                    resendData.setCount("1");
                    // The pattern has 24-hour HH plus an AM/PM marker; the resend click parses
                    // stored times with this same pattern.
                    resendData.setAlarm_fire_time(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a").format(fireTime.getTime()));
                    // With check 2, alarmData is this backup's record that the resend button read.
                    if (check == 2) {
                        // A record at count 2 becomes 3 and keeps its original fire time, so the
                        // window still ends 24 hours after the first resend in it. With check 1 or
                        // 3, the record keeps count 1 and the new fire time.
                        resendData.setCount(String.valueOf(Integer.parseInt(alarmData.getCount()) + 1));
                        if (!alarmData.getAlarm_fire_time().equals("")) {
                            resendData.setAlarm_fire_time(alarmData.getAlarm_fire_time());
                        }
                    }
                    // syncDatabase receives a one-entry list holding just this backup's record.
                    alarmDataArrayList = new ArrayList<>();
                    alarmDataArrayList.add(resendData);
                    new AlarmHandler(getContext()).syncDatabase(alarmDataArrayList);
                    Toast.makeText(getContext(), responseObject.optString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (url == Constants.PREVIOUS_BACKUP_URL) {
            if (response != null && !response.equals("")) {
                JSONObject responseObject = null;
                try {

                    responseObject = new JSONObject(response);
                    // Connectivity is checked again when the reply arrives; when offline, no rows
                    // are built and only the toast shows.
                    if (checkInternet.isConnectedToInternet()) {
                        historyData = new JSONArray();


                        // An empty object builds nothing. A missing file_backup array throws
                        // JSONException, which is logged and leaves the screen as it was.
                        if (responseObject.length() > 0) {
                            responseObject = new JSONObject(response);
                            jsonArray = responseObject.getJSONArray("file_backup");
                            // Copying stops after index 2, so a list of five entries gives rows
                            // for the first three only.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                historyData.put(jsonArray.getJSONObject(i));

                                if(i == 2){
                                    break;
                                }

                            }
                            // The whole array length is stored here, so total backups also counts
                            // entries beyond the three rows.
                            SharedPreferences.Editor editor = emailPrefs.edit();
                            editor.putInt("total backups",jsonArray.length());
                            editor.apply();


                            setPreviousBackupData(historyData);
                        }

                    } else {
                        showToast.displayToast(getContext(), getString(R.string.no_internet));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // jsonObject keeps the parsed reply, or null when the reply was not valid JSON.
                jsonObject = responseObject;
            } else {
                // A null or empty reply leaves the list untouched and shows the general error
                // toast.
                showToast.displayToast(getContext(), getString(R.string.some_error_occurred));
            }

        }


    }

    /**
     * Starts loading the interstitial as soon as the fragment is created. The listener set
     * afterwards calls displayInterstitial when the ad arrives, which then shows it or only counts
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Ads Code...
        mInterstitialAd = new InterstitialAd(getActivity());
        adpref = getActivity().getSharedPreferences("adpref", Context.MODE_PRIVATE);
        adcount = adpref.getInt("adcount", 0);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.full_screen_ad_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                displayInterstitial();
            }
        });

    }

    /**
     * Builds the screen, embeds MainMoreAppFragment, reads the stored user values, and loads the
     * history only when the device is online and the user is logged in.
     */
    @Override
    public View onCreateView(LayoutInflater inflaterstart, ViewGroup container, Bundle savedInstanceState) {



        v = inflaterstart.inflate(R.layout.activity_backup_history, container, false);
        pref = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        no_backup_available_textview=v.findViewById(R.id.no_backup_available_textview);
        userDataPrefs = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);

        checkInternet = new CheckInternetConn();
        framecontainer = v.findViewById(R.id.framecontainer);
        showToast = new ShowToast();



        // The child fragment manager ties MainMoreAppFragment to this fragment's lifecycle inside
        // framecontainer.
        MainMoreAppFragment fragment = new MainMoreAppFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.framecontainer, fragment);
        // commit throws IllegalStateException once state has been saved; the fallback commits
        // anyway and accepts that the change may be lost if state is restored.
        try{
        fragmentTransaction.commit();
    } catch(IllegalStateException e){
        fragmentTransaction.commitAllowingStateLoss();
    }


        emailPrefs = getContext().getSharedPreferences("email data",Context.MODE_PRIVATE);


        // user_id is empty when no user is stored; getPrevioushistoryData then sends no server
        // request.
        user_id = userDataPrefs.getString("user_id", "");
        email_id = userDataPrefs.getString("registered_email", "");
        lin_previous_backup = v.findViewById(R.id.lin_previous_backup);
        lyt_inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        passwordCheck = getContext().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        noBackupAvailable = v.findViewById(R.id.no_backup_available_textview);
        historyView = v.findViewById(R.id.history_view);
        prefs = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        // The isflagLogin flag from the "data" prefs decides between the empty state and loading
        // the history.
        Boolean login = prefs.getBoolean("isflagLogin", false);
        if (checkInternet.isConnectedToInternet()) {

            if (!login) {
                no_backup_available_textview.setVisibility(View.VISIBLE);
                historyView.setVisibility(View.GONE);
            } else {
                getPrevioushistoryData();
            }
        } else {
            // When offline, neither the list nor the empty state is changed; only the toast
            // appears.
            showToast.displayToast(getContext(), getString(R.string.no_internet));
        }

      return v;
    }

    /**
     * Creates the backup folder under the app's external files directory. It stores the folder's
     * path with a trailing separator in Constants.folder_path, which the download dialog and
     * DownloadFile join directly with a file name.
     */
    private void createApplicationFolder() {
        File f = new File(getContext().getExternalFilesDir("SCM1ContactBackup/") + "");
        f.mkdirs();
        Constants.folder_path = f.getPath() + File.separator;
    }

    /**
     * Shows a non-cancelable loader while a download runs; DownloadFile.onPostExecute dismisses it
     * whether or not the download worked.
     */
    private void displayDownloadDialog() {
        downloadingDialog = new Dialog(getContext());
        if (downloadingDialog.getWindow() != null) {
            // The no-title feature has to be requested before setContentView adds content, so this
            // step comes first.
            downloadingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        downloadingDialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_loader_background);
        downloadingDialog.setCancelable(false);
        downloadingDialog.setContentView(R.layout.downloading_dialog);
        downloadingDialog.show();
    }

    JSONArray historyData;
    JSONArray jsonArray;
    JSONObject jsonObject;

    /**
     * Answers the PinActivity launched from a row's download icon, with downloadcb_id and
     * downloadJsonArray still set from that tap. Result code 1 or 5 opens the download
     * confirmation; other codes do nothing, and requestCode is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CODE_1) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

            alert.setMessage("Your backup file will be downloaded to " + "'SCMContactBackup' Folder In your memory");
            alert.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Sets Constants.folder_path before any file path is built from it.
                    createApplicationFolder();
                    try {
                        // Only the entry whose cb_id matches the tapped row is downloaded.
                        for (int i = 0; i < downloadJsonArray.length(); i++) {
                            JSONObject jsonObject = downloadJsonArray.getJSONObject(i);

                            if (downloadcb_id
                                    .equals(jsonObject.optString("cb_id"))) {

                                File f = new File(Constants.folder_path);

                                // If the folder is missing, the download starts directly;
                                // otherwise it runs only when no file of that name is there yet.
                                if (!f.exists()) {
                                    if (checkInternet.isConnectedToInternet()) {
                                        displayDownloadDialog();
                                        // The file is fetched from public/uploads/contacts under
                                        // Constants.BASEURL by its file_name and saved under that
                                        // same name.
                                        downloadfile = new DownloadFile(Constants.BASEURL + "public/uploads/contacts/"
                                                + jsonObject.optString("file_name"), jsonObject.optString("file_name"));
                                        downloadfile.execute("");

                                    } else {
                                        Toast.makeText(getContext(), getString(R.string.no_internet),
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    File f2 = new File(Constants.folder_path + jsonObject.optString("file_name"));
                                    // An existing file with the same name is kept, and neither a
                                    // download nor a message follows.
                                    if (!f2.exists()) {
                                        if (checkInternet.isConnectedToInternet()) {
                                            displayDownloadDialog();
                                            downloadfile = new DownloadFile(Constants.BASEURL + "public/uploads/contacts/"
                                                    + jsonObject.optString("file_name"), jsonObject.optString("file_name"));
                                            downloadfile.execute("");
                                        } else {
                                            showToast.displayToast(getContext(), getString(R.string.no_internet));
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            AlertDialog dialogAlert = alert.create();
            dialogAlert.show();

        } else if (resultCode == RESULT_CODE_5) {

            // This branch repeats the code 1 flow; the only difference is that the offline message
            // goes through the toast helper.
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

            alert.setMessage("Your backup file will be downloaded to " + "'SCMContactBackup' Folder In your memory");
            alert.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    createApplicationFolder();
                    try {
                        for (int i = 0; i < downloadJsonArray.length(); i++) {
                            JSONObject jsonObject = downloadJsonArray.getJSONObject(i);

                            if (downloadcb_id
                                    .equals(jsonObject.optString("cb_id"))) {

                                File f = new File(Constants.folder_path);

                                if (!f.exists()) {
                                    if (checkInternet.isConnectedToInternet()) {
                                        displayDownloadDialog();
                                        downloadfile = new DownloadFile(Constants.BASEURL + "public/uploads/contacts/"
                                                + jsonObject.optString("file_name"), jsonObject.optString("file_name"));
                                        downloadfile.execute("");

                                    } else {
                                        showToast.displayToast(getContext(),
                                                getString(R.string.no_internet));
                                    }
                                } else {
                                    File f2 = new File(Constants.folder_path + jsonObject.optString("file_name"));
                                    if (!f2.exists()) {
                                        if (checkInternet.isConnectedToInternet()) {
                                            displayDownloadDialog();
                                            downloadfile = new DownloadFile(Constants.BASEURL + "public/uploads/contacts/"
                                                    + jsonObject.optString("file_name"), jsonObject.optString("file_name"));
                                            downloadfile.execute("");
                                        } else {
                                            showToast.displayToast(getContext(), getString(R.string.no_internet));
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            AlertDialog dialogAlert = alert.create();
            dialogAlert.show();

        }
    }


    /**
     * Fills the list from the "history" argument when the fragment has arguments; otherwise it
     * asks the server for the stored user's backups.
     */
    public void getPrevioushistoryData() {
        Bundle bundle = BackupHistoryFragment.this.getArguments();
        if (bundle != null) {

            // The history argument has the same JSON shape as the server reply, with the backups
            // in its file_backup array.
            String historyJson = getArguments().getString("history");

            try {
                historyData = new JSONArray();
                jsonObject = new JSONObject(historyJson);
                jsonArray = jsonObject.getJSONArray("file_backup");

                // Kept to three entries like the server path, but "total backups" is not written
                // on this path.
                for (int i = 0; i < jsonArray.length(); i++) {
                    historyData.put(jsonArray.getJSONObject(i));
                    if(i == 2){
                        break;
                    }

                }
                setPreviousBackupData(historyData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            else if (!(user_id = (userDataPrefs = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE))
                    .getString("user_id", "")).equalsIgnoreCase("")) {
                // With no arguments and a stored user id, the list is requested with a loading
                // message, and the reply arrives in SetBackApiResponse.
                hashMap = new HashMap<>();
                hashMap.put("user_id", user_id);
                new HttpHelperFragment(Constants.PREVIOUS_BACKUP_URL, this, hashMap, getActivity(), true, "Loading...");
            }
        }


      /**
       * Rebuilds the rows from arrFiles after removing the old ones, and keeps arrFiles as
       * downloadJsonArray for the download dialog. Each row's handlers capture their own flipper
       * and cb_id tag, while shared fields record which row is open and which backup an action is
       * for.
       */
      public void setPreviousBackupData(final JSONArray arrFiles) {

        if (arrFiles.length() > 0) {



            downloadJsonArray = arrFiles;
            String last_backup_date = "";
            // each row shows its own creation date; the first, newest one is stored as the last
            // backup date
            String created_date = "";
            lin_previous_backup.removeAllViews();
            // totalBackup counts the rows meant to be shown; deleteBackup lowers it and switches
            // to the empty state at zero.
            totalBackup = arrFiles.length();
            for (int i = 0; i < arrFiles.length(); i++) {
                lyt_view = lyt_inflater.inflate(R.layout.history_inf, null);
                try {
                    innerObject = arrFiles.getJSONObject(i);
                    lyt_view = lyt_inflater.inflate(R.layout.history_inf, null);
                    // The row tag is View_ followed by the backup's cb_id, so rows can be found by
                    // backup.
                    lyt_view.setTag("View_" + innerObject.optString("cb_id"));
                    TextView txt_date = lyt_view.findViewById(R.id.txt_date);
                    String last_backup_time = "";
                    created_date = innerObject.optString("created_date");
                    try{
                        // Server times are turned into the device's local time, as converted by
                        // convert_to_local_date.
                        last_backup_time = convert_to_local_date(created_date);
                    }catch (ParseException e1){
                        e1.printStackTrace();
                        // A date that cannot be parsed shows this fixed placeholder.
                        last_backup_time = "00:000-00-0000 0";

                    }
                    // Only index 0 supplies the stored last backup date.
                    if (i == 0)
                        last_backup_date = last_backup_time;

                    txt_date.setText(last_backup_time);

                    TextView txt_email_id = lyt_view.findViewById(R.id.txt_email);
                    String txt_email = innerObject.optString("email_id");
                    txt_email_id.setText(txt_email);
                    emailSentEmailId = txt_email;

                    String file_name = innerObject.optString("file_name");
                    ((TextView) lyt_view.findViewById(R.id.txt_file_name)).setText("  " + file_name);
                    LinearLayout moreSettings = lyt_view.findViewById(R.id.more_slider);
                    moreSettings.setTag("slider_" + innerObject.optString("cb_id"));
                    final ViewFlipper slide_flipper = lyt_view.findViewById(R.id.slider_flipper);
                    // The flipper tag is offset by 1000, so the third row gets flipper_1002.
                    slide_flipper.setTag("flipper_" + (i + 1000));
                    img_slide_in = lyt_view.findViewById(R.id.img_slide_in);
                    img_slide_out = lyt_view.findViewById(R.id.img_slide_out);

                    // Opening a row first resets the one left open, then shows child 1, the action
                    // panel, and records this flipper as open.
                    img_slide_in.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hidePreviousOne(arrFiles, activeFlipper);
                            slide_flipper.setInAnimation(getContext(), R.anim.in_from_right);
                            slide_flipper.setOutAnimation(getContext(), R.anim.out_to_right);
                            slide_flipper.setDisplayedChild(1);
                            activeFlipper = slide_flipper;
                        }
                    });

                    // Closing slides back to child 0 and clears activeFlipper.
                    img_slide_out.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slide_flipper.setInAnimation(getContext(), R.anim.in_from_left);
                            slide_flipper.setOutAnimation(getContext(), R.anim.out_to_right);
                            slide_flipper.setDisplayedChild(0);
                            activeFlipper = null;
                        }
                    });
                    final ImageView img_slide_download = lyt_view.findViewById(R.id.img_slide_download);
                    img_slide_download.setTag(innerObject.optString("cb_id"));
                    // Remembers the tapped cb_id for onActivityResult, then opens PinActivity, to
                    // set a PIN when none is stored and to check it otherwise.
                    img_slide_download.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            slide_flipper.setInAnimation(getContext(), R.anim.in_from_left);
                            slide_flipper.setOutAnimation(getContext(), R.anim.out_to_right);
                            slide_flipper.setDisplayedChild(0);
                            activeFlipper = null;
                            downloadcb_id = img_slide_download.getTag().toString();
                            if(passwordCheck.getString("password", "").equalsIgnoreCase("")){
                                Intent intent = new Intent(getContext(),PinActivity.class);
                                intent.putExtra("first time","yes");
                                if(bundle != null)
                                    intent.putExtras(bundle);
                                startActivityForResult(intent,CHECK_PASSWORD_NUMBER);
                            }else{
                                Intent intent = new Intent(getContext(),PinActivity.class);
                                intent.putExtra("check password","check");
                                if(bundle != null)
                                    intent.putExtras(bundle);
                                startActivityForResult(intent,CHECK_PASSWORD_NUMBER);
                            }

                        }
                    });

                    final ImageView img_slide_delete = lyt_view.findViewById(R.id.img_slide_delete);
                    img_slide_delete.setTag(innerObject.optString("cb_id"));
                    // Closes the row and asks for confirmation. On Delete, it looks up the
                    // matching cb_id in this call's arrFiles and hands it to deleteBackup.
                    img_slide_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            slide_flipper.setInAnimation(getContext(), R.anim.in_from_left);
                            slide_flipper.setOutAnimation(getContext(), R.anim.out_to_right);
                            slide_flipper.setDisplayedChild(0);
                            activeFlipper = null;

                            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                            alert.setMessage("Are you sure you want to delete this file?");
                            alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }

                                    if (checkInternet.isConnectedToInternet()) {

                                        try {
                                            for (int i = 0; i < arrFiles.length(); i++) {
                                                JSONObject jsonObject = arrFiles.getJSONObject(i);

                                                if (img_slide_delete.getTag().toString()
                                                        .equals(jsonObject.optString("cb_id"))) {
                                                    // delete_backup_id is what the delete result uses to
                                                    // remove the backup's resend record.
                                                    delete_backup_id = jsonObject.optString("cb_id");
                                                    deleteBackup(jsonObject.optString("cb_id"));
                                                    break;
                                                }

                                            }
                                            if (activeFlipper != null)
                                                activeFlipper.setDisplayedChild(0);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        showToast.displayToast(getContext(), getString(R.string.no_internet));
                                    }
                                }
                            });

                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            AlertDialog dialogAlert = alert.create();
                            dialogAlert.show();
                        }
                    });

                    final ImageView img_resend_email = lyt_view.findViewById(R.id.img_slide_resend);
                    img_resend_email.setTag(innerObject.optString("cb_id"));
                    // Decides from the backup's stored record whether a resend may go out, and
                    // sets check so the reply handler knows how to update the record.
                    img_resend_email.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            slide_flipper.setInAnimation(getContext(), R.anim.in_from_left);
                            slide_flipper.setOutAnimation(getContext(), R.anim.out_to_right);
                            slide_flipper.setDisplayedChild(0);
                            activeFlipper = null;

                            backup_id = img_resend_email.getTag().toString();

                            alarmHandler = new AlarmHandler(getContext());

                            // With no records at all, or none for this backup, the resend goes out
                            // with check 1.
                            if (alarmHandler.getAllRecords().size() == 0) {

                                resendEmail();
                                check = 1;

                            } else if (!alarmHandler.checkExists("backup_id", backup_id)) {

                                resendEmail();
                                check = 1;

                            } else {
                                // getSingleRecord is read at index 0 because checkExists has just
                                // found a record for backup_id.
                                alarmDataArrayList = alarmHandler.getSingleRecord(backup_id);
                                alarmData = alarmDataArrayList.get(0);
                                count = Integer.parseInt(alarmData.getCount());
                                String last_alarm_time = alarmData.getAlarm_fire_time();
                                if (!last_alarm_time.equals("")) {
                                    try {

                                        endTime = Calendar.getInstance();
                                        currentTime = Calendar.getInstance();

                                        // Reads the stored fire time with the same pattern
                                        // SetBackApiResponse wrote it in.
                                        dateFormatObject = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a");
                                        dateObject = dateFormatObject.parse(last_alarm_time);
                                        // Takes the two hour digits after the space and sets them
                                        // as endTime's HOUR_OF_DAY, so a time part of 14:30:00 PM
                                        // gives hour 14.
                                        String sub = last_alarm_time.substring(last_alarm_time.indexOf(" "));
                                        sub = sub.replace(" ", "");
                                        sub = sub.substring(0, 2);


                                        endTime.setTime(dateObject);

                                        endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sub));

                                        // Inside the window, count 3 shows the remaining time and
                                        // count below 3 sends with check 2, so the reply raises
                                        // the count. A count above 3, or a time exactly equal to
                                        // the end, does nothing.
                                        if (currentTime.compareTo(endTime) < 0) {
                                            if (count == 3) {
                                                Date date = endTime.getTime();
                                                Date others = currentTime.getTime();
                                                printDifference(others, date);
                                            } else if (count < 3) {
                                                resendEmail();
                                                check = 2;
                                            }
                                        } else if (currentTime.compareTo(endTime) > 0) {
                                            // After the window has ended, check 3 makes the reply
                                            // start a new record at count 1 with a fresh 24-hour
                                            // window.
                                            check = 3;
                                            resendEmail();

                                        }

                                    } catch (ParseException e) {
                                        // An unparsable fire time sends nothing and shows no
                                        // message.
                                        e.printStackTrace();
                                    }

                                } else {
                                    resendEmail();
                                    check = 2;
                                }

                            }
                        }
                    });

                    // A row is added only when all its reads succeeded; an entry that throws
                    // JSONException is skipped but is still counted in totalBackup.
                    lin_previous_backup.addView(lyt_view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The first row's date, or its placeholder, is stored as last_backup_date in both the
            // "data" and "userData" prefs.
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("last_backup_date", last_backup_date);
            edit.apply();

            userDataPrefs = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
            userDataPrefsEditor = userDataPrefs.edit();
            userDataPrefsEditor.putString("last_backup_date", last_backup_date);
            userDataPrefsEditor.apply();
        }
        else{
            // An empty array hides the list and shows the no-backup view.
            historyView.setVisibility(View.GONE);
            noBackupAvailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows how long until the resend window ends, as the hours and minutes of endDate minus
     * startDate after whole days are dropped. With 19,800,000 ms left, 19,800,000 / 3,600,000
     * gives 5 hours, and the remaining 1,800,000 ms give 30 minutes.
     */
    private void printDifference(Date startDate, Date endDate) {

        //milliseconds

        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Whole days are dropped here, so a gap of 25 hours would show as 1 hour.
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;


        builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Alert");
        builder.setIcon(R.drawable.ic_launcher_foreground);
        builder.setCancelable(false);

        builder.setMessage("You have exceeded you today's limit, now you can try after " + elapsedHours + " hour "
                + elapsedMinutes + " minutes later.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        alert = builder.create();
        alert.show();

    }

    /**
     * Posts user_id and the tapped backup's cb_id to the resend endpoint with a loading message;
     * the reply goes to SetBackApiResponse, which reads check.
     */
    private void resendEmail() {
        hashMap = new HashMap<>();
        hashMap.put("user_id", user_id);
        hashMap.put("cb_id", backup_id);
        new HttpHelperFragment(Constants.RESEND_EMAIL_URL, this, hashMap, getActivity(), true, "Sending email please wait...");
    }

    /**
     * Parses a server time of the form yyyy-MM-dd HH:mm:ss and returns it as dd MMM yyyy HH:mm:ss
     * in the device's default zone. A ParseException goes back to the caller, which shows a
     * placeholder.
     */
    private static String convert_to_local_date(String time)
            throws ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Server times are read as America/Los_Angeles wall time, so the output shifts by the
        // offset between that zone and the device's zone.
        sdf.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        Date gmt = sdf.parse(time);

        sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(gmt);
    }

    /**
     * Returns the given flipper to child 0; the first row opened passes null, and nothing happens.
     */
    public void hidePreviousOne(JSONArray history, ViewFlipper slide_flipper) {
        if (slide_flipper != null) {
            slide_flipper.setDisplayedChild(0);
        }
    }

    /**
     * Downloads one backup file into Constants.folder_path on a background thread. On failure, the
     * partial file is deleted and the retry toast is posted through handler; in either case,
     * onPostExecute closes the loader.
     */
    private class DownloadFile extends AsyncTask<String, Integer, Long> {

        String fileUrl;
        String filename;
        /**
         * Set to Constants.folder_path once the input stream is open.
         */
        String folder_path = "";


        public DownloadFile(String fileUrl, String filename) {
            this.fileUrl = fileUrl;
            this.filename = filename;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Works from the URL and file name given to the constructor, and returns null in every
         * case.
         */
        @Override
        protected Long doInBackground(String... sUrl) {
            File target = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                // The target path is resolved and checked before any network work, so a refused
                // name never opens a connection.
                target = resolveInFolder(Constants.folder_path, filename);
                URL url = new URL(fileUrl);
                URLConnection connection = url.openConnection();
                connection.connect();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // Creates the folder again in case it is missing before the output file is opened
                // inside it.
                createApplicationFolder();

                folder_path = Constants.folder_path;
                output = new FileOutputStream(target);

                byte data[] = new byte[4096];
                int count;

                // Only the bytes returned by each read are written, so the last, partly filled
                // 4096-byte chunk is written at its real length.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                // On success the streams are closed here, and the finally block closes them when
                // an exception left them open.
                output.flush();
                output.close();
                input.close();



            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // A failed download keeps no partial file, and the user is asked to try again.
                if (target != null)
                    target.delete();
                // The failure message goes through handler so the toast runs on the handler's
                // thread.
                handler.sendEmptyMessage(0);
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                }
            }

            return null;
        }

        /**
         * Returns the canonical file for name inside folder, or throws IOException when the name
         * leads outside it. Canonicalizing resolves . and .. parts, so a name such as ../x.vcf
         * lands above the folder and is refused. Adding the separator to the base path stops a
         * sibling folder whose name only starts with the same text from passing the prefix check.
         */
        private File resolveInFolder(String folder, String name) throws IOException {
            File base = new File(folder).getCanonicalFile();
            File target = new File(folder + name).getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            if (!target.getPath().startsWith(basePath)) {
                throw new IOException("File name points outside the download folder: " + name);
            }
            return target;
        }

        /**
         * Runs on the main thread after doInBackground, whether it succeeded or failed, and closes
         * the loader if it is still shown.
         */
        @Override
        public void onPostExecute(Long result) {

            if (downloadingDialog != null) {
                if (downloadingDialog.isShowing()) {
                    downloadingDialog.dismiss();
                }
            }

        }

    }

    DownloadFile downloadfile;
    /**
     * cb_id of the row whose download icon was tapped, read back in onActivityResult.
     */
    private String downloadcb_id = "";
    /**
     * The list last passed to setPreviousBackupData, searched by cb_id when the download is
     * confirmed.
     */
    JSONArray downloadJsonArray;

    /**
     * Posts the backup id to the delete endpoint on a background thread. On a reply whose success
     * is true, the main thread removes the row and the backup's resend record, and lowers both
     * backup counts.
     */
    private void deleteBackup(final String cb_id) {
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String downloadResult = null;
                // When offline, downloadResult stays null, and onPostExecute shows the error
                // toast.
                if (checkInternet.isConnectedToInternet()) {

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("cb_id", cb_id);
                    HttpURLConnection conn = null;
                    String temp = "";
                    BufferedReader reader = null;

                    // Joins the pairs as key=value with & between them; with just cb_id, the body
                    // is cb_id=<id> with no trailing &.
                    if (hashMap != null) {
                        int i = 1;
                        Set keys = hashMap.keySet();
                        for (Object key1 : keys) {
                            String key = key1.toString();
                            Object value = hashMap.get(key);
                            if (i < hashMap.size()) {
                                temp += key + "=" + value + "&";
                            }
                            if (i == hashMap.size()) {
                                temp += key + "=" + value;
                            }
                            i++;
                        }
                    }
                    try {
                        URL url = new URL(Constants.DELETE_CONTACT_BACKUP_URL);

                        conn = (HttpURLConnection) url.openConnection();
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        conn.connect();
                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        wr.writeBytes(temp);
                        wr.flush();
                        wr.close();

                        // Only an HTTP 200 reply has its body read as the result.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream stream = conn.getInputStream();

                            StringBuilder result = new StringBuilder();
                            reader = new BufferedReader(new InputStreamReader(stream));
                            String line = "";
                            while ((line = reader.readLine()) != null) {
                                result.append(line + "\n");
                            }
                            // downloadResult is set before the JSON check, so a 200 body that is
                            // not JSON is still returned and then rejected in onPostExecute.
                            downloadResult = result.toString();

                            JSONObject jsonObject = new JSONObject(downloadResult);


                        } else {
                            // the error body is read but not returned
                            InputStream stream = new BufferedInputStream(conn.getErrorStream());
                            // Any other status leaves downloadResult null, which leads to the
                            // error toast.
                            reader = new BufferedReader(new InputStreamReader(stream));
                            String line = "", result = "";
                            while ((line = reader.readLine()) != null) {
                                result += line;
                            }
                            stream.close();
                        }

                    } catch (IOException e) {
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null)
                            conn.disconnect();
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                // Returns null when offline, on a status other than 200, or after an IOException.
                return downloadResult;
            }

            // Runs on the main thread; it changes the screen and the counts only when the reply
            // parses and its success is "true".
            @Override
            public void onPostExecute(String result) {
                if (result != null && !result.equals("")) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            View viewToRemove = null;
                            // Finds the row by its delete icon's tag, which setPreviousBackupData
                            // set to the row's cb_id.
                            for (int i = 0; i < lin_previous_backup.getChildCount(); i++) {
                                View v = lin_previous_backup.getChildAt(i);

                                ImageView img_slide_delete = v.findViewById(R.id.img_slide_delete);

                                if (img_slide_delete.getTag().equals(cb_id)) {
                                    viewToRemove = v;
                                    break;
                                }
                            }
                            lin_previous_backup.removeView(viewToRemove);

                            alarmHandler = new AlarmHandler(getContext());

                            // Removes the backup's resend record so a later backup with the same
                            // id would start without a count.
                            if (alarmHandler.checkExists("backup_id", delete_backup_id)) {
                                alarmHandler.delete(delete_backup_id);
                            }

                            Toast.makeText(getContext(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            // A reply without success true leaves the rows and counts unchanged
                            // and shows nothing.
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    // The counter of shown rows goes down once the server has deleted the backup,
                    // and it switches the screen to the empty state when it reaches zero. The
                    // stored total counts all the server's backups, not only the rows shown.
                    totalBackup--;
                    // The stored total is read with a default of 0 and lowered by one.
                    SharedPreferences.Editor editor = emailPrefs.edit();
                    editor.putInt("total backups",emailPrefs.getInt("total backups", 0) - 1);
                    editor.apply();

                    // With three rows shown and three deletes, totalBackup reaches 0 and the empty
                    // state appears.
                    if(totalBackup <= 0){
                        historyView.setVisibility(View.GONE);
                        noBackupAvailable.setVisibility(View.VISIBLE);
                    }

                } else {
                    showToast.displayToast(getContext(), getString(R.string.some_error_occurred));
                }
            }
        }.execute();


    }

    private SharedPreferences.Editor userDataPrefsEditor;
    /**
     * Number of rows built by the last setPreviousBackupData call, lowered by each successful
     * delete.
     */
    private int totalBackup = 0;
    /**
     * cb_id chosen in the delete dialog, used after the server reply to find the resend record to
     * remove.
     */
    private String delete_backup_id = "";
    View lyt_view;
    JSONObject innerObject;
    /**
     * Request parameters, rebuilt for each server request this fragment sends through
     * HttpHelperFragment.
     */
    HashMap<String, String> hashMap;

}
