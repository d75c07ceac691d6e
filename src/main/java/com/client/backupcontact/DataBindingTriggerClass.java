/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.client.backupcontact;

public class DataBindingTriggerClass {

    public DataBindingTriggerClass() {
    }
}
