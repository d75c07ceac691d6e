/*
 * Shows the device's contacts in a list and lets the user open one for editing, delete one by long
 * press, or tick several and delete them together. onCreateView wires the views and click
 * handlers, builds the adapter over contactsdata, and then asks for READ_CONTACTS; once the
 * permission is held, or on older releases, loading is handed to callDisplayContact. The "from"
 * extra of the host activity's intent switches off either the edit gesture or the delete gesture.
 * A single delete is first written to a local record file and only goes ahead when a network
 * connection is reported; a bulk delete goes through callDisplayContact after a confirmation.
 */
package com.client.backupcontact.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.backupcontact.Adapters.DisplayContactAdapter;
import com.client.backupcontact.DataModel.DisplayContact;
import com.client.backupcontact.Files.ContactsDeletedFile;
import com.client.backupcontact.HelperClass.CheckInternetConn;
import com.client.backupcontact.HelperClass.callDisplayContact;
import com.client.backupcontact.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick serves both the select-all bar and the delete
 * button, which it tells apart by view id.
 */
public class DisplayContactActivity extends Fragment implements View.OnClickListener {

    public String alphabet = "#", newalphabet = "";

    public DisplayContactAdapter adapter;

    /**
     * Rows shown in the list; positions from list clicks index straight into it, and a tick value
     * of 1 marks a row chosen for bulk delete.
     */
    public List<DisplayContact> contactsdata = new ArrayList<DisplayContact>();

    public ListView lst_all_contacts;
    public TextView txt_nocontacts;
    public ImageView img_selectall;
    public TextView txt_delete_contacts_new;
    private LinearLayout lin_selectall_new;
    View v;
    /**
     * selectall records the state of the select-all toggle, so each tap on the bar flips every
     * row's tick the other way.
     */
    public Boolean selectall = false, statusDelete = false;
    /**
     * Number of ticked rows, counted again on every tap of the delete button.
     */
    public int deletecount = 0;

