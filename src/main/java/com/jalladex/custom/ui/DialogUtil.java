/*
 * Static helpers that build and show android.app dialogs and forward their buttons and
 * cancellation to listener callbacks. The show methods display the dialog before returning it, so
 * callers get a live dialog they can dismiss; createWaitingDialog instead returns an unshown
 * ProgressDialog, which BaseActivity shows and hides. The alert passes a caller-chosen request
 * code back, the confirm dialog always reports 0, and the item list reports the picked index along
 * with the items.
 */
package com.jalladex.custom.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog factory on android.app.AlertDialog. Listeners get back the request code passed in.
 */
public class DialogUtil {

    /**
     * Button callbacks; a cancel by back key or outside tap lands in onNeutral.
     */
    public interface DialogListener {
        void onPositive(int requestCode);

        void onNegative(int requestCode);

        /** The dialog was cancelled without a button. */
        void onNeutral(int requestCode);
    }

    /**
     * Callbacks of showItemsDialog; onCancel fires only when the list is cancelled without a pick.
     */
    public interface ItemsDialogListener {
        void onItemChosen(int requestCode, CharSequence[] items, int selectedIndex);

        void onCancel(int requestCode, CharSequence[] items);
    }

    public static Dialog showConfirmDialog(Activity activity, String title, String msg, String positive,
                                           String negative, final DialogListener listener, boolean cancelable) {
        // The listener is invoked without a null check, so callers must pass one; every callback
        // gets request code 0.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onPositive(0);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onNegative(0);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onNeutral(0);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /** One-button alert; requestCode goes back to the listener, iconRes 0 means no icon. */
    public static Dialog showAlertDialog(Activity activity, final int requestCode, String title, String msg,
                                         String button, int iconRes, final DialogListener listener) {
        // Example: BaseActivity passes requestCode 0 and iconRes 0, so its listener gets
        // onPositive(0) after the OK tap; with a null listener the dialog just closes.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setIcon(iconRes)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onPositive(requestCode);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onNeutral(requestCode);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /** A list to pick one item from; checkedItem is marked as chosen. */
    public static Dialog showItemsDialog(Activity activity, boolean cancelable, final int requestCode, String title,
                                         final String[] items, int checkedItem, final ItemsDialogListener listener) {
        // Tapping an item dismisses first and then reports it; dismiss does not fire the cancel
        // listener, so a pick never also produces onCancel.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(cancelable)
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        listener.onItemChosen(requestCode, items, which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(requestCode, items);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /** A spinner with a message; not shown yet. */
    public static Dialog createWaitingDialog(Context context, String msg) {
        // ProgressDialog defaults to an indeterminate spinner, so only the message needs setting.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        return dialog;
    }
}
