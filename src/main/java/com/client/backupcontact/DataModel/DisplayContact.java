package com.client.backupcontact.DataModel;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One contact: read from the phone (the lists of numbers and emails, section letter, tick, lookup
 * key) or stored for recovery (the numbers and emails joined into contact1 and email1, is_delete).
 */
public class DisplayContact {

    private String id;
    private String name;
    private ArrayList<String> contact;
    private ArrayList<String> email;
    private String contact1;
    private String email1;
    private String is_delete;
    private String alphabet;
    private int tick;
    private String lookupKey;

    public DisplayContact() {
    }

    // tag is not kept: nothing reads it.
    public DisplayContact(String id, String name, String tag, String contact, String email, String delete) {
        this(id, name, contact, email, delete);
    }

    public DisplayContact(String id, String name, String mobilenumber, String email, String is_delete) {
        this.id = id;
        this.name = name;
        this.contact1 = mobilenumber;
        this.email1 = email;
        this.is_delete = is_delete;
    }

    // firstName, lastName, photo and note are not kept: nothing reads them.
    public DisplayContact(String name, String firstName, String lastName, ArrayList<String> contact,
                          ArrayList<String> email, String id, Bitmap photo, String note, String alphabet,
                          int tick, String lookupKey) {
        this.name = name;
        this.contact = contact;
        this.email = email;
        this.id = id;
        this.alphabet = alphabet;
        this.tick = tick;
        this.lookupKey = lookupKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getContact() {
        return contact;
    }

    public void setContact(ArrayList<String> contact) {
        this.contact = contact;
    }

    public ArrayList<String> getEmail() {
        return email;
    }

    public String getContact1() {
        return contact1;
    }

    public void setContact1(String contact1) {
        this.contact1 = contact1;
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public String getAlphabet() {
        return alphabet;
    }

    public void setAlphabet(String alphabet) {
        this.alphabet = alphabet;
    }

    public int getTick() {
        return tick;
    }

    public void setTick(int tick) {
        this.tick = tick;
    }

    public String getLookupkey() {
        return lookupKey;
    }
}
