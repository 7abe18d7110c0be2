/*
 * A Builder assembles the dialog: the title and array ids go into the argument Bundle, while the
 * adapter and the click listener are set straight on the dialog's fields. onCreateDialog then
 * reads the title from the arguments and chooses the adapter or the array as the list's source.
 */
package com.beldevia.whitelabel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * A titled list to pick one entry from: the rows of an adapter, else the strings of an array.
 * The listener hears the picked position.
 */
public class PickerDialog extends AppDialog {
    private ListAdapter adapter;
    private DialogInterface.OnClickListener listener;

    public static Builder build(Context context) {
        return new Builder();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(args.getInt("title"));
        // An adapter takes precedence over a list set at the same time. Without an adapter the
        // list id must be set, because a missing key reads as 0.
        if (adapter != null) builder.setAdapter(adapter, listener);
        else builder.setItems(args.getInt("list"), listener);
        return builder.create();
    }

    public static class Builder {
        /**
         * Each Builder makes its one dialog up front, so calling create twice returns the same
         * instance.
         */
        private final PickerDialog dialog = new PickerDialog();
        private final Bundle args = new Bundle();

        public Builder setTitle(@StringRes int title) {
            args.putInt("title", title);
            return this;
        }

        public Builder setAdapter(ListAdapter adapter) {
            dialog.adapter = adapter;
            return this;
        }

        public Builder setList(@ArrayRes int list) {
            args.putInt("list", list);
            return this;
        }

        /**
         * The same listener serves adapter rows and array items; its which argument is the picked
         * position.
         */
        public Builder setListener(DialogInterface.OnClickListener listener) {
            dialog.listener = listener;
            return this;
        }

        public PickerDialog create() {
            dialog.setArguments(args);
            return dialog;
        }
    }
}
