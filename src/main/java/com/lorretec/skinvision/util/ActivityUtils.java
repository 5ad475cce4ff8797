package com.lorretec.skinvision.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.lorretec.skinvision.ui.view.CustomProgressDialog;

/**
 * Common operations on activities. It has only static methods.
 */
public class ActivityUtils {

    /**
     * One dialog shared by the whole app; it holds the Context it was created with until hidden.
     */
    private static CustomProgressDialog dialog = null;

    /**
     * This method shows an alert to the user, with a specified message.
     *
     * @param msg     The message to be shown.
     * @param context The context of the calling activity or object.
     */
    public static void showInfoAlert(String msg, Context context) {
        // No OK listener is needed because the button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    /**
     * This method shows an alert to the user, with a message specified by the id of the string resource.
     *
     * @param id      The id of the string message.
     * @param context The context of the calling activity or object.
     */
    public static void showInfoAlert(int id, Context context) {
        String msg = context.getResources().getString(id);
        showInfoAlert(msg, context);
    }

    /**
     * This method shows a waiting dialog to the user and disables any user input.
     *
     * @param activity The activity owning the dialog.
     */
    public static void showWaitingDialog(Activity activity) {
        // Reuses the dialog only for the activity it was made for, as its window belongs to it.
        if(dialog == null || dialog.getOwnerActivity() != activity) {
            dialog = new CustomProgressDialog(activity);
        }
        dialog.setOwnerActivity(activity);

        // Not cancelable, so the Back key cannot close it and only hideWaitingDialog does.
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * This method shows a waiting dialog to the user and disables any user input.
     *
     * @param msg The message to be displayed along with the waiting dialog.
     * @param activity The activity owning the dialog.
     */
    public static void showWaitingDialog(String msg, Activity activity) {
        if(dialog == null || dialog.getOwnerActivity() != activity) {
            dialog = new CustomProgressDialog(activity);
        }
        dialog.setOwnerActivity(activity);

        dialog.setCancelable(false);
        // With the title feature removed in CustomProgressDialog, this message may never be shown.
        dialog.setTitle(msg);
        dialog.show();
    }

    /**
     * This method hides the already displayed waiting dialog.
     */
    public static void hideWaitingDialog() {
        // A dialog created but not yet showing is kept and reused by the next show call.
        if (dialog!=null && dialog.isShowing()) {
            // Dismissed, so its window is removed and the dismiss listener stops the frame
            // animation; the reference is dropped so the next call builds a fresh dialog.
            dialog.dismiss();
            dialog = null;
        }
    }
}
