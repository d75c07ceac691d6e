/*
 * Shows the given message as a short Toast in the supplied context and holds no state.
 */
package com.client.backupcontact.HelperClass;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {
    public void displayToast(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
