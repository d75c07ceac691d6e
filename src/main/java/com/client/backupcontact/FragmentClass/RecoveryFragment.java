/*
 * Lists contacts that RecoveryData flags as deleted and restores one by opening the system contact
 * editor prefilled with its name, phone and email. The clicked id is kept in selected_id across
 * the editor round trip, including through saved state. On RESULT_OK the matching record is
 * flagged back to "0" and the list is reloaded, so the restored contact drops out. An empty result
 * shows the txt_recover message instead of the list. Two static helpers count newlines in a file
 * and blank matching lines in place.
 */
package com.client.backupcontact.FragmentClass;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.backupcontact.Adapters.DisplayContactAdapter;
import com.client.backupcontact.DataBase.RecoveryData;
import com.client.backupcontact.DataModel.DisplayContact;
import com.client.backupcontact.Files.ContactsDeletedFile;
import com.client.backupcontact.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RecoveryFragment extends Fragment
        implements DisplayContactAdapter.OnItemClickListener
{

    View v;
    ListView listview;
    private List<DisplayContact> people;
    TextView txtview;
    File file;
    ContactsDeletedFile cons;
    DisplayContactAdapter adapter;
    /**
     * Handed to each adapter built here, and set true before the first one is created.
     */
    Boolean from_recovery = false;
    RecoveryData recoveryData;
    Intent intent;
    String selected_id;
    /**
     * Request code matched in onActivityResult to recognise the editor's return.
     */
    int INSERT_CONTACT_REQUEST = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.layout_recovery_fragment, container, false);

        listview = v.findViewById(R.id.list_view);

        txtview = v.findViewById(R.id.txt_recover);

        people = new ArrayList<>();
        // Restored after recreation, as onActivityResult reads it when the editor returns.
        if (savedInstanceState != null) {
            selected_id = savedInstanceState.getString("selected_id");
        }

        // getExternalFilesDir gives the folder, and its result is turned into a String; a null
        // result would give the path "null".
        file = new File(getContext().getExternalFilesDir("/SCM1_BACKUPCONTACT/") + "", "contacts_delete.txt");

        // mkdirs and createNewFile make sure the text file exists; createNewFile simply returns
        // false if it is already there.
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        recoveryData = new RecoveryData(getContext());
        // "1" selects records flagged as deleted, the same flag onActivityResult resets to "0"
        // after a restore.
        people = recoveryData.getDeletedRecord("1");

        from_recovery = true;
        // With no records the adapter is never set and the message is shown, but the item listener
        // below is still attached.
        if (people.size() > 0) {
            txtview.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            adapter = new DisplayContactAdapter(this, getContext(), (ArrayList<DisplayContact>) people, from_recovery);
            listview.setAdapter(adapter);
        } else {
            txtview.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);

        }


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in a field rather than a local because the result arrives in a separate
                // callback, onActivityResult.
                selected_id = people.get(position).getId();
                // ACTION_INSERT with the RawContacts content type opens the contact editor; both
                // the email and the phone are typed as work.
                intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, people.get(position).getEmail1())
                        .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                        .putExtra(ContactsContract.Intents.Insert.PHONE, people.get(position).getContact1())
                        .putExtra(ContactsContract.Intents.Insert.NAME, people.get(position).getName())
                        .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                intent.putExtra("id",people.get(position).getId());
                intent.putExtra("position",position);
                // Set window to only finish if saved
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                }
                startActivityForResult(intent, INSERT_CONTACT_REQUEST);
            }
        });


        return v;
    }

    /**
     * Counts '\n' bytes read in 1024-byte chunks; "a\nb" gives 1, "a\nb\n" gives 2, "abc" gives 1
     * because a non-empty file without newlines counts as one line, and an empty file gives 0. The
     * stream closes in finally, even when a read throws.
     */
    public static int countLines(String filename) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(filename));
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }
            return (count == 0 && !empty) ? 1 : count;
        } finally {
            is.close();
        }
    }

    /**
     * Reads the whole file into memory, then rewrites it with each line ending in "\n"; any line
     * containing lineToRemove as a substring becomes empty rather than removed, so lines "ann" and
     * "bob" with "bo" become "ann\n\n".
     */
    public static void deleteLine(File file, String lineToRemove) {

        try {

            BufferedReader reader = new BufferedReader(new FileReader(file));

            String s = "", oldContent = "";

            while ((s = reader.readLine()) != null)
            {

                if (s.contains(lineToRemove))
                {
                    System.out.println("Line deleted.");
                    s = "";
                }

                oldContent = oldContent + s + "\n";

            }

            // Opening the stream truncates the file, which is why it happens only after every line
            // has been read.
            FileOutputStream outputStream = new FileOutputStream(file);

            // getBytes encodes with the platform default charset.
            outputStream.write(oldContent.getBytes());

            reader.close();

            outputStream.close();

        } catch (Exception e) {
            System.out.println("Problem reading file.");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so selected_id survives recreation while the contact editor is in front.
        outState.putString("selected_id", selected_id);
    }

    /**
     * Left empty, since row clicks are handled by the list's item listener instead.
     */
    @Override
    public void onLayoutClick(View v, DisplayContact contact, int pos) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INSERT_CONTACT_REQUEST)
        {
                // RESULT_OK is a static Activity constant reached through the instance.
                if (resultCode == getActivity().RESULT_OK)
                {
                    Toast.makeText(getContext(), "Added", Toast.LENGTH_LONG).show();
                    recoveryData = new RecoveryData(getContext());
                    String posi = data.getStringExtra("position");
                    // Scans every record and compares ids ignoring case; each match is flagged "0"
                    // and written back, so duplicate ids are all restored.
                    ArrayList<DisplayContact> contactArrayList = recoveryData.getAllRecords();
                    if(contactArrayList.size() >0) {
                        for (DisplayContact ds : contactArrayList) {
                            if(selected_id.equalsIgnoreCase(ds.getId()))
                            {
                                ds.setIs_delete("0");
                                recoveryData.updateRecord(ds);

                            }
                        }
                    }

                    // Rebuilds the list the same way onCreateView does, with a new adapter, so the
                    // restored contact no longer appears.
                    people = recoveryData.getDeletedRecord("1");
                    if (people.size() > 0) {
                        txtview.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                        adapter = new DisplayContactAdapter(this, getContext(), (ArrayList<DisplayContact>) people, from_recovery);
                        listview.setAdapter(adapter);
                    } else {
                        txtview.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);

                    }

                }
                else if (resultCode == getActivity().RESULT_CANCELED)
                {
                    // Any result code other than OK or CANCELED gets no feedback.
                    Toast.makeText(getContext(), "Not Added", Toast.LENGTH_LONG).show();

                }

        }
    }
}
