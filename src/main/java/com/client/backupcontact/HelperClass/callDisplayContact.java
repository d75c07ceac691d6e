/*
 * Loads every device contact into the activity's shared contact list on a background task, then
 * groups the sorted list under letter headers, and deletes the ticked contacts from the device,
 * logging each deleted one to a file. Both tasks read and write the activity's fields directly:
 * contactsdata, adapter, deletecount, statusDelete and the list and empty-text views. When any
 * delete fails, the delete task sets statusDelete, clears the list and starts the load task with
 * the failure count as its argument. The load task then shows that count in a toast and clears the
 * flag.
 */
package com.client.backupcontact.HelperClass;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.client.backupcontact.Activity.DisplayContactActivity;
import com.client.backupcontact.Adapters.DisplayContactAdapter;
import com.client.backupcontact.DataModel.DisplayContact;
import com.client.backupcontact.Files.ContactsDeletedFile;
import com.client.backupcontact.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps no contact data of its own; each task works on activity_main's fields, so only one task
 * should be touching contactsdata at a time.
 */
public class callDisplayContact {
    Context context;
    DisplayContactActivity activity_main;
    TextView message;
    /**
     * The loader dialog of the delete task; any one still showing is dismissed before a new one
     * replaces it.
     */
    Dialog deleteContact;
    /**
     * Reassigned to a fresh ContactsDeletedFile for each contact that is logged.
     */
    ContactsDeletedFile cons;

    public callDisplayContact(DisplayContactActivity activity_main, Context context) {
        this.activity_main = activity_main;
        this.context = context;
    }

    public void calldeleteSelectedContact() {
        new deleteSelectedContact().execute();
    }

    public void callreadContact() {
        new readContact().execute();
    }

