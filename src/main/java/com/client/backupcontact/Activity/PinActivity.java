/*
 * Collects a four-digit PIN from tapped keypad views, sends it to a server to be checked or saved,
 * and reports the outcome to the caller. pinClicked lights four indicator images and fills a
 * StringBuilder. On the fourth digit it posts through HttpHelper1 either a save or a check,
 * depending on whether the "LOGIN" preferences already hold a password. Replies are handled in
 * setBackApiResponse1, which branches on the service URL: a good check returns RESULT_CODE_1, a
 * save stores the returned user details and login flags, and a forgot-PIN request only shows a
 * toast. The intent extras "first time", "from settings", "check password" and "history" choose
 * the wording and decide where cancel or success leads.
 */
package com.client.backupcontact.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.client.backupcontact.FragmentClass.BackupHistoryFragment;
import com.client.backupcontact.HelperClass.Constants;
import com.client.backupcontact.HelperClass.HelperActivity;
import com.client.backupcontact.HelperClass.HttpHelper1;
import com.client.backupcontact.HelperClass.PefUtils;
import com.client.backupcontact.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinActivity extends HelperActivity implements View.OnClickListener {

    private TextView btn_ok;
    private TextView btn_clear, btn_cancel, txt_forgot_pin;
    private ImageView img_pin1, img_pin2, img_pin3, img_pin4;
    private TextView enter_pin_text;
    /**
     * Holds the digits entered so far in tap order; its length, from 0 to 4, also tells how many
     * indicator images are lit. Clear and a failed check replace it with an empty builder.
     */
    StringBuilder password = new StringBuilder();
    private SharedPreferences pref;
    private LinearLayout lin_password;

    HashMap<String, String> hashMap;

    private SharedPreferences userDataPrefs;
    HttpHelper1 httpHelper1;
    /**
     * Becomes true only when the "from settings" extra equals "settings"; cancel and a first-time
     * save then go to MainActivity instead of only closing.
     */
    private Boolean settings = false;
    /**
     * Holds every extra when "history" is present; only the cancel branch reads it.
     */
    Bundle bundle;
    Intent commonIntent;
    private SharedPreferences emailPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        userDataPrefs = getSharedPreferences("userData", MODE_PRIVATE);
        btn_ok = findViewById(R.id.btn_ok);
        enter_pin_text = findViewById(R.id.text1);
        btn_ok.setOnClickListener(this);
        btn_clear = findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(this);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        img_pin1 = findViewById(R.id.img_pin1);
        img_pin2 = findViewById(R.id.img_pin2);
        img_pin3 = findViewById(R.id.img_pin3);
        img_pin4 = findViewById(R.id.img_pin4);
        txt_forgot_pin = findViewById(R.id.txt_forgot_pin);
        txt_forgot_pin.setOnClickListener(this);
        lin_password = findViewById(R.id.lin_password);

        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("history")) {
                bundle = getIntent().getExtras();
            }
        }

        // A "first time" value of "yes" switches to set-PIN wording and hides forgot-PIN, since
        // there is no PIN to recover yet. Without the extra the link is shown; with any other
        // value, its visibility stays as the layout sets it.
        if (getIntent().hasExtra("first time")) {
            if (getIntent().getExtras().getString("first time").equalsIgnoreCase("yes")) {
                enter_pin_text.setText("Set 4 digit PIN");
                txt_forgot_pin.setVisibility(View.GONE);
            }
        } else {
            txt_forgot_pin.setVisibility(View.VISIBLE);
        }
        if (getIntent().hasExtra("from settings")) {
            if (getIntent().getExtras().getString("from settings").equalsIgnoreCase("settings")) {
                settings = true;
            }

        }

        // pinClicked later reads the "password" entry of these preferences to choose between
        // saving and checking.
        pref = getSharedPreferences("LOGIN", MODE_PRIVATE);
        emailPrefs = getSharedPreferences("email data", MODE_PRIVATE);

    }

    /**
     * Leaving this body empty disables the back button, so the screen closes only through cancel
     * or a handled server reply.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Click handler for the digit views; each view's tag is the digit it adds. The switch runs
     * before the append, so the current length picks the slot: with "12" entered, length 2 lights
     * img_pin3 and then the third digit is added.
     */
    public void pinClicked(View view) {
        if (password.length() < 4) {
            switch (password.length()) {
                case 0:
                    img_pin1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.activepin1));
                    break;
                case 1:
                    img_pin2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.activepin1));
                    break;
                case 2:
                    img_pin3.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.activepin1));
                    break;
                case 3:
                    img_pin4.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.activepin1));
                    break;
            }
            password.append(view.getTag().toString());
        }

        // Once four digits are in, an empty stored password means no PIN is set, so the PIN goes
        // to the save URL; otherwise it goes to the check URL. Both requests carry the registered
        // email from the "userData" preferences.
        if (password.length() == 4) {
            String oldPassword = pref.getString("password", "");
            String newPassword = password.toString();
            if (oldPassword.equalsIgnoreCase("")) {
                hashMap = new HashMap<>();
                hashMap.put("registered_email", userDataPrefs.getString("registered_email",""));
                hashMap.put("password", newPassword);
                // HttpHelper1 is given this activity and a progress message; its reply reaches
                // setBackApiResponse1 under the same URL constant.
                httpHelper1 = new HttpHelper1(Constants.SAVE_PASSWORD_URL, hashMap,this,"Saving your password...");
            } else {
                hashMap = new HashMap<>();
                hashMap.put("registered_email", userDataPrefs.getString("registered_email",""));
                hashMap.put("password", newPassword);
                httpHelper1 = new HttpHelper1(Constants.CHECK_PASSWORD_URL, hashMap,this,"Validating your password...");
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Clear resets all four indicators and the buffer, so the next digit fills slot one again.
        if (v == btn_clear) {
            img_pin1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
            img_pin2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
            img_pin3.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
            img_pin4.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
            password = new StringBuilder();
        } else if (v == btn_cancel) {
            // Cancel has three exits: a "check password" caller is simply closed, a settings
            // caller is sent back to MainActivity with the stack above it cleared, and any other
            // caller just finishes.
            if (getIntent().hasExtra("check password")
                    && getIntent().getExtras().getString("check password").equalsIgnoreCase("check")) {
                finish();
            } else if (settings) {
                commonIntent = new Intent(PinActivity.this, MainActivity.class);
                commonIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(commonIntent);
                finish();
            }else {
                BackupHistoryFragment nextFrag = new BackupHistoryFragment();
                if (bundle != null) {
                    nextFrag.setArguments(bundle);
                }
                finish();
            }
        } else if (v == txt_forgot_pin) {
            // Forgot-PIN sends only the registered email; the success toast is shown by
            // setBackApiResponse1.
            hashMap = new HashMap<>();
            hashMap.put("registered_email",userDataPrefs.getString("registered_email",""));
            httpHelper1 = new HttpHelper1(Constants.SEND_PASSWORD_URL, hashMap,this,"Sending password...");
        }
    }

    @Override
    public void setBackApiResponse1(String serviceURL, String response) {
        // After the parent's handler runs, replies are routed by comparing serviceURL against the
        // same constants used when the requests were made.
        super.setBackApiResponse1(serviceURL, response);
        if (serviceURL.equals(Constants.CHECK_PASSWORD_URL)) {
            // A null or empty reply counts as an error and only shows a toast.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    // "success" is read as a string and compared ignoring case; a missing key
                    // throws JSONException, which the catch below handles. If "check password" is
                    // present with a value other than "check", a correct PIN leaves the screen
                    // open.
                    if (success.equalsIgnoreCase("true")) {
                        if (getIntent().hasExtra("check password")) {
                            if (getIntent().getExtras().getString("check password").equalsIgnoreCase("check")) {
                                Intent intent = new Intent();
                                setResult(BackupHistoryFragment.RESULT_CODE_1, intent);
                                finish();
                            }
                        } else {
                            Intent intent = new Intent();
                            setResult(BackupHistoryFragment.RESULT_CODE_1, intent);
                            finish();
                        }
                    } else {
                        // Wrong PIN: the row shakes and the indicators and buffer are reset, so
                        // the user can type again without pressing clear.
                        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                        lin_password.startAnimation(shake);
                        img_pin1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
                        img_pin2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
                        img_pin3.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
                        img_pin4.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
                        password = new StringBuilder();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
            }
        } else if (serviceURL.equals(Constants.SEND_PASSWORD_URL)) {
            // Only a true "success" gives feedback; any other value, or an empty reply, shows
            // nothing.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (success.equalsIgnoreCase("true")) {
                        Toast.makeText(this, "Password sent successfully to "+userDataPrefs.getString("registered_email","")+", check your inbox ", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (serviceURL.equals(Constants.SAVE_PASSWORD_URL)) {
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (success.equalsIgnoreCase("true")) {
                        // On a first-time save, finish() only schedules the close, so the
                        // statements below still run and the user details are stored in either
                        // branch.
                        if (getIntent().hasExtra("first time")
                                && getIntent().getExtras().getString("first time").equalsIgnoreCase("yes")) {
                            if (settings) {
                                commonIntent = new Intent(PinActivity.this, MainActivity.class);
                                commonIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(commonIntent);
                            } else {
                                Intent intent = new Intent();
                                setResult(BackupHistoryFragment.RESULT_CODE_5, intent);
                                finish();
                            }
                            finish();
                        }
                        // Recording "no" here marks the first-time setup as done in the "email
                        // data" preferences.
                        SharedPreferences.Editor emailEdit = emailPrefs.edit();
                        emailEdit.putString("first time", "no");
                        emailEdit.apply();

                        // A missing "user_details" key throws, so the rest is skipped, including
                        // isPasswordValidated; an empty array skips only the profile save.
                        JSONArray jsonArray = jsonObject.getJSONArray("user_details");

                        if (jsonArray.length()>0){
                            JSONObject userObject = jsonArray.getJSONObject(0);
                            // The server's "u_birthday" is stored under the key "birthday"; every
                            // other field keeps its server name.
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("user_id", userObject.getString("user_id"));
                            hashMap.put("u_firstname",userObject.getString("u_firstname"));
                            hashMap.put("u_lastname",userObject.getString("u_lastname"));
                            hashMap.put("u_email",userObject.getString("u_email"));
                            hashMap.put("registered_email",userObject.getString("registered_email"));
                            hashMap.put("facebook_id",userObject.getString("facebook_id"));
                            hashMap.put("password",userObject.getString("password"));
                            hashMap.put("birthday",userObject.getString("u_birthday"));
                            PefUtils.saveRegisteredData(pref, hashMap);
                            // The static Constants fields let other screens see the login state in
                            // this process without reading preferences.
                            Constants.registered_email = userObject.getString("registered_email");
                            Constants.isLogin = true;

                            SharedPreferences.Editor userDataEdit = pref.edit();
                            userDataEdit.putBoolean("isupdated", true);
                            userDataEdit.apply();
                        }

                        // Set after any save reply with a true "success" that carries a
                        // "user_details" array, even an empty one.
                        Constants.isPasswordValidated = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
