/*
 * Builds a two-button alert from a message and two string resources kept in the arguments, and
 * reports the pressed button to a listener held in a field. create fills in the arguments and the
 * listener, and showNoConnectionDialog uses create for the no-connection case. onCreateDialog
 * reads the arguments back when the alert is built.
 */
package com.beldevia.whitelabel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.beldevia.whitelabel.R;

/**
 * A message with two buttons; the listener hears which was pressed
 * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
 */
public class MessageDialog extends AppDialog {

    public interface Listener {
        void onResult(int which);
    }

    private Listener listener;

    /**
     * The message is stored as an already resolved String, while the button labels stay resource
     * ids that the AlertDialog builder resolves later.
     */
    public static MessageDialog create(Context context, String message, @StringRes int positive,
                                       @StringRes int negative, Listener listener) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("positive", positive);
        args.putInt("negative", negative);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    /** No connection: Continue (positive) or Retry (negative). */
    public static void showNoConnectionDialog(Context context, FragmentManager manager, Listener listener) {
        MessageDialog dialog = create(context, context.getString(R.string.no_internet_connection_message),
                R.string.text_continue, R.string.re_try, listener);
        // Not cancelable, so back or a tap outside does not close it: the user must pick one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.show(manager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Both buttons call the same onResult, so the listener tells them apart only by the which
        // value.
        return new AlertDialog.Builder(requireContext())
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getInt("positive"), (d, which) -> onResult(which))
                .setNegativeButton(args.getInt("negative"), (d, which) -> onResult(which))
                .create();
    }

    private void onResult(int which) {
        // Either button closes the alert; with no listener the press is simply dropped.
        if (listener != null) listener.onResult(which);
    }
}
