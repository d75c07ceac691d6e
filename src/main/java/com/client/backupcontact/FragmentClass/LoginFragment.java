/*
 * Login screen that pre-fills the email field and hands each button tap to a LoginViewModel. The
 * view model reports back through the LoginResultCallbacks methods implemented here. Those
 * callbacks start HttpHelperFragment requests, whose replies come back to SetBackApiResponse and
 * are dispatched by request URL. A Google sign-in result arrives in onActivityResult and is sent
 * on through facebooklogin and callApi. Several SharedPreferences files hold a first-run flag, the
 * last user email and the remembered email.
 */
package com.client.backupcontact.FragmentClass;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.client.backupcontact.Activity.FacebookLoginActivity;
import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.DataModel.User;
import com.client.backupcontact.HelperClass.Constants;
import com.client.backupcontact.HelperClass.HttpHelperFragment;
import com.client.backupcontact.HelperClass.ShowToast;
import com.client.backupcontact.HelperClass.callApi;
import com.client.backupcontact.Interface.LoginResultCallbacks;
import com.client.backupcontact.R;
import com.client.backupcontact.ViewModel.LoginViewModel;
import com.client.backupcontact.ViewModel.LoginViewModelFactory;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseTrigger so HttpHelperFragment can deliver replies, and LoginResultCallbacks
 * so the view model can drive dialogs, requests and redirects.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, HttpHelperFragment.ResponseTrigger, LoginResultCallbacks {
    View v;
    CheckBox rememberMe_ch;
    EditText email, psswd_edittext;
    TextView forgotpassword;
    ShowToast showToast;
    LoginViewModel mViewModel;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in activity; onActivityResult only handles the Google
     * result when the code matches.
     */
    public static int RC_SIGN_IN = 100;
    LinearLayout google_plus;
    Activity activity = getActivity();
    HashMap<String, String> hashMap;
    private SharedPreferences prefs, emailPrefs, prefs2, pinPrefs, userDataPrefs;
    CallbackManager callbackManager;
    /**
     * Never assigned elsewhere in this class, so Google sign-in sends an empty password.
     */
    String password = "";
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.activity_login, container, false);
        emailPrefs = getContext().getSharedPreferences("email data", Context.MODE_PRIVATE);
        prefs = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        prefs2 = getContext().getSharedPreferences("data2", Context.MODE_PRIVATE);
        FacebookSdk.sdkInitialize(getContext());
        user = new User();
        showToast = new ShowToast();
        // The factory receives this fragment, which implements LoginResultCallbacks, together with
        // the context.
        mViewModel = ViewModelProviders.of(this, new LoginViewModelFactory(this, getContext())).get(LoginViewModel.class);
        callbackManager = CallbackManager.Factory.create();
        pinPrefs = getContext().getSharedPreferences("toggle flag", Context.MODE_PRIVATE);
        userDataPrefs = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
        google_plus = v.findViewById(R.id.google_plus);
        TextView okTxt = v.findViewById(R.id.ok_textview);
        psswd_edittext = v.findViewById(R.id.psswd_edittext);
        email = v.findViewById(R.id.email_edittext);
        // The view model's watcher observes what the user types in the email field.
        email.addTextChangedListener(mViewModel.getEmailTextWatcher());
        forgotpassword = v.findViewById(R.id.forgotpassword);

        rememberMe_ch = v.findViewById(R.id.rememberMe);
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        String accountEmail = "";
        AccountManager manager = AccountManager.get(getContext());
        Account[] accounts = manager.getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                accountEmail = account.name;
            }
        }
        // On first run the device account email is used and the flag is cleared. Later runs prefer
        // the stored "user email" and fall back to the account email when that value is empty.
        if (getContext().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isfirstrun", true)) {
            email.setText(accountEmail);
            getContext().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("isfirstrun", false).apply();
        } else {
            if(emailPrefs.getString("user email", "").equalsIgnoreCase(""))
                email.setText(accountEmail);
            else
                email.setText(emailPrefs.getString("user email", ""));

        }
        // A remembered email from "data2" wins over whatever the steps above put in the field.
        String email1 = prefs2.getString("emailremember", "");

        if(!email1.equals(null) && !email1.isEmpty())
        {
            email.setText(email1);

        }
        okTxt.setOnClickListener(this);
        google_plus.setOnClickListener(this);
        v.findViewById(R.id.facebook_login).setOnClickListener(this);
        forgotpassword.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook callback manager before the Google request
        // code is checked.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // handleSignInResult processes the Google sign-in outcome.
            handleSignInResult(task);
            // The Task returned from this call is always completed, no need to attach a listener.
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch then
            // shows the no-internet toast and logs the status code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.
            Toast.makeText(getContext(), "Hello " + account.getEmail(), Toast.LENGTH_LONG).show();
            // The Google account email is sent through the same facebooklogin call that callApi
            // uses for social login.
            facebooklogin(getContext(), getActivity(), account.getEmail(), password);

        } catch (ApiException e) {
            showToast.displayToast(getContext(), getResources().getString(R.string.no_internet));
            Log.d("TAG", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_textview) {
            mViewModel.getEmailTextWatcher();
            // "Remember me" either saves the typed email under "emailremember" or removes that
            // key, so the field pre-fill in onCreateView follows the last choice. Login starts in
            // both cases.
            if (rememberMe_ch.isChecked()) {
                //run the method of saving the email and login it.
                SharedPreferences.Editor emailEditor = getContext().getSharedPreferences("data2", Context.MODE_PRIVATE).edit();
                emailEditor.putString("emailremember", email.getText().toString());
                emailEditor.apply();
                mViewModel.onLoginClicked();
            } else {
                getContext().getSharedPreferences("data2", Context.MODE_PRIVATE).edit().remove("emailremember").apply();
                mViewModel.onLoginClicked();
            }

        } else if (v.getId() == R.id.facebook_login) {
            mViewModel.onFacebookClicked();
        } else if (v.getId() == R.id.google_plus) {
            mViewModel.onGoogleClicked();
        } else if (v.getId() == R.id.forgotpassword) {
            mViewModel.getEmailTextWatcher();
            mViewModel.onForgotPasswordClicked();
        }
    }

    public void facebooklogin(Context context, Activity activity, String email, String password) {
        // This fragment is passed to callApi as its response receiver; the four trailing empty
        // strings are passed unchanged to callfacebooklogin.
        callApi api = new callApi(context, this, activity, null);
        api.callfacebooklogin(activity, email, password, "", "", "", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("");
    }

    @Override
    public void SetBackApiResponse(String url, String response) {
        if (url.equalsIgnoreCase(Constants.REGISTER_USER_URL)) {
            // A null or empty reply shows the generic error toast instead of being parsed.
            if (response != null && !response.equals("")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), getString(R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A response that is not JSON ended above with the error toast.
                String success = jsonObject.optString("success");
                String msg = jsonObject.optString("message");
                // "true" hands the parsed JSON to callApi's login handler, and "false" shows the
                // server message. Any other value, including a missing key (which optString turns
                // into ""), does nothing.
                if (success.equalsIgnoreCase("true")) {
                    callApi api = new callApi(getContext(), this, getActivity(), null);
                    api.handleloginresponse(jsonObject, "", "", "");
                } else if (success.equalsIgnoreCase("false")) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getContext(), getString(R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
            }
        } else if (url == Constants.PREVIOUS_BACKUP_URL) {
            if (response != null && !response.equals("")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), getString(R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
                    return;
                }
                String success = jsonObject.optString("success");
                // Only a "true" success is acted on; other values are ignored without a message.
                if (success.equalsIgnoreCase("true")) {
                    callApi api = new callApi(getContext(), this, getActivity(), null);
                    api.handlepreviousbackupresponse(jsonObject, "");
                }

            } else {
                Toast.makeText(getContext(), getString(R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
            }
        } else if (url == Constants.SEND_PASSWORD_URL) {
            // Unlike the other branches, a null or empty reply here ends with no toast.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when "success" is absent, which lands in the catch and
                    // shows the error toast.
                    String success = jsonObject.getString("success");

                    if (success.equalsIgnoreCase("true")) {
                        Toast.makeText(getContext(), "Password sent successfully, check your inbox ", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), getString(R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public void onSuccess(final String email, String message) {
        Log.d("abcdef", message);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Confirmation");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Is this your email id '" + email + "' ?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        hashMap = new HashMap<>();
                        hashMap.put("email_id", email);
                        hashMap.put("phoneNo", "");
                        hashMap.put("gender", "");
                        // Sends the typed password; the onSuccess parameter carries only the view
                        // model's message.
                        hashMap.put("password", psswd_edittext.getText().toString());
                        Log.e("Check point reached", "did reached chedk point 1");
                        new HttpHelperFragment(Constants.REGISTER_USER_URL, LoginFragment.this, hashMap, getActivity(), true, "Loading...");
                    }
                });
        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onClick(final DialogInterface dialog, final int which) {

                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onForgotSuccess( String emailId) {
        // Posts the email as "registered_email"; the reply is handled by the SEND_PASSWORD_URL
        // branch of SetBackApiResponse.
        hashMap = new HashMap<>();
        hashMap.put("registered_email", emailId);
        new HttpHelperFragment(Constants.SEND_PASSWORD_URL, LoginFragment.this, hashMap, getActivity(), true, "Sending password...");
    }

    @Override
    public void onRedirectFacebook() {
        Intent fbIntent = new Intent(getContext(), FacebookLoginActivity.class);
        // NEW_TASK together with CLEAR_TASK starts FacebookLoginActivity in a fresh task, so Back
        // does not return to this login screen.
        fbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fbIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fbIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(fbIntent);
    }

    @Override
    public void onFbToast() {
        showToast.displayToast(getContext(), getResources().getString(R.string.no_internet));
    }

    @Override
    public void onRedirectGoogle() {
        // requestEmail is needed for account.getEmail() in handleSignInResult to return the
        // address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back to onActivityResult with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onGoogleToast() {
        showToast.displayToast(getContext(), getResources().getString(R.string.no_internet));
    }

    @Override
    public void onError(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onForgotError(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

    }
}
