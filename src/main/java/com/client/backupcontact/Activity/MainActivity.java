package com.client.backupcontact.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.client.backupcontact.Adapters.DrawerExpandableListAdapter;
import com.client.backupcontact.FragmentClass.AddContactFragment;
import com.client.backupcontact.FragmentClass.BackupHistoryFragment;
import com.client.backupcontact.FragmentClass.ContactFragment;
import com.client.backupcontact.FragmentClass.HomeScreenFragment;
import com.client.backupcontact.FragmentClass.LoginFragment;
import com.client.backupcontact.FragmentClass.PrivacyFragment;
import com.client.backupcontact.FragmentClass.RecoveryFragment;
import com.client.backupcontact.FragmentClass.SettingFragment;
import com.client.backupcontact.HelperClass.Constants;
import com.client.backupcontact.MenuData.PrepareListDataDrawer;
import com.client.backupcontact.R;

/**
 * The launcher: a drawer whose menu opens each screen in content_frame, a title, and a search
 * view that filters the ContactFragment on screen.
 */
public class MainActivity extends AppCompatActivity {

    DrawerLayout drawer_layout;
    ExpandableListView drawer_list;
    TextView title;
    SearchView searchView;
    PrepareListDataDrawer prepareListDataDrawer;
    Intent commonIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Constants.isCheckLogin = getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isflagLogin", false);
        drawer_layout = findViewById(R.id.drawer_layout);
        drawer_list = findViewById(R.id.drawer_list);
        title = findViewById(R.id.title);
        searchView = findViewById(R.id.search_view);
        prepareListDataDrawer = new PrepareListDataDrawer();
        notifyDrawerAdapter();

        findViewById(R.id.menu_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_layout.openDrawer(GravityCompat.START);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return fragment instanceof ContactFragment && ((ContactFragment) fragment).onQueryTextChange(newText);
            }
        });

        drawer_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                switch ((String) prepareListDataDrawer.get_menu1().get(groupPosition)) {
                    case "Home":
                        openFragment(new HomeScreenFragment(), null);
                        break;
                    case "Backup History":
                        openFragment(BackupHistoryFragment.getInstance(), null);
                        break;
                    case "Contact":
                        return false;
                    case "More App":
                        startActivity(new Intent(MainActivity.this, MoreAppsActivity.class));
                        break;
                    case "Rate Us":
                        commonIntent = new Intent(Intent.ACTION_VIEW);
                        commonIntent.setData(Uri.parse(Constants.smartLink));
                        startActivity(commonIntent);
                        break;
                    case "Setting":
                        openFragment(new SettingFragment(), null);
                        break;
                    case "Info":
                        openFragment(new PrivacyFragment(), null);
                        break;
                    case "Lets Do Business":
                        commonIntent = new Intent(Intent.ACTION_VIEW);
                        commonIntent.setType("plain/text");
                        commonIntent.putExtra(Intent.EXTRA_SUBJECT, "We are specialized into Web Development and Mobile development (iOS & android). Download "
                                + Constants.smartLink1);
                        commonIntent.setData(Uri.parse("mailto:info@studio.example"));
                        startActivity(Intent.createChooser(commonIntent, "Lets Do Business"));
                        break;
                    case "Login":
                        openFragment(new LoginFragment(), null);
                        break;
                }
                drawer_layout.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        drawer_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                switch (childPosition) {
                    case 0:
                        openFragment(new AddContactFragment(), null);
                        break;
                    case 1:
                        openFragment(new ContactFragment(), "from_edit");
                        break;
                    case 2:
                        openFragment(new ContactFragment(), "from_delete");
                        break;
                    case 3:
                        openFragment(new RecoveryFragment(), null);
                        break;
                }
                drawer_layout.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        if (savedInstanceState == null) {
            openFragment(new HomeScreenFragment(), null);
        }
    }

    /**
     * A non-null from is handed to the fragment as its "from" argument.
     */
    private void openFragment(Fragment fragment, String from) {
        if (from != null) {
            Bundle bundle = new Bundle();
            bundle.putString("from", from);
            fragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    public void setActionBarTitle(String text) {
        title.setText(text);
    }

    /**
     * Builds the menu again, so Login shows only while logged out.
     */
    public void notifyDrawerAdapter() {
        prepareListDataDrawer.prepare_data2(this);
        try {
            drawer_list.setAdapter(new DrawerExpandableListAdapter(this, prepareListDataDrawer.get_menu1(), prepareListDataDrawer.get_submenu1()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Google sign-in and Facebook share that HomeViewModel starts from this activity answer
     * to the home screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof HomeScreenFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