    /**
     * Request code passed with both READ_CONTACTS permission requests.
     */
    private static final int PERMISSION_REQUEST_CONTACT = 0;
    CheckInternetConn checkInternet;
    Dialog deleteContact;
    DisplayContact model;
    TextView message;
    ContactsDeletedFile cons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.activity_display_contact, container, false);

        lst_all_contacts = v.findViewById(R.id.lst_all_contacts);
        txt_nocontacts = v.findViewById(R.id.txt_nocontacts);
        lin_selectall_new = v.findViewById(R.id.lin_selectall);
        img_selectall = v.findViewById(R.id.img_selectall);
        txt_delete_contacts_new = v.findViewById(R.id.txt_delete_contacts);
        // Both the bar and the delete text route their taps to this fragment's onClick.
        lin_selectall_new.setOnClickListener(this);
        txt_delete_contacts_new.setOnClickListener(this);
        // The shared layout hides the select-all and delete bar; this screen uses it.
        ((View) lin_selectall_new.getParent()).setVisibility(View.VISIBLE);

        checkInternet = new CheckInternetConn();

        // Read here but applied only at the end, after both list listeners exist, so that one of
        // them can be removed.
        String check = getActivity().getIntent().getStringExtra("from");

        // The cast holds because contactsdata was created as an ArrayList.
        adapter = new DisplayContactAdapter(this, getContext(),
                (ArrayList<DisplayContact>) contactsdata, false);
        // Called after the adapter is built, since this check may start loading contacts straight
        // away.
        askForContactPermission();

        lst_all_contacts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                // model keeps the pressed row; the confirm handler below still reads the row
                // through position.
                model = contactsdata.get(position);

                if (contactsdata.size() > 0) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());

                    builder.setMessage("Are you sure you want to delete this file?");

                    // Deletion runs only on confirm; position and view are captured as finals from
                    // the long press.
                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null)
                                dialog.dismiss();

                            // With no connection nothing is written or deleted, and only a toast
                            // appears.
                            if (checkInternet.isConnectedToInternet()) {
                                // The record file lives under the app's external files directory;
                                // mkdirs and createNewFile leave an existing file in place, so
                                // earlier records stay.
                                File filedeleted = new File(getContext().getExternalFilesDir("/SCM1_BACKUPCONTACT") + "/contacts_delete.txt");
                                filedeleted.getParentFile().mkdirs();

                                try {
                                    filedeleted.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The row's id, name, number and email go to the record before the
                                // provider delete runs, so a record is written even if that delete
                                // fails.
                                cons = new ContactsDeletedFile(filedeleted);
                                cons.save(contactsdata.get(position).getId(), contactsdata.get(position).getName(),
                                        "", contactsdata.get(position).getContact().toString(),
                                        contactsdata.get(position).getEmail().toString(), "");

                                // Deleted through the contact's own lookup key, so a contact
                                // with several numbers or none is found too.
                                Boolean del = false;
                                try {
                                    del = getContext().getContentResolver().delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                                            contactsdata.get(position).getLookupkey()), null, null) > 0;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // del is true only when the provider reports at least one deleted
                                // row; only then does the list drop the row and the adapter
                                // redraw.
                                if (del) {
                                    String id = view.getTag().toString();
                                    contactsdata.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    });
                    android.app.AlertDialog alert = builder.create();
                    alert.show();

                }

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        lst_all_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The contact is looked up by its own id, so one with no number is found too.
                Uri lookupUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                        Long.parseLong(contactsdata.get(position).getId()));
                // Asks only for the name and id columns of that contact.
                Cursor cur = getContext().getContentResolver().query(lookupUri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
                // These defaults of 0 and an empty name make the check below fail when no row
                // comes back.
                long contactId = 0;
                String name = "";
                try {
                    if (cur.moveToFirst()) {
                        contactId = Long.valueOf(cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup._ID)));
                        name = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        Log.d("", "Contact id::" + contactId + name);
                    }
                } finally {
                    // Closed in finally, so the cursor is released even if a column read throws.
                    cur.close();
                }

                // The system contacts editor opens through ACTION_EDIT only for a row with a
                // positive id and a non-empty name.
                if (contactId > 0 && name != null && !name.equalsIgnoreCase("")) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "contact not in list", Toast.LENGTH_LONG).show();
                }
            }
        });

        // from_edit removes the long-press delete and from_delete removes the tap-to-edit; any
        // other value keeps both.
        if (check.equalsIgnoreCase("from_edit")) {

            lst_all_contacts.setOnItemLongClickListener(null);

        } else if (check.equalsIgnoreCase("from_delete")) {

            lst_all_contacts.setOnItemClickListener(null);
        }
        return v;
    }

    /**
     * Deletes the first contact whose number matches phone and whose display name equals name,
     * ignoring case; for example, two contacts that share a number are told apart by name. It
     * returns true once such a match is found and its delete is issued, without checking how many
     * rows the provider reports. An exception while reading or deleting is printed and yields
     * false.
     */
    public static boolean deleteContact(Context ctx, String phone, String name) {
        boolean del = false;
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone));
        Cursor cur = ctx.getContentResolver().query(contactUri, null, null, null, null);
        try {
            if (cur.moveToFirst()) {
                do {
                    String display_name = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    if (display_name.equalsIgnoreCase(name)) {
                        String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                                lookupKey);
                        ctx.getContentResolver().delete(uri, null, null);
                        del = true;
                        break;
                    }
                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cur.close();
        }
        return del;
    }

    public void askForContactPermission() {
        // Runtime permission checks apply from Android 6.0 on; older releases grant the permission
        // at install, so contacts load straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    getContext(),
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        getActivity(),
                        Manifest.permission.READ_CONTACTS)) {
                    // Both branches ask for the same permission with the same request code; this
                    // one goes through the fragment, the other through the activity.
                    requestPermissions(
                            new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSION_REQUEST_CONTACT);
                } else {

                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSION_REQUEST_CONTACT);
                }
            } else {
                // The permission is already held, so contacts are loaded now.
                callDisplayContact displayContactHelper = new callDisplayContact(this, getContext());
                displayContactHelper.callreadContact();
            }
        } else {
            callDisplayContact displayContactHelper = new callDisplayContact(this, getContext());
            displayContactHelper.callreadContact();
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txt_delete_contacts) {


            // Reset before counting so that earlier taps don't add up. For example, 5 rows with 2
            // ticked give a deletecount of 2 and show the confirmation dialog.
            deletecount = 0;
            if (contactsdata.size() > 0) {
                for (int i = contactsdata.size() - 1; i >= 0; i--) {
                    if (contactsdata.get(i).getTick() == 1) {
                        deletecount++;
                    }
                }
            }

            if (deletecount > 0) {

                AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                adb.setTitle("Delete Contacts");
                // Not cancelable, so the user must press Yes or No to close it.
                adb.setCancelable(false);
                adb.setMessage("Are you sure to Delete");
                adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Removing the ticked rows is left to callDisplayContact, which is given
                        // this fragment.
                        callDisplayContact displayContactHelper = new callDisplayContact(DisplayContactActivity.this, getContext());
                        displayContactHelper.calldeleteSelectedContact();
                    }
                });
                adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                adb.create().show();

            } else {
                // Shown when no row is ticked.
                Toast.makeText(getContext(), "Select Contact", Toast.LENGTH_SHORT).show();
            }

        } else if (view.getId() == R.id.lin_selectall) {

            // Toggle: if all rows were selected, every tick goes to 0; otherwise every tick goes
            // to 1, whatever the rows held before, and the icon and flag follow.
            if (selectall) {
                for (int i = 0; i < contactsdata.size(); i++) {
                    contactsdata.get(i).setTick(0);
                }
                img_selectall.setImageResource(R.drawable.new_white_round_unselect_black);
                selectall = false;
            } else {
                for (int i = 0; i < contactsdata.size(); i++) {
                    contactsdata.get(i).setTick(1);
                }
                img_selectall.setImageResource(R.drawable.new_white_round_select_black);
                selectall = true;
            }
            // Pushes the changed ticks to the adapter so the checkmarks redraw.
            adapter.updateData(contactsdata);
        }
    }
}
