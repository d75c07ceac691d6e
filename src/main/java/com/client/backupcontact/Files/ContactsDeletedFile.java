/*
 * Appends contacts to a text file, one per line as comma-separated "key= value" pairs, and reads
 * the file back into DisplayContact objects. save opens the file in append mode on each call, so
 * earlier lines are kept. loadAll reads the whole file twice: the first pass only prints each
 * line, and the second parses each line into a map and builds one contact from it.
 */
package com.client.backupcontact.Files;

import android.util.Log;

import com.client.backupcontact.DataModel.DisplayContact;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsDeletedFile {

    private File file;

    public ContactsDeletedFile(File file) {
        this.file = file;

    }

    public void save(String id, String name, String TAG, String contact, String email,String delete) {
        // create a new line and append contacts to it
        String deletedContacts = "id= " + id
                + ",name= " + name
                + ",contact= " + contact.replaceAll("\\[|\\]","")
                + ",email= " + email.replaceAll("\\[|\\]","");

        if (!deletedContacts.equalsIgnoreCase("")) {

            // The true flag opens the file for appending, and the try-with-resources closes the
            // writer even when write throws.
            try (BufferedWriter bw =
                         new BufferedWriter(new FileWriter(file, true))) {

                bw.write(deletedContacts + "\n");

            } catch (IOException e) {

                System.out.println(e);
            }
        }
    }

    /**
     * This field is replaced with a new list on each loadAll call.
     */
    List<DisplayContact> people;


    public List<DisplayContact> loadAll() throws IOException {

        // This first pass only echoes every line to standard output and the log; the parsed result
        // comes from the second reader below.
        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr);
        String line;
        while((line = br.readLine())!=null){
            System.out.println(line);
            Log.d("dddfff",line);
        }
        br.close();

        people = new ArrayList<>();

        try (BufferedReader br2 = new BufferedReader(new FileReader(file))) {


            // One map serves every line, and each line's keys overwrite the values from the line
            // before.
            HashMap<String, String> hash = new HashMap<>();
            String newline ;

            while ((newline = br2.readLine()) != null) {
                // each line holds "key= value" pairs separated by commas
                String[] lineComponents = newline.split(",");

                for (int i = 0; i < lineComponents.length; i++) {

                    String[] keyValue = lineComponents[i].split("=");
                    // The key is the text before "=" and the value the text after it, so "id= 7"
                    // gives key "id" and value " 7" with its leading space kept.
                    hash.put(keyValue[0], keyValue[1]);

                }

                String name = hash.get("name");
                String contact = hash.get("contact");
                String email = hash.get("email");
                String id = hash.get("id");

                // The empty strings fill the two constructor arguments this file does not store.
                DisplayContact pp=new DisplayContact(id, name,"",contact,email, "");
                people.add(pp);
            }
            br2.readLine();
        }
        return people;
    }

}
