package com.client.backupcontact.FragmentClass;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.client.backupcontact.HelperClass.Constants;
import com.client.backupcontact.HelperClass.HttpHelperFragment;
import com.client.backupcontact.HelperClass.ShowToast;
import com.client.backupcontact.HelperClass.callApi;
import com.client.backupcontact.Interface.HomeResultCallbacks;
import com.client.backupcontact.R;
import com.client.backupcontact.ViewModel.HomeViewModel;
import com.client.backupcontact.ViewModel.HomeViewModelFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: takes a backup, emails and uploads it, and shares or rates the app. callApi reports
 * its progress through the public members.
 */
public class HomeScreenFragment extends Fragment implements HomeResultCallbacks, HttpHelperFragment.ResponseTrigger {
    View v;
    public TextView percentage;
    public ProgressBar mProgress;
    public Button takeBackup;
    public String storage_path = "";
    public boolean lessthanthree_history_data = true;
    TextView txt_contact_count;
    HomeViewModel mViewModel;
    callApi api;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_home_screen, container, false);
        mViewModel = ViewModelProviders.of(this, new HomeViewModelFactory(this, getActivity())).get(HomeViewModel.class);
        api = new callApi(getContext(), this, getActivity(), this);
        percentage = v.findViewById(R.id.percentage);
        mProgress = v.findViewById(R.id.progress);
        takeBackup = v.findViewById(R.id.take_backup);
        txt_contact_count = v.findViewById(R.id.txt_contact_count);

        Cursor cursor = getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            txt_contact_count.setText(String.valueOf(cursor.getCount()));
            cursor.close();
        }

        takeBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewModel.takebackup();
            }
        });
        v.findViewById(R.id.contact_tile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewModel.contactcount();
            }
        });
        v.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewModel.Rate();
            }
        });
        v.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewModel.ShareImage();
            }
        });
        v.findViewById(R.id.whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewModel.whatsapp_image();
            }
        });
        return v;
    }

    @Override
    public void takeBackupSuccess() {
        takeBackup.setEnabled(false);
        percentage.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        api.calltakebackup();
    }

    @Override
    public void isConnectedFbSuccess(Dialog dialog) {
        mViewModel.onfbShare(dialog);
    }

    /**
     * Logged in, the email choice registers the stored email again, as the Google sign-in does
     * with its account, so both meet the three-backup limit before the backup is emailed.
     */
    public void showShareDialog() {
        final Dialog dialog = new Dialog(getContext());
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.share_dialog);
        dialog.findViewById(R.id.lin_googlelayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.isCheckLogin) {
                    dialog.dismiss();
                    String registered_email = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE).getString("registered_email", "");
                    api.callfacebooklogin(getActivity(), registered_email, "", "from_home", "", storage_path, registered_email);
                } else {
                    mViewModel.lin_googlelayout(dialog);
                }
            }
        });
        dialog.findViewById(R.id.lin_fblayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewModel.lin_fblayout(dialog);
            }
        });
        dialog.findViewById(R.id.btn_share_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewModel.btn_share_whatsapp();
            }
        });
        dialog.findViewById(R.id.fbiconimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewModel.fbiconimg(dialog);
            }
        });
        dialog.show();
    }

    public void setBackupHistory(JSONObject history) {
        Bundle bundle = new Bundle();
        bundle.putString("history", history.toString());
        BackupHistoryFragment backupHistoryFragment = BackupHistoryFragment.getInstance();
        backupHistoryFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, backupHistoryFragment).commitAllowingStateLoss();
    }

    /**
     * The results MainActivity hands over: request RC_SIGN_IN is the Google sign-in, whose account is
     * registered before the backup is emailed; the others go to HomeViewModel's Facebook share.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != LoginFragment.RC_SIGN_IN) {
            mViewModel.onActivityResult(requestCode, resultCode, data);
            return;
        }
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            api.callfacebooklogin(getActivity(), account.getEmail(), "", "from_home", "", storage_path, account.getEmail());
        } catch (ApiException e) {
            new ShowToast().displayToast(getContext(), getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void SetBackApiResponse(String request_url, String response) {
        if (request_url.equals(Constants.PREVIOUS_BACKUP_URL) && !response.equals("")) {
            try {
                api.handlepreviousbackupresponse(new JSONObject(response), "from_home");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
