/*
 * Provides one shared DialogHelper that builds an AlertDialog around a given view, shows it, then
 * resizes its window.
 */
package com.beldevia.whitelabel.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.beldevia.whitelabel.util.Util;

/**
 * Shows a view as a dialog: widthDp wide (or the whole screen), with an optional title and
 * button, in the given style.
 */
public class DialogHelper {
    /**
     * The class keeps no fields, so this single instance can serve every caller.
     */
    private static final DialogHelper INSTANCE = new DialogHelper();

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    public AlertDialog showCustomDialog(Context context, int widthDp, View view, boolean cancelable,
                                        CharSequence title, CharSequence button,
                                        DialogInterface.OnClickListener onButton,
                                        @StyleRes int style, boolean fullScreen) {
        AlertDialog dialog = new AlertDialog.Builder(context, style)
                .setView(view)
                .setCancelable(cancelable)
                .setTitle(title)
                .setPositiveButton(button, onButton)
                .show();
        // Sizing happens after show(), once the window exists. fullScreen fills both directions
        // and ignores widthDp. Otherwise widthDp is converted to pixels and the height wraps the
        // content.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT
                            : (int) Util.Companion.convertDpToPixel(widthDp, context),
                    fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
