/*
 * Callback interface: one method reports backup success, the other passes a Dialog on success.
 */
package com.client.backupcontact.Interface;

import android.app.Dialog;

public interface HomeResultCallbacks {

    void takeBackupSuccess();

    void isConnectedFbSuccess(Dialog dialog);
}
