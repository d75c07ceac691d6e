/*
 * Data-binding field ids; _all, id 0, stands for every field.
 */
package com.client.backupcontact;

public class BR {

    public static final int _all = 0;
}
