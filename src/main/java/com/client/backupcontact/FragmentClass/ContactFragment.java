/*
 * Shows the device's contacts in a searchable, sectioned list, and lets a tap either edit or
 * delete a contact, depending on the "from" argument. Once READ_CONTACTS is granted, a background
 * task reads each contact's names, numbers, emails, photo and note into contactsdata. It then
 * sorts that list and marks where each letter section starts, and the UI thread installs an
 * adapter over it. In "from_edit" mode a tap opens the system editor, and onActivityResult
 * replaces the edited row. In "from_delete" mode a tap asks for confirmation and records the
 * contact through RecoveryData before removing it from the provider and the list.
 */
package com.client.backupcontact.FragmentClass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.backupcontact.Adapters.DisplayContactAdapter;
import com.client.backupcontact.DataBase.RecoveryData;
import com.client.backupcontact.DataModel.DisplayContact;
import com.client.backupcontact.HelperClass.CheckInternetConn;
import com.client.backupcontact.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class ContactFragment extends Fragment implements SearchView.OnQueryTextListener,
        DisplayContactAdapter.OnItemClickListener {

    View v;
    private ListView lst_all_contacts;
    DisplayContactAdapter adapter;
    /**
     * Request code passed with both permission requests in askForContactPermission.
     */
    private static final int PERMISSION_REQUEST_CONTACT = 0;
    public static ContactFragment fragment = new ContactFragment();
    Activity mActivity;
    /**
     * Index of the row to replace after an edit, kept as text; an empty string means no row
     * matched.
     */
    String position1 = "";
    /**
     * Scratch value for a row's section label: "0" means no header, "#" covers empty or non-letter
     * names, otherwise it holds the first letter.
     */
    private String alphabet = "#";
    /**
     * contactsdata is the loaded list the adapter shows and that taps and edits change in place.
     * contactsdata1 is only appended to, so each sync passes every contact deleted so far in this
     * fragment instance.
     */
    List<DisplayContact> contactsdata = new ArrayList<>(), contactsdata1 = new ArrayList<>();
    /**
     * Last section label handed out during labelling; a row whose letter equals it gets "0".
     */
    private String newalphabet = "";
    CheckInternetConn checkInternet;
    String from_where;
    RecoveryData recoveryData;
    /**
     * When true at load time, the loader shows a toast with the current contact count and resets
     * it.
     */
    private Boolean statusDelete = false;
    private TextView txt_nocontacts;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.activity_display_contact, container, false);
        lst_all_contacts = v.findViewById(R.id.lst_all_contacts);
        txt_nocontacts = v.findViewById(R.id.txt_nocontacts);

        checkInternet = new CheckInternetConn();


        // The "from" value decides what a row tap does: "from_edit" edits, "from_delete" deletes,
        // and any other value does nothing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            from_where = bundle.getString("from");
        }

        // Placeholder adapter so filtering and onResume have a target before loading ends;
        // onPostExecute replaces it. Each new view loads into a fresh list, so contacts already
        // listed for an earlier view are not added again.
        contactsdata = new ArrayList<>();
        adapter = new DisplayContactAdapter(this, getContext(), (ArrayList<DisplayContact>) contactsdata, false);
        // Loading starts here only when permission is already granted; otherwise this call just
        // makes the request.
        askForContactPermission();
        return v;
    }

    /**
     * Finds contacts whose number matches phone, through the phone-lookup filter, and deletes the
     * first whose display name equals name, ignoring case. For phone "555" shared by "Ann" and
     * "Bob", name "ann" deletes only Ann. Returns false when nothing matches or an exception is
     * caught; the cursor is closed in every case.
     */
    public static boolean deleteContact(Context ctx, String phone, String name) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cur = ctx.getContentResolver().query(contactUri, null, null, null, null);
        try {
            if (cur.moveToFirst()) {
                do {
                    if (cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)).equalsIgnoreCase(name)) {
                        String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        // The lookup key addresses the aggregate contact, so the delete removes
                        // the whole contact, not just the matched number.
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        ctx.getContentResolver().delete(uri, null, null);
                        return true;
                    }

                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cur.close();
        }
        return false;
    }

    /**
     * On API 23 and above the runtime grant is checked. If it is missing, the fragment's own
     * request is used when a rationale should be shown, so the result comes back to this fragment;
     * otherwise the activity's request is used, so the result goes to the activity. Below API 23
     * the permission comes with installation, so loading starts at once.
     */
    public void askForContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                }
            } else {
                new readContact().execute();
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            new readContact().execute();
        }
    }


    /**
     * Loads contacts off the UI thread: onPreExecute shows a non-cancellable dialog,
     * doInBackground fills and labels contactsdata and reports a percentage, and onPostExecute
     * shows the result and closes the dialog.
     */
    private class readContact extends AsyncTask<String, Long, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("Loading..");
            dialog.setIndeterminate(false);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint("Range")
        @Override
        protected String doInBackground(String... Strings) {
            String id;
            // Throws if the fragment has no context by the time the task runs.
            ContentResolver contentResolver = Objects.requireNonNull(getContext()).getContentResolver();
            Cursor cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Data._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY},
                    null, null, null);

            // With no contacts the loop is skipped, the list stays empty, and onPostExecute shows
            // the "no contacts" text.
            if (cur != null && cur.getCount() > 0) {

                if (statusDelete) {
                    statusDelete = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), cur.getCount() + " Contact Not Deleted Please Try again.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Count of contacts processed, used only for the progress percentage.
                int k = 0;
                while (cur != null && cur.moveToNext()) {
                    id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String lookup = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                    ArrayList<String> contacts_number = new ArrayList<>();
                    ArrayList<String> contacts_email = new ArrayList<>();


                    // The contact's own data directory, filtered to structured-name rows, gives
                    // its given and family names.
                    Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)), ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                    Cursor names = contentResolver.query(uri, null,
                            ContactsContract.Contacts.Data.MIMETYPE + "=?",
                            new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);

                    String firstName = "";
                    String lastName = "";
                    // With several name rows the last one wins; with none both names stay empty.
                    while (names != null && names.moveToNext()) {
                        firstName = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        lastName = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    }
                    names.close();


                    // Numbers are collected in provider order; c ends as the last index, or -1
                    // when the contact has no number.
                    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    int c = -1;
                    while (phoneCursor != null && phoneCursor.moveToNext()) {
                        c = c + 1;
                        contacts_number.add(c, phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    }
                    phoneCursor.close();

                    // Emails are gathered the same way, with c1 as their last index.
                    Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                    int c1 = -1;
                    while (emailCursor.moveToNext()) {
                        c1 = c1 + 1;
                        String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        contacts_email.add(c1, email);
                    }
                    emailCursor.close();


                    Uri personUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);

                    InputStream photo_stream = null;
                    if (personUri != null) {
                        // The stream is null when the contact has no photo, so the bitmap stays
                        // null.
                        photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(getContext().getContentResolver(), personUri);
                    }
                    Bitmap profilePicBitmap = null;
                    if (photo_stream != null) {
                        profilePicBitmap = BitmapFactory.decodeStream(new BufferedInputStream(photo_stream));
                    }

                    Cursor noteCur;
                    String whereNoteParams = ContactsContract.Data.CONTACT_ID +
                            " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                    String[] whereNoteParamsqry = new String[]{id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
                    // Notes are looked up in the data table by contact id and note MIME type; only
                    // the first note row is kept.
                    noteCur = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, whereNoteParams, whereNoteParamsqry, null);

                    String Note = "";
                    if (noteCur.moveToFirst()) {
                        Note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                    }

                    noteCur.close();

                    // pad the shorter of the number and email lists with "0" so both have the same size
                    for (int i = c; i < c1; i++) {
                        c = c + 1;
                        contacts_number.add(c, "0");
                    }
                    // Examples: 1 number and 3 emails gives c=0, c1=2, so the for loop adds "0" at
                    // indexes 1 and 2. 2 numbers and no emails gives c=1, c1=-1, so the while loop
                    // adds "0" at indexes 0 and 1. With neither, both lists stay empty.
                    while (c > c1) {
                        c1 = c1 + 1;
                        contacts_email.add(c1, "0");
                    }
                    // "0" is only a placeholder; the labelling pass below sets every row's real
                    // section label.
                    alphabet = "0";
                    // A null display name becomes empty, so it sorts first and lands under "#".
                    if (name == null) {
                        name = "";
                        firstName = "";
                        lastName = "";
                    }
                    contactsdata.add(new DisplayContact(name, firstName, lastName, contacts_number, contacts_email, id,
                            profilePicBitmap, Note, alphabet, 0, lookup));
                    k++;

                    // Integer percent computed in long arithmetic: after 3 of 8 contacts, 300 / 8
                    // = 37.
                    publishProgress((k * 100) / (Long.valueOf(cur.getCount())));
                }

            }
            if (cur != null) {
                cur.close();
            }
            //sort alphabetically A-Z
            Collections.sort(contactsdata, new Comparator<DisplayContact>() {
                @Override
                public int compare(DisplayContact o1, DisplayContact o2) {
                    // Names are never null here, since null names were replaced by "".
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });


            // Each item gets its section letter only when it starts a new group, otherwise "0".
            // Empty or non-letter names fall under "#". newalphabet is reset first, so a second
            // run does not compare against the last letter of the previous run.
            newalphabet = "";
            for (int i = 0; i < contactsdata.size(); i++) {
                if (contactsdata.get(i).getName().equalsIgnoreCase("")) {
                    alphabet = "#";
                } else {
                    // For sorted names "", "9Lives", "amy", "Ann", "Bob" the labels are "#", "0",
                    // "a", "0", "B". The letter keeps the case of the name's first character, and
                    // the comparison ignores case.
                    alphabet = contactsdata.get(i).getName().substring(0, 1);
                }

                // The test is on a single character, so digits, symbols and non-ASCII letters all
                // become "#".
                if (!alphabet.matches("^[a-zA-Z]+$")) {
                    alphabet = "#";
                }

                if (newalphabet.equalsIgnoreCase(alphabet)) {
                    alphabet = "0";
                }

                if (!alphabet.equalsIgnoreCase("0")) {
                    newalphabet = alphabet;
                }
                contactsdata.get(i).setAlphabet(alphabet);

            }


            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // values[0] is the percentage published in doInBackground.
            dialog.setMessage("Loading.." + values[0] + "%");
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            // The adapter built in onCreateView is replaced, so a search typed before loading
            // ended acted only on that placeholder.
            adapter = new DisplayContactAdapter(ContactFragment.this, getContext(), (ArrayList<DisplayContact>) contactsdata, false);
            adapter.setTotalcount(contactsdata.size());

            // An empty result hides the list and shows the "no contacts" text instead.
            if (contactsdata.size() > 0) {
                adapter.notifyDataSetChanged();
                lst_all_contacts.setAdapter(adapter);
            } else {
                lst_all_contacts.setVisibility(View.GONE);
                txt_nocontacts.setVisibility(View.VISIBLE);
            }

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView; filtering is done only as the
        // text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            // Null or empty text becomes an empty constraint, so the filter always gets a non-null
            // string.
            if (TextUtils.isEmpty(newText)) {
                adapter.getFilter().filter("");
            } else {

                adapter.getFilter().filter(newText);
            }

            adapter.notifyDataSetChanged();

        }
        return false;
    }

    @Override
    public void onLayoutClick(View view, DisplayContact obj, int pos) {

        if (from_where.equalsIgnoreCase("from_edit")) {
            String name = "";
            long Id = 0;

            // The contact is looked up by its own id, so one with no number is found too.
            Uri lookupUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    Long.parseLong(obj.getId()));

            // If no row comes back, Id stays 0 and name stays "", which leads to the "not exist"
            // toast below.
            Cursor cursor = getContext().getContentResolver().query(lookupUri, new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data._ID}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    Id = Long.valueOf(cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID)));
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    Log.d("", "Contact id::" + Id + name);
                }
            } finally {
                cursor.close();
            }


            // The editor opens only for a contact that still exists and has a non-empty name;
            // request code 123 is the one onActivityResult handles.
            if (Id > 0 && name != null && !name.equalsIgnoreCase("")) {
                final Intent intent = new Intent(Intent.ACTION_EDIT);
                final Uri lookup = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Id);
                intent.setData(lookup);
                intent.putExtra("finishActivityOnSaveCompleted", true);
                startActivityForResult(intent, 123);
            } else {
                Toast.makeText(getContext(), "Contact not exist", Toast.LENGTH_LONG).show();
            }
        } else {
            // Deleting needs a non-empty list and delete mode; otherwise the tap is ignored.
            if (contactsdata.size() > 0 && from_where.equalsIgnoreCase("from_delete")) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setMessage("Are you sure you want to delete this file?");
                alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // The whole delete, including the recovery record, happens only while the
                        // device is online; offline only a toast appears.
                        if (checkInternet.isConnectedToInternet()) {
                            // Creates contacts_delete.txt and its parent directories under the
                            // app's external files directory.
                            File DeleteFile = new File(String.valueOf(getContext().getExternalFilesDir("/SCM1_BACKUPCONTACT")), "contacts_delete.txt");
                            DeleteFile.getParentFile().mkdirs();
                            try {
                                DeleteFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                new FileOutputStream(DeleteFile, true);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            String mobilenumber = "";
                            String email = "";
                            // Numbers are joined with commas, so ["111", "222"] gives "111,222".
                            // String.join needs API 26; older devices build the same string in a
                            // loop.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mobilenumber = String.join(",", obj.getContact());
                            } else {
                                int i = 1;
                                for (String s : obj.getContact()) {
                                    if (i == obj.getContact().size()) {
                                        mobilenumber = mobilenumber + s;
                                    } else {
                                        mobilenumber = mobilenumber + s + ",";
                                    }
                                    i = i + 1;
                                }
                            }

                            int i = 1;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                email = String.join(",", obj.getEmail());
                            } else {
                                for (String e : obj.getEmail()) {
                                    if (i == obj.getEmail().size()) {
                                        email = email + e;
                                    } else {
                                        email = email + e + ",";
                                    }
                                    i = i + 1;
                                }
                            }

                            // A lone "0" is the padding value added while loading, so a contact
                            // with one email and no number is recorded with an empty number.
                            if (mobilenumber.equalsIgnoreCase("0")) {
                                mobilenumber = "";
                            }
                            if (email.equalsIgnoreCase("0")) {
                                email = "";
                            }
                            // The record, marked "1", is stored before the provider delete is
                            // tried, so it is kept even if that delete fails.
                            contactsdata1.add(new DisplayContact(obj.getId(), obj.getName(), mobilenumber,
                                    email, "1"));
                            recoveryData = new RecoveryData(getContext());
                            recoveryData.syncDatabase(contactsdata1);

                            // The delete uses the tapped contact's own lookup key, so one with no
                            // number is found too; the entry is removed from the list only when
                            // the provider delete succeeded.
                            Boolean deleted = false;
                            try {
                                deleted = getContext().getContentResolver().delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, obj.getLookupkey()), null, null) > 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (deleted) {
                                view.getTag().toString();
                                // The tapped object is removed from the shared list, and the
                                // adapter is given the updated list.
                                contactsdata.remove(obj);
                                adapter.updateData(contactsdata);
                                Toast.makeText(getContext(), "Deleted Successfully", Toast.LENGTH_LONG).show();


                            }


                            // The dialog was already dismissed at the start of this handler;
                            // dismissing again repeats that.
                            if (dialog != null)
                                dialog.dismiss();

                        } else {
                            Toast.makeText(getContext(), "no_internet", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String name = "", id = "", alphabet1 = "";
        ArrayList<String> contactarray = new ArrayList<>();
        if (requestCode == 123) {
            if (getActivity().RESULT_OK == resultCode) {
                try {
                    Uri contactData = data.getData();
                    Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                    }
                    c.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // position1 is cleared first, so when no loaded entry has the returned id (no data
                // came back, or the query failed) no row is replaced.
                position1 = "";
                for (int i = 0; i < contactsdata.size(); i++) {
                    if (contactsdata.get(i).getId().equals(id)) {
                        position1 = String.valueOf(i);
                        alphabet1 = contactsdata.get(i).getAlphabet();
                        contactarray = contactsdata.get(i).getContact();
                        break;
                    }
                }

                // The new row carries over only the old row's section label and numbers; its other
                // fields are whatever the no-argument constructor leaves.
                DisplayContact editedContact = new DisplayContact();
                editedContact.setId(id);
                editedContact.setName(name);
                editedContact.setAlphabet(alphabet1);
                editedContact.setContact(contactarray);
                if (!position1.equals("")) {
                    contactsdata.set(Integer.parseInt(position1), editedContact);
                }
                // The adapter is refreshed even when no row was replaced.
                adapter.updateData(contactsdata);

                Toast.makeText(getContext(), "Contact Edited successfully", Toast.LENGTH_LONG).show();
            } else if (getActivity().RESULT_CANCELED == resultCode) {
                adapter.updateData(contactsdata);
            }
        }
    }

}
