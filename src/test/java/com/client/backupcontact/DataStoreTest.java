/*
 * Runs, under Robolectric, the storage pieces behind editing, deleting and recovering contacts:
 * the adapter's name filter, the save and load round trip of the deleted-contacts text file, and
 * the syncDatabase and delete rules of AlarmHandler and RecoveryData. Each store is built from the
 * test application context. The names and ids helpers join results into one semicolon-ended
 * string, so a single equality check covers count, order and content together.
 */
package com.client.backupcontact;

import android.content.Context;

import com.client.backupcontact.Adapters.DisplayContactAdapter;
import com.client.backupcontact.DataBase.AlarmHandler;
import com.client.backupcontact.DataBase.RecoveryData;
import com.client.backupcontact.DataModel.AlarmData;
import com.client.backupcontact.DataModel.DisplayContact;
import com.client.backupcontact.Files.ContactsDeletedFile;
import com.client.backupcontact.FragmentClass.RecoveryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The rules editing, deleting and recovering contacts rest on: the contact list's name filter, the deleted-contacts file, and the two DBs' sync. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    /**
     * Application context used to build every adapter, file and database in this class.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads the adapter's currently visible items rather than the list it was built from, so the
     * string changes after filtering. For example, two items give "Ann Lee;Bob Stone;" and an
     * empty adapter gives "".
     */
    private static String names(DisplayContactAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(((DisplayContact) adapter.getItem(i)).getName()).append(';');
        }
        return names.toString();
    }

    /**
     * The filter publishes its result later, not during the filter() call, so the check waits
     * through AppTests.waitFor until the visible names equal the expected string instead of
     * reading them at once.
     */
    private static void filter(DisplayContactAdapter adapter, String text, String expected) {
        adapter.getFilter().filter(text);
        AppTests.waitFor(() -> expected.equals(names(adapter)));
    }

    @Test
    public void filterMatchesPartOfNameIgnoringCaseAlwaysOverAllContacts() {
        ArrayList<DisplayContact> contacts = new ArrayList<>();
        // All three contacts share id, phone and flag, so only the name can decide what the filter
        // keeps.
        for (String name : new String[]{"Ann Lee", "Bob Stone", "Dana Banner"}) {
            contacts.add(new DisplayContact("1", name, "+1555", "", "1"));
        }
        DisplayContactAdapter adapter = new DisplayContactAdapter(new RecoveryFragment(), app, contacts, true);
        // "AN" matches "Ann" and the "an" inside "Banner" with case ignored, and matches keep
        // their input order.
        filter(adapter, "AN", "Ann Lee;Dana Banner;");
        filter(adapter, "stone", "Bob Stone;"); // searched in all, not in the last result
        filter(adapter, "x", "");
        // Empty text brings back the whole list.
        filter(adapter, "", "Ann Lee;Bob Stone;Dana Banner;");
    }

    @Test
    public void deletedFileAppendsLinesAndLoadsThemBack() throws Exception {
        // Two ContactsDeletedFile instances share this File, so the data on load has to come from
        // disk and not from the saving object.
        File file = new File(app.getFilesDir(), "contacts_delete.txt");
        ContactsDeletedFile store = new ContactsDeletedFile(file);
        // Phone and email are passed in bracketed list form but come back bare. Both saved rows
        // load back, so the second save appends and does not overwrite.
        store.save("4", "Ann Lee", "", "[+15550101]", "[ann@example.com]", "");
        store.save("5", "Bob Stone", "", "[+15550102]", "[]", "");

        List<DisplayContact> people = new ContactsDeletedFile(file).loadAll();
        assertEquals(2, people.size());
        DisplayContact ann = people.get(0), bob = people.get(1);
        // Values are compared after trim(), so padding around the stored fields does not fail the
        // test.
        assertEquals("4", ann.getId().trim());
        assertEquals("Ann Lee", ann.getName().trim());
        assertEquals("+15550101", ann.getContact1().trim());
        assertEquals("ann@example.com", ann.getEmail1().trim());
        assertEquals("5", bob.getId().trim());
        assertEquals("Bob Stone", bob.getName().trim());
        assertEquals("+15550102", bob.getContact1().trim());
    }

    /**
     * Sets only the three fields that sync and lookup use in the test below.
     */
    private static AlarmData alarm(String id, String count, String time) {
        AlarmData data = new AlarmData();
        data.setBackup_id(id);
        data.setCount(count);
        data.setAlarm_fire_time(time);
        return data;
    }

    @Test
    public void alarmSyncReplacesSameBackupAddsNewKeepsOthersAndDeleteDrops() {
        AlarmHandler db = new AlarmHandler(app);
        // The first sync stores 10 and 11. The second replaces 10 with count 2 and a fire time,
        // adds 12, and leaves 11 alone, so there are 2 + 1 = 3 rows.
        db.syncDatabase(Arrays.asList(alarm("10", "1", ""), alarm("11", "1", "")));
        db.syncDatabase(Arrays.asList(alarm("10", "2", "1700000000000"), alarm("12", "1", "")));

        assertEquals(3, db.getAllRecords().size());
        List<AlarmData> ten = db.getSingleRecord("10");
        // A size of 1 shows the second sync replaced backup 10's row and did not add a duplicate.
        assertEquals(1, ten.size());
        assertEquals("2", ten.get(0).getCount());
        assertEquals("1700000000000", ten.get(0).getAlarm_fire_time());
        assertEquals("1", db.getSingleRecord("11").get(0).getCount());
        assertTrue(db.checkExists("backup_id", "12"));

        // Delete takes the backup id and removes only that row, taking the count from 3 to 2.
        db.delete("11");
        assertFalse(db.checkExists("backup_id", "11"));
        assertEquals(2, db.getAllRecords().size());
    }

    @Test
    public void recoverySyncReplacesSameContactAddsNewKeepsOthersAndDeleteDrops() {
        RecoveryData db = new RecoveryData(app);
        // Same rule keyed on contact id. The last field is the flag that getDeletedRecord selects
        // on.
        db.syncDatabase(Arrays.asList(new DisplayContact("4", "Ann Lee", "+15550101", "", "1"),
                new DisplayContact("5", "Bob Stone", "+15550102", "", "1")));
        db.syncDatabase(Arrays.asList(new DisplayContact("4", "Ann Lee", "+15550109", "ann@example.com", "0"),
                new DisplayContact("6", "Cara", "+15550103", "", "1")));

        assertEquals(3, db.getAllRecords().size());
        // Contact 4 was re-synced with flag "0", so it alone sits under "0" and carries its new
        // phone and email. Contacts 5 and 6 stay under "1" in insertion order.
        List<DisplayContact> restored = db.getDeletedRecord("0");
        assertEquals(1, restored.size());
        assertEquals("+15550109", restored.get(0).getContact1());
        assertEquals("ann@example.com", restored.get(0).getEmail1());
        assertEquals("5;6;", ids(db.getDeletedRecord("1")));

        db.delete("5");
        assertEquals("6;", ids(db.getDeletedRecord("1")));
    }

    @Test
    public void recoveryInsertThatFailsLeavesTheDatabaseFree() {
        try {
            // A null email must make syncDatabase throw IllegalArgumentException; fail() runs if
            // it returns normally.
            new RecoveryData(app).syncDatabase(Arrays.asList(new DisplayContact("7", "Dan", "+15550104", null, "1")));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // A later write through a new RecoveryData has to succeed. The result "8;" shows contact 7
        // left no row behind.
        new RecoveryData(app).syncDatabase(Arrays.asList(new DisplayContact("8", "Eve", "+15550105", "", "1")));
        assertEquals("8;", ids(new RecoveryData(app).getDeletedRecord("1")));
    }

    /**
     * Same joining as names, but over contact ids from a list, e.g. ids 5 and 6 give "5;6;".
     */
    private static String ids(List<DisplayContact> records) {
        StringBuilder ids = new StringBuilder();
        for (DisplayContact record : records) {
            ids.append(record.getId()).append(';');
        }
        return ids.toString();
    }
}
