/*
 * Turns the home screen's menu and button actions into intents, fragment swaps and callbacks,
 * keeping only light state between calls. The constructor casts the context to AppCompatActivity
 * for the share dialog, the fragment manager and startActivityForResult, so the context must be an
 * activity of that type. Facebook share results come back only if the host activity forwards its
 * onActivityResult to this view model, which hands it to the callback manager that onfbShare
 * registers with. The Google path saves a flag in preferences and then starts sign-in, whose
 * result goes to the activity, not here. Backup and Facebook dialog actions report back through
 * HomeResultCallbacks.
 */
package com.client.backupcontact.ViewModel;

import android.app.Dialog;
import android.arch.lifecycle.ViewModel;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.client.backupcontact.DataModel.Home;
import com.client.backupcontact.FragmentClass.ContactFragment;
import com.client.backupcontact.FragmentClass.LoginFragment;
import com.client.backupcontact.HelperClass.Constants;
import com.client.backupcontact.Interface.HomeResultCallbacks;
import com.client.backupcontact.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class HomeViewModel extends ViewModel {

    /**
     * Package name that restricts the send intent in whatsapp_image, so only that app can receive
     * the text.
     */
    private static final String WHATSAPP_APP_ID = "com.whatsapp";

    /**
     * Assigned only in lin_googlelayout and null before it runs.
     */
    private SharedPreferences prefs;
    private Context context;
    private Home home;
    private HomeResultCallbacks homeResultCallbacks;
    /**
     * Used only by Rate, which replaces it on every call.
     */
    private Intent commonIntent;
    private ShareDialog shareDialog;
    /**
     * Created once per view model; it collects the share dialog's results and is fed by
     * onActivityResult.
     */
    private CallbackManager callbackManager;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Throws ClassCastException at the ShareDialog line if the context is not an
     * AppCompatActivity.
     */
    public HomeViewModel(HomeResultCallbacks homeResultCallbacks, Context context) {
        this.homeResultCallbacks = homeResultCallbacks;
        this.context = context;
        home = new Home();
        shareDialog = new ShareDialog((AppCompatActivity) context);
        callbackManager = CallbackManager.Factory.create();

        //Google
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The client asks for the email on top of the default sign-in, and lin_googlelayout takes
        // its sign-in intent from it.
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Opens the store listing in whatever app handles an ACTION_VIEW of that URL.
     */
    public void Rate() {
        commonIntent = new Intent(Intent.ACTION_VIEW);
        commonIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.client.backupcontact"));
        context.startActivity(commonIntent);
    }

    /**
     * Opens a mail composer prefilled with a subject and a download link.
     */
    public void ShareImage() {
        // Debug log of the build and device fields only; it does not affect the intent.
        Log.d("TAG_VERSIONS", "TAG_VERSIONS = sdk : " + android.os.Build.VERSION.SDK + " DEVICE : " + android.os.Build.DEVICE + " MODEL : " + android.os.Build.MODEL + " Product = " + android.os.Build.PRODUCT + " RELEASE :" + Build.VERSION.RELEASE);
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Good News...!!! BackUp Contacts.It's FREE for few days");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Good News...!!! BackUp Contact" + "\n" +
                "It's FREE for few days" + "." + "\n" + "Download " + Constants.smartLink);
        // The new-task flag starts the mail app in its own task.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(emailIntent);
    }

    /**
     * If the package is not installed, startActivity throws ActivityNotFoundException and the
     * catch opens that package's store listing instead.
     */
    public void whatsapp_image() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("text/plain");
            shareIntent.setPackage(WHATSAPP_APP_ID);

            // Shares smartLink1, while onfbShare and ShareImage use smartLink.
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Good News...!!! \t\nMy Contact Easy Backup Restore." + "\n" +
                    "It's FREE for few days" + "." + "\n" + "Download " + Constants.smartLink1);
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,

                    Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));

        }

    }

    public void contactcount() {

        Bundle bundle = new Bundle();
        // The fragment gets an empty "from" argument.
        bundle.putString("from", "");

        FragmentTransaction transaction;
        ContactFragment contactFragment = new ContactFragment();
        contactFragment.setArguments(bundle);

        transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        // Replaces whatever fragment currently fills content_frame.
        transaction.replace(R.id.content_frame, contactFragment);

        // commit throws IllegalStateException after the activity saved its state, and the
        // transaction then counts as committed. The fallback builds it again and still applies
        // the change, but it may be lost on restore.
        try {
            transaction.commit();
        }
        catch (IllegalStateException e){
            transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, contactFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Succeeds only when all three permissions (read contacts, phone state, write contacts) are
     * granted. If any one is missing, a toast is shown and no callback runs.
     */
    public void takebackup() {

        if (ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.context,
                android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this.context,
                        android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            homeResultCallbacks.takeBackupSuccess();

        } else {
            Toast.makeText(context, "Please enable CONTACT,STORAGE & PHONE permission for this app in Setting in order to use this feature.", Toast.LENGTH_LONG).show();
        }
    }

    public void fbiconimg(Dialog mfragmentDialog) {
        // The dialog is not touched here; it is passed to the callback only when Home.isConnected
        // reports a connection.
        if (home.isConnected(context)) {
            homeResultCallbacks.isConnectedFbSuccess(mfragmentDialog);
        } else {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    public void onfbShare(final Dialog progressdialog) {
        // The toast shows even when the share dialog cannot be shown.
        Toast.makeText(context, "Share your Application with Facebook friends Here", Toast.LENGTH_SHORT).show();
        // The link content is built and shown only if the installed SDK can display link shares;
        // otherwise nothing opens, though the callback below is still registered.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(context.getString(R.string.app_name_with_space))
                    .setContentDescription(
                            "Good News...!!! My Contact Easy Backup Restore." + "\n" +
                                    "It's FREE for few days" + "." + "\n" + "Download " + Constants.smartLink)
                    .setContentUrl(Uri.parse(Constants.smartLink))
                    .build();

            shareDialog.show(linkContent);
        }
        // Registers again on every call. Results arrive through onActivityResult below.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // A null or already hidden progress dialog is allowed and skipped.
                if (progressdialog != null) {
                    if (progressdialog.isShowing()) {
                        progressdialog.dismiss();
                    }
                }
                Log.e("facebook success", "got suceess");

            }

            // Cancel and error leave the progress dialog as it is.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("facebook error", "Check out the error", error);
            }
        });
    }

    /**
     * Must be called from the host activity's onActivityResult, or the share callbacks above never
     * fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void lin_fblayout(Dialog mfragmentDialog) {
        Intent i = new Intent();
        // No package is set, so the system lets the user choose the receiving app.
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(android.content.Intent.EXTRA_TEXT, "Good News...!!! \t\nMy Contact Easy Backup Restore." + "\n" +
                "It's FREE for few days" + "." + "\n" + "Download " + Constants.smartLink1);
        i.setType("text/plain");
        context.startActivity(i);
    }

    /**
     * Runs only while online. It dismisses the dialog, stores the flag and then starts Google
     * sign-in. When offline it shows a long toast and does nothing else.
     */
    public void lin_googlelayout(Dialog progressdialog) {
        if (home.isConnected(context)) {
            if (progressdialog != null) {
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
            }

            // Private preferences file named "data", shared by key with any other code that reads
            // it.
            prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            final SharedPreferences.Editor pref_edit = prefs.edit();
            // The flag is written before the sign-in intent starts, so it is already stored when
            // the result arrives.
            pref_edit.putString("from_backup", "yes");
            // commit writes to disk synchronously and returns whether the write succeeded.
            pref_edit.commit();
            pref_edit.apply();
            // The result arrives in the activity's onActivityResult with request code RC_SIGN_IN.
            Intent i = mGoogleSignInClient.getSignInIntent();
            ((AppCompatActivity) context).startActivityForResult(i, LoginFragment.RC_SIGN_IN);
        } else {
            Toast.makeText(context, this.context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same text and package as whatsapp_image, but it catches any Exception, so any failure to
     * start the share opens the store listing.
     */
    public void btn_share_whatsapp() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Good News...!!! \t\nMy Contact Easy Backup Restore." + "\n" +
                    "It's FREE for few days" + "." + "\n" + "Download " + Constants.smartLink1);
            context.startActivity(shareIntent);
        } catch (Exception ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
        }
    }
}
