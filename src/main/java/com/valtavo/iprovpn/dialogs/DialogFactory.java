package com.valtavo.iprovpn.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Confirmation dialogs. */
public class DialogFactory {

    /** Shows a Yes/No dialog asking to switch from the current to the new server or protocol. */
    public static AlertDialog createDialog(Activity activity, String current, String next,
                                           DialogInterface.OnClickListener yes,
                                           DialogInterface.OnClickListener no) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Do you want to switch from " + current + " to " + next + "?")
                .setPositiveButton("Yes", yes)
                .setNegativeButton("No", no)
                .create();
        dialog.show();
        return dialog;
    }
}