    /**
     * The String argument is only read when statusDelete is set, where it carries the number of
     * contacts whose delete failed.
     */
    private class readContact extends AsyncTask<String, Long, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            Log.d("llll", "apistart");
            super.onPreExecute();
            // The dialog cannot be cancelled and stays up until onPostExecute dismisses it, so the
            // user cannot act on a half-built list.
            dialog = new ProgressDialog(context);
            dialog.setMessage("Loading..");
            dialog.setIndeterminate(false);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            ContentResolver cr = context.getContentResolver();
            String PROJECTION[] = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY};
            final Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                // statusDelete is only set by the delete task's failure path; clearing it here
                // means a later plain reload shows no toast. The toast goes through runOnUiThread
                // because doInBackground runs off the UI thread, which requires context to be an
                // AppCompatActivity.
                if (activity_main.statusDelete) {
                    activity_main.statusDelete = false;
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The number of failed deletions comes in as the task's argument.
                            Toast.makeText(context, strings[0] + " Contact Not Deleted Please Try again.", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                int i = 0;
                while (cur != null && cur.moveToNext()) {
                    final String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    final String lookup = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    final ArrayList<String> phoneNumberArray = new ArrayList<String>();
                    final ArrayList<String> emailArray = new ArrayList<String>();
                    String firstName = "", lastName = "";
                    // Reads this contact's structured-name data rows; if there are several, the
                    // last row's given and family names are the ones kept.
                    Cursor cur1 = cr.query(Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)),
                            ContactsContract.Contacts.Data.CONTENT_DIRECTORY), null,
                            ContactsContract.Data.MIMETYPE + "=?",
                            new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
                    while (cur1 != null && cur1.moveToNext()) {
                        //to get the contact names
                        firstName = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        lastName = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

                    }
                    cur1.close();

                    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    // Starts at -1 so that, after the loop, skipcount is the last index used: one
                    // phone gives 0 and none gives -1. emailcheck below works the same way, and
                    // the padding step compares the two.
                    int skipcount = -1;
                    while (phones != null && phones.moveToNext()) {
                        skipcount++;
                        final String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phoneNumberArray.add(skipcount, phoneNumber);
                    }
                    phones.close();

                    Cursor mailquery = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                    int emailcheck = -1;

                    while (mailquery.moveToNext()) {
                        emailcheck++;
                        final String email = mailquery.getString(mailquery.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        final String type = mailquery.getString(
                                mailquery.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        emailArray.add(emailcheck, email);
                    }
                    mailquery.close();

                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
                    // A contact with no photo yields a null stream, and photo then stays null.
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                    Bitmap photo = null;
                    if (input != null) {
                        photo = BitmapFactory.decodeStream(new BufferedInputStream(input));
                    }

                    // These are the selection arguments, not columns: the contact id and the note
                    // MIME type fill the two placeholders in selections. Only the first matching
                    // note row is read.
                    String[] projections = new String[]{id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
                    String selections = ContactsContract.Data.CONTACT_ID + "=" + " ? AND "
                            + ContactsContract.Data.MIMETYPE + "= ?";
                    Cursor note = cr.query(ContactsContract.Data.CONTENT_URI, null, selections, projections, null);
                    String memo = "";

                    if (note.moveToFirst()) {
                        memo = note.getString(note.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                    }
                    note.close();

                    // pad the shorter list with "0" so phones and e-mails have the same length
                    if (skipcount < emailcheck) {
                        // Example: two phones (skipcount 1) and no e-mail (emailcheck -1) add "0"
                        // to the e-mail list twice, so both lists hold two entries.
                        while (skipcount < emailcheck) {
                            skipcount++;
                            phoneNumberArray.add(skipcount, "0");
                        }
                    } else if (skipcount > emailcheck) {
                        while (skipcount > emailcheck) {
                            emailcheck++;
                            emailArray.add(emailcheck, "0");
                        }
                    }
                    // "0" stands for "no section header"; the real headers are assigned only after
                    // the whole list is sorted.
                    activity_main.alphabet = "0";
                    // A null display name becomes "" so the sort and header code can call string
                    // methods on it; such contacts end up under "#".
                    if (name == null) {
                        name = "";
                        firstName = "";
                        lastName = "";
                    }
                    activity_main.contactsdata.add(new DisplayContact(name, firstName, lastName, phoneNumberArray, emailArray, id, photo, memo, activity_main.alphabet, 0, lookup));
                    i += 1;
                    // The percentage uses long arithmetic: with 12 contacts, the third one reports
                    // 3 * 100 / 12 = 25.
                    publishProgress(((i * 100) / (Long.valueOf(cur.getCount()))));
                }
            }
            if (cur != null) {
                cur.close();
            }
            // Case-insensitive sort by name. Empty names sort first, and digits and symbols sort
            // before letters.
            Collections.sort(activity_main.contactsdata, new Comparator<DisplayContact>() {
                @Override
                public int compare(DisplayContact o1, DisplayContact o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            // mark the first contact of each initial letter with its section header, others with "0"
            activity_main.newalphabet = "";
            // Example, after sorting: "123" gives "#" and "adam" gives "a". "Alice" matches the
            // last header "a" ignoring case, so it gets "0". "bob" gives "b". Only the first
            // contact of each group carries the header.
            for (int x = 0; x < activity_main.contactsdata.size(); x++) {

                // newalphabet keeps the last header of this run; it is reset above, so a reload
                // starts with no header seen.
                if (activity_main.contactsdata.get(x).getName().equalsIgnoreCase("")) {
                    activity_main.alphabet = "#";
                } else {
                    activity_main.alphabet = activity_main.contactsdata.get(x).getName().substring(0, 1);
                }
                // Only one ASCII letter passes; digits, punctuation and accented or non-Latin
                // initials all fall into the "#" group.
                if (!activity_main.alphabet.matches("^[a-zA-Z]+$")) {
                    activity_main.alphabet = "#";
                }
                if (activity_main.newalphabet.equalsIgnoreCase(activity_main.alphabet)) {
                    activity_main.alphabet = "0";
                }
                if (!activity_main.alphabet.equalsIgnoreCase("0")) {
                    activity_main.newalphabet = activity_main.alphabet;
                }
                activity_main.contactsdata.get(x).setAlphabet(activity_main.alphabet);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            dialog.setMessage("Loading.." + values[0] + "%");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("llll", "responsecame");

            // A new adapter is built on every load over the same shared list.
            activity_main.adapter = new DisplayContactAdapter(activity_main, context, (ArrayList<DisplayContact>) activity_main.contactsdata, false);
            activity_main.adapter.setTotalcount(activity_main.contactsdata.size());
            // With no contacts, the list view is hidden and the no-contacts text is shown instead.
            if (activity_main.contactsdata.size() > 0) {
                activity_main.adapter.notifyDataSetChanged();
                activity_main.lst_all_contacts.setAdapter(activity_main.adapter);
            } else {
                activity_main.lst_all_contacts.setVisibility(View.GONE);
                activity_main.txt_nocontacts.setVisibility(View.VISIBLE);

            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Deletes the ticked contacts from the device, then takes them out of the list and logs the
     * ones that were actually deleted.
     */
    private class deleteSelectedContact extends AsyncTask<Void, String, Void> {

        ArrayList<DisplayContact> deleteStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            deleteStatus = new ArrayList<DisplayContact>();
            if (deleteContact != null && deleteContact.isShowing()) {
                deleteContact.dismiss();
            }
            deleteContact = new Dialog(context);
            if (deleteContact.getWindow() != null) {
                deleteContact.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            deleteContact.getWindow().setBackgroundDrawableResource(R.drawable.custom_loader_background);
            deleteContact.setCancelable(false);
            deleteContact.setCanceledOnTouchOutside(false);
            deleteContact.setContentView(R.layout.custom_loader);
            message = deleteContact.findViewById(R.id.msg);
            message.setText("Delete Contact...");


            deleteContact.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int count = 0;
            // Only entries with tick 1 are deleted. Progress is count * 100 / deletecount, so the
            // second of four selected contacts reports 50.
            for (int i = activity_main.contactsdata.size() - 1; i >= 0; i--) {
                if (activity_main.contactsdata.get(i).getTick() == 1) {
                    count++;
                    publishProgress(String.valueOf((Long.valueOf(count * 100) / Long.valueOf(activity_main.deletecount))));
                    // The URI is built from the lookup key and points at the whole aggregated
                    // contact, not at a single raw contact.
                    Uri deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, activity_main.contactsdata.get(i).getLookupkey());
                    try {
                        int deletedRows = context.getContentResolver().delete(
                                deleteUri,
                                null,
                                null);
                        // A delete that removes zero rows, and one that throws, are both recorded
                        // in deleteStatus; a non-empty deleteStatus triggers the reload in
                        // onPostExecute.
                        if (deletedRows == 0) {
                            deleteStatus.add(activity_main.contactsdata.get(i));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        deleteStatus.add(activity_main.contactsdata.get(i));
                    }
                }

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            message.setText("Delete Contact..." + values[0] + "%");
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The loop runs backwards so that remove(count) never shifts entries still to be
            // visited. Because ticked entries after this one are already gone, count + 1 is the
            // next contact that stays.
            for (int count = activity_main.contactsdata.size() - 1; count >= 0; count--) {
                if (activity_main.contactsdata.get(count).getTick() == 1) {
                    // Moves the header to the next contact when a group's first contact is
                    // removed. If "adam" holds "a" and "Alice" holds "0", deleting adam gives
                    // Alice "a". If the next contact already has its own header, nothing changes.
                    if (!activity_main.contactsdata.get(count).getAlphabet().equalsIgnoreCase("0") && count < activity_main.contactsdata.size() - 1) {
                        if (activity_main.contactsdata.get(count + 1).getAlphabet().equalsIgnoreCase("0")) {
                            activity_main.contactsdata.get(count + 1).setAlphabet(activity_main.contactsdata.get(count).getAlphabet());
                        }
                    }

                    Environment.getExternalStorageDirectory();
                    // The log is the text file contacts_delete.txt inside the app's
                    // SCM1_BACKUPCONTACT folder.
                    File file = new File(String.valueOf(context.getExternalFilesDir("/SCM1_BACKUPCONTACT")), "contacts_delete.txt");
                    file.getParentFile().mkdirs();

                    try {
                        // createNewFile leaves an existing log in place; a failure is only
                        // printed, and saving goes ahead.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    cons = new ContactsDeletedFile(file);
                    // Every ticked contact is removed from the list, even one whose delete failed,
                    // but only deleted ones are logged; the reload below brings failed ones back.
                    if (!deleteStatus.contains(activity_main.contactsdata.get(count)))
                        cons.save(activity_main.contactsdata.get(count).getId(), activity_main.contactsdata.get(count).getName(), "", activity_main.contactsdata.get(count).getContact().toString(), activity_main.contactsdata.get(count).getEmail().toString(), "");

                    activity_main.contactsdata.remove(count);
                }
            }
            // The adapter is handed the shrunk list, and the empty-state view is shown when
            // nothing is left.
            activity_main.adapter.updateData(activity_main.contactsdata);
            if (activity_main.contactsdata.size() == 0) {
                activity_main.lst_all_contacts.setVisibility(View.GONE);
                activity_main.txt_nocontacts.setVisibility(View.VISIBLE);
            }
            if (deleteContact != null && deleteContact.isShowing()) {
                deleteContact.dismiss();
            }
            // Resets the select-all toggle and its icon once the selection has been consumed.
            if (activity_main.selectall) {
                activity_main.img_selectall.setImageResource(R.drawable.new_white_round_unselect_black);
                activity_main.selectall = false;
            }
            if (deleteStatus.size() > 0) {
                activity_main.statusDelete = true;

                // The list must be cleared because readContact appends to contactsdata; the
                // failure count becomes the strings[0] that its toast shows.
                activity_main.contactsdata.clear();
                activity_main.deletecount = 0;
                activity_main.adapter.notifyDataSetChanged();
                activity_main.lst_all_contacts.setVisibility(View.VISIBLE);
                activity_main.txt_nocontacts.setVisibility(View.GONE);
                new readContact().execute(String.valueOf(deleteStatus.size()));
            } else {
                Toast.makeText(context, "Contact Deleted Successfully.", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
