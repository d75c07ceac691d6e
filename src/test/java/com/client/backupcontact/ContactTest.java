/*
 * Tests the contact screens reached from the drawer's Contact group. These are an add form that
 * hands off to the system insert screen, edit and delete lists over the contacts provider, and a
 * recovery list of deleted contacts kept in RecoveryData. Each test seeds ContactsStore, opens a
 * screen through open or openDisplayContact, and finds rows by their shown name. It then reacts to
 * the intents, dialogs and toasts the screen produces. idle runs the main looper after each step,
 * so posted work and list layout finish before the next check.
 */
package com.client.backupcontact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.backupcontact.Activity.DisplayContactActivity;
import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.DataBase.RecoveryData;
import com.client.backupcontact.DataModel.DisplayContact;
import com.client.backupcontact.Files.ContactsDeletedFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import contacts.ContactsStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Add, edit, delete and recover a contact, from the drawer's Contact entries. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /**
     * Seeded by each test before a screen opens.
     */
    private ContactsStore store;
    /**
     * Set by open and openDisplayContact, and replaced by each later call to either.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        AppTests.SERVER.baseUrl();
        store = AppTests.contacts();
    }

    /** Drawer Contact (group 2) > child: 0 Add, 1 Edit, 2 Delete, 3 Recovery. */
    private void open(int child) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView drawer = activity.findViewById(R.id.drawer_list);
        drawer.expandGroup(2);
        // Group 2's header sits at flat position 2 while groups 0 and 1 are collapsed, so its
        // children start at 3; for example, Edit, child 1, is at position 4.
        drawer.performItemClick(null, 3 + child, child);
        idle();
    }

    private static void idle() {
        // Runs everything posted to the main looper, including layout of the list's rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView contactList() {
        ListView list = activity.findViewById(R.id.lst_all_contacts);
        // The adapter is set only once the contacts load, so callers wait for it before reading
        // rows.
        AppTests.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The row of the list showing this name, or null. */
    private static View row(ListView list, String name) {
        // Only laid-out child views are searched and names must match exactly, so a row not
        // currently laid out also gives null.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txt_contact_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static void tap(ListView list, String name) {
        // Clicks the row's inner lin_contact view; a name with no row throws a
        // NullPointerException here.
        row(list, name).findViewById(R.id.lin_contact).performClick();
        idle();
    }

    private int storedContacts() {
        // Counts what the contacts provider returns, not what the list shows.
        try (Cursor c = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The deleted-contacts record, a text file in the app's SCM1_BACKUPCONTACT folder. */
    private File deletedLog() {
        return new File(activity.getExternalFilesDir("/SCM1_BACKUPCONTACT"), "contacts_delete.txt");
    }

    /** The older contacts screen, which nothing in the app opens, shown as its "from" extra asks. */
    private ListView openDisplayContact(String from) {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", from)).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new DisplayContactActivity()).commitNow();
        return contactList();
    }

    /** A finger held on the row past the long-press time, then lifted. */
    private static void longPress(ListView list, View row) {
        // The touch point is 10 pixels inside the row's top-left corner, in the list's
        // coordinates.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper one second passes the long-press timeout while the finger is down,
        // and the up event is stamped at 1000 ms to match.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void fill(String first, String middle, String last, String number, String email) {
        ((EditText) activity.findViewById(R.id.edit_fname)).setText(first);
        ((EditText) activity.findViewById(R.id.edit_mname)).setText(middle);
        ((EditText) activity.findViewById(R.id.edit_lname)).setText(last);
        ((EditText) activity.findViewById(R.id.edit_contactno)).setText(number);
        ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
        // Each call sets all five fields before Done, so every step of a test states the whole
        // form.
        activity.findViewById(R.id.btn_done).performClick();
        idle();
    }

    @Test
    public void addContactStartsInsertWithTheFields() {
        open(0);
        fill("Ann", "M", "Lee", "+15550101", "ann@example.com");

        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Insert.ACTION, insert.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.getType());
        // The three name parts are joined with single spaces.
        assertEquals("Ann M Lee", insert.getCharSequenceExtra(Insert.NAME).toString());
        assertEquals("+15550101", insert.getCharSequenceExtra(Insert.PHONE).toString());
        assertEquals("ann@example.com", insert.getCharSequenceExtra(Insert.EMAIL).toString());
        // The form is cleared after a successful insert.
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_fname)).getText().toString());
    }

    @Test
    public void addContactChecksNameNumberAndEmail() {
        open(0);
        fill("", "", "", "+15550101", "");
        // Checks run in order, first name, then number, then email; each failure shows a toast and
        // starts nothing.
        assertEquals("Enter First Name", ShadowToast.getTextOfLatestToast());
        fill("Ann", "", "", "", "");
        assertEquals("Enter Contact Number", ShadowToast.getTextOfLatestToast());
        fill("Ann", "", "", "+15550101", "ann@");
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Failed checks keep what was typed.
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.edit_fname)).getText().toString());

        fill("Ann", "", "", "+15550101", ""); // email is optional
        assertEquals("+15550101", shadowOf(activity).getNextStartedActivity().getCharSequenceExtra(Insert.PHONE).toString());
    }

    @Test
    public void editOpensSystemEditorAndItsResultUpdatesTheRow() throws Exception {
        store.addContact("Ann", "Lee", "+15550101", null, null);
        long bob = store.addContact("Bob", "Stone", "+15550102", "bob@example.com", null);
        open(1);
        ListView list = contactList();
        // In edit mode a tap opens the system editor on the tapped contact's own URI, not on the
        // first row's.
        tap(list, "Bob Stone");

        Intent edit = shadowOf(activity).getNextStartedActivity();
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bob);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(uri, edit.getData());

        // the system editor saves the contact under a new name
        Field db = ContactsStore.class.getDeclaredField("db");
        db.setAccessible(true);
        ((SQLiteDatabase) db.get(store)).execSQL("UPDATE contacts SET display_name = 'Robert Stone' WHERE _id = " + bob);
        // the phone's editor hands back the contact's lookup URI
        Cursor key = store.query(uri, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, null, null, null);
        // The lookup URI is built from the contact's id and its LOOKUP_KEY, read back from the
        // store.
        key.moveToFirst();
        Uri lookup = ContactsContract.Contacts.getLookupUri(bob, key.getString(0));
        // With the lookup URI as the editor's result, the screen shows the new name, drops the old
        // one and leaves Ann as she was.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().setData(lookup));
        idle();

        assertEquals("Contact Edited successfully", ShadowToast.getTextOfLatestToast());
        assertNotNull(row(list, "Robert Stone"));
        assertNull(row(list, "Bob Stone"));
        assertNotNull(row(list, "Ann Lee"));
    }

    @Test
    public void contactWithoutNumberOpensInTheEditorAndIsDeleted() {
        // Cara has an email but no number, and Dan has neither; both are still listed and handled
        // like any contact.
        long cara = store.addContact("Cara", null, null, "cara@example.com", null);
        store.addContact("Dan", null, null, null, null);
        open(1);
        tap(contactList(), "Cara");
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cara),
                shadowOf(activity).getNextStartedActivity().getData());

        open(2);
        tap(contactList(), "Dan");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // Only Cara remains after Dan is deleted.
        assertEquals(1, storedContacts());
    }

    @Test
    public void editorResultWithoutDataKeepsTheRows() {
        store.addContact("Ann", "Lee", "+15550101", null, null);
        open(1);
        ListView list = contactList();
        tap(list, "Ann Lee");
        // A result with no intent at all is accepted and leaves the list as it was.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();
        assertNotNull(row(list, "Ann Lee"));
    }

    @Test
    public void listShownAgainHoldsEachContactOnce() {
        store.addContact("Ann", "Lee", "+15550101", null, null);
        open(1);
        contactList();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Detaching and attaching rebuilds the fragment's view, and the list must not add the same
        // contact a second time.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(1, contactList().getAdapter().getCount());
    }

    @Test
    public void deleteAsksThenKeepsRecoveryRecordAndRemovesContact() {
        long ann = store.addContact("Ann", "Lee", "+15550101", "ann@example.com", null);
        store.addContact("Bob", "Stone", "+15550102", null, null);
        open(2);
        ListView list = contactList();
        tap(list, "Ann Lee");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this file?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // The recovery record has flag 1 and holds the contact's id, name, number and email.
        List<DisplayContact> records = new RecoveryData(activity).getDeletedRecord("1");
        assertEquals(1, records.size());
        assertEquals(String.valueOf(ann), records.get(0).getId());
        assertEquals("Ann Lee", records.get(0).getName());
        assertEquals("+15550101", records.get(0).getContact1());
        assertEquals("ann@example.com", records.get(0).getEmail1());
        assertEquals(1, storedContacts());
        assertNull(row(list, "Ann Lee"));
        assertNotNull(row(list, "Bob Stone"));
        // The delete also writes the deleted-contacts log file.
        assertTrue(deletedLog().isFile());
    }

    @Test
    public void deleteCancelKeepsAllAndConfirmRemovesOnlyTheTappedContact() {
        // two contacts on one number; Bob is tapped from a search, where he is the first row
        store.addContact("Ann", "Lee", "+15550101", null, null);
        long bob = store.addContact("Bob", "Stone", "+15550101", null, null);
        open(2);
        ListView list = contactList();
        tap(list, "Bob Stone");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling deletes nothing and writes no recovery record.
        assertEquals(2, storedContacts());
        assertTrue(new RecoveryData(activity).getAllRecords().isEmpty());

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("bob", false);
        // The search leaves Bob as the only row, so the tap and delete reach him even though Ann
        // shares his number.
        AppTests.waitFor(() -> list.getAdapter().getCount() == 1);
        tap(list, "Bob Stone");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        try (Cursor c = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals("Ann Lee", c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        }
        DisplayContact record = new RecoveryData(activity).getDeletedRecord("1").get(0);
        assertEquals(String.valueOf(bob), record.getId());
        assertEquals("", record.getEmail1()); // no email: stored empty, not the list's "0" filler
    }

    @Test
    public void olderScreenBulkDeleteAsksForATickThenDeletesAndLogsTheTicked() throws Exception {
        store.addContact("Ann", "Lee", "+15550101", null, null);
        store.addContact("Bob", "Stone", "+15550102", null, null);
        openDisplayContact("from_delete");
        View selectAll = activity.findViewById(R.id.lin_selectall), delete = activity.findViewById(R.id.txt_delete_contacts);
        // Select-all toggles. The first click ticks both and the delete is cancelled. The second
        // click unticks them, giving the Select Contact toast. The third ticks both again for the
        // confirmed delete.
        selectAll.performClick();
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        selectAll.performClick();
        delete.performClick();
        assertEquals("Select Contact", ShadowToast.getTextOfLatestToast());

        selectAll.performClick();
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTests.waitFor(() -> "Contact Deleted Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, storedContacts());
        // Both deleted contacts are written to the delete log.
        assertEquals(2, new ContactsDeletedFile(deletedLog()).loadAll().size());
    }

    @Test
    public void olderScreenEditModeOffersNoDeleteAndDeleteModeNoEditor() {
        store.addContact("Ann", "Lee", "+15550101", null, null);
        ListView list = openDisplayContact("from_edit");
        // Cleared, so a dialog left over from an earlier step cannot break the null check.
        ShadowAlertDialog.reset();
        // In edit mode a long press opens the editor and shows no delete dialog.
        longPress(list, row(list, "Ann Lee"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Intent.ACTION_EDIT, shadowOf(activity).getNextStartedActivity().getAction());

        list = openDisplayContact("from_delete");
        // In delete mode clicking a row starts no editor.
        list.performItemClick(row(list, "Ann Lee"), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void olderScreenLongPressOnContactWithTwoNumbersDeletesAndLogsItWithoutOpeningTheEditor() throws Exception {
        long ann = store.addContact("Ann", "Lee", "+15550101", null, null);
        // the phone's contacts app gives Ann a second number
        Field db = ContactsStore.class.getDeclaredField("db");
        db.setAccessible(true);
        ((SQLiteDatabase) db.get(store)).execSQL("INSERT INTO data (contact_id, mimetype, data1, data4) VALUES (?, ?, ?, ?)",
                new Object[]{ann, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+15550109", "+15550109"});
        store.addContact("Bob", "Stone", "+15550102", null, null);
        // With an empty from extra, a long press on a contact with two numbers asks to delete
        // rather than opening the editor.
        ListView list = openDisplayContact("");
        longPress(list, row(list, "Ann Lee"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, storedContacts());
        assertNull(row(list, "Ann Lee"));
        // The log records the contact in the form name= Ann Lee.
        assertTrue(new String(Files.readAllBytes(deletedLog().toPath())).contains("name= Ann Lee"));
    }

    private ListView openRecovery(DisplayContact... records) {
        // Records go into RecoveryData before the screen opens, so the screen lists them as soon
        // as it appears.
        new RecoveryData(org.robolectric.RuntimeEnvironment.getApplication()).syncDatabase(Arrays.asList(records));
        open(3);
        return activity.findViewById(R.id.list_view);
    }

    @Test
    public void recoveryListsFlaggedRecordsAndInsertResultClearsTheFlag() {
        // The last constructor argument is the flag that getDeletedRecord filters on; only the
        // record flagged 1 is listed.
        ListView list = openRecovery(new DisplayContact("7", "Ann Lee", "+15550101", "ann@example.com", "1"),
                new DisplayContact("8", "Bob Stone", "+15550102", "", "0"));
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(row(list, "Ann Lee"));

        // Clicking the flagged record starts the system insert screen, filled with its name,
        // number and email.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Ann Lee", insert.getStringExtra(Insert.NAME));
        assertEquals("+15550101", insert.getStringExtra(Insert.PHONE));
        assertEquals("ann@example.com", insert.getStringExtra(Insert.EMAIL));

        shadowOf(activity).receiveResult(insert, Activity.RESULT_OK, new Intent());
        // A successful insert clears the flag, leaving both records at 0. With nothing flagged,
        // the empty text replaces the list.
        idle();
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        RecoveryData db = new RecoveryData(activity);
        assertTrue(db.getDeletedRecord("1").isEmpty());
        assertEquals(2, db.getDeletedRecord("0").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_recover).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void recoveryResultAfterRecreationClearsTheFlag() {
        new RecoveryData(org.robolectric.RuntimeEnvironment.getApplication()).syncDatabase(Arrays.asList(
                new DisplayContact("10", "Dee", "+15550104", "", "1")));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ExpandableListView drawer = screen.get().findViewById(R.id.drawer_list);
        drawer.expandGroup(2);
        // Same as open(3): Recovery is at flat position 6, child 3.
        drawer.performItemClick(null, 6, 3);
        idle();
        ListView list = screen.get().findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent insert = shadowOf(screen.get()).getNextStartedActivity();
        // The activity is recreated before the result arrives, and the new instance must still
        // clear the flag.
        activity = screen.recreate().get();
        shadowOf(activity).receiveResult(insert, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(new RecoveryData(activity).getDeletedRecord("1").isEmpty());
    }

    @Test
    public void recoveryCancelledKeepsTheRecordFlagged() {
        ListView list = openRecovery(new DisplayContact("9", "Cara", "+15550103", "", "1"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled insert shows Not Added and keeps the record flagged and listed.
        idle();
        assertEquals("Not Added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new RecoveryData(activity).getDeletedRecord("1").size());
        assertEquals(1, list.getAdapter().getCount());
    }
}
