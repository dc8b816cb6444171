/*
 * Wraps an AlertDialog item list: addDialogMenuItems builds the dialog and must run first, because
 * the other two methods use the dialog it creates, and each later call replaces it.
 */
package me.welriro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A choice menu on AlertDialog. */
public class dialog_maker {
    private final Context context;
    private AlertDialog dialog;

    public dialog_maker(Context context) {
        this.context = context;
    }

    public void addDialogMenuItems(String[] items, DialogInterface.OnClickListener listener) {
        dialog = new AlertDialog.Builder(context).setItems(items, listener).create();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
