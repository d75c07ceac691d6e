/*
 * Collects a new contact's details from a form and hands them to the system contacts app to
 * insert. A tap on the done button runs contactValidation, which uses isValidEmailid for the
 * optional email. When the form passes, it sends the name, phone and email in an insert intent and
 * clears every field.
 */
package com.client.backupcontact.FragmentClass;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.client.backupcontact.R;

public class AddContactFragment extends Fragment {
    View v;
    EditText edit_fname, edit_mname, edit_lname,
            edit_contactno, edit_email,
            edit_street, edit_city,
            edit_postcode, edit_state, edit_country;
    Button btn_done;

    Intent intent;
    int INSERT_CONTACT_REQUEST = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.layout_add_contact, container, false);

        edit_fname = v.findViewById(R.id.edit_fname);
        edit_mname = v.findViewById(R.id.edit_mname);
        edit_lname = v.findViewById(R.id.edit_lname);
        edit_contactno = v.findViewById(R.id.edit_contactno);
        edit_email = v.findViewById(R.id.edit_email);
        edit_street = v.findViewById(R.id.edit_street);
        edit_city = v.findViewById(R.id.edit_city);
        edit_postcode = v.findViewById(R.id.edit_postcode);
        edit_state = v.findViewById(R.id.edit_state);
        edit_country = v.findViewById(R.id.edit_country);
        btn_done = v.findViewById(R.id.btn_done);


        // The click handler does all the work: it validates, launches the insert screen, then
        // resets the form.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // contactValidation returns false when the form is accepted, so the insert runs
                // only on false.
                if (!contactValidation(view)) {
                    // This insert action with the raw-contact content type opens the contacts
                    // app's editor, prefilled; the contact is saved only if the user confirms
                    // there, and no result comes back to this fragment.
                    intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                    intent.putExtra(
                            ContactsContract.Intents.Insert.EMAIL, edit_email.getText())
                            .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                            .putExtra(ContactsContract.Intents.Insert.PHONE, edit_contactno.getText())
                            .putExtra(ContactsContract.Intents.Insert.NAME, edit_fname.getText() + " " + edit_mname.getText() + " " + edit_lname.getText())
                            .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                    startActivity(intent);

                    // The fields are cleared as soon as the editor is launched, whether or not the
                    // user later saves.
                    edit_fname.setText("");
                    edit_mname.setText("");
                    edit_lname.setText("");
                    edit_contactno.setText("");
                    edit_email.setText("");
                    edit_street.setText("");
                    edit_city.setText("");
                    edit_postcode.setText("");
                    edit_state.setText("");
                    edit_country.setText("");
                }

            }
        });

        return v;
    }

    /**
     * The checks run in order and only the first failing one shows a toast. First name and number
     * are required; email may be empty, but if given it must match the address pattern.
     */
    private boolean contactValidation(View v) {
        boolean status = true;
        if (edit_fname.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Enter First Name", Toast.LENGTH_SHORT).show();
        } else if (edit_contactno.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Enter Contact Number", Toast.LENGTH_SHORT).show();
        } else if (!edit_email.getText().toString().equals("")) {
            if (isValidEmailid(edit_email.getText().toString())) {
                status = false;
            } else {
                Toast.makeText(getActivity(), "Invalid Email", Toast.LENGTH_SHORT).show();
            }
        } else {
            status = false;
        }
        return status;
    }

    /**
     * Returns false for null or empty input; otherwise it uses the platform's email address
     * pattern, matched against the whole text.
     */
    public boolean isValidEmailid(CharSequence email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

}
