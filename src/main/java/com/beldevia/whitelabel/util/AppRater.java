/*
 * Decides whether to ask the user to rate the app and shows that prompt. Each call to appLaunched
 * bumps a stored launch counter and records the first-launch time once. The prompt opens only
 * after both thresholds are passed and while the NOT_SHOW_AGAIN flag is unset. The dialog's rate
 * and no-thanks buttons set that flag, which stops later prompts.
 */
package com.beldevia.whitelabel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.core.StorageService;
import com.beldevia.whitelabel.views.TextView_;

public class AppRater {

    public final static String NOT_SHOW_AGAIN = "NOT_SHOW_AGAIN";
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 10;
    private final static String LAUNCH_COUNT = "LAUNCH_COUNT";
    private final static String DATE_FIRST_LAUNCH = "DATE_FIRST_LAUNCH";

    /**
     * Call once per launch. Every call past the thresholds opens the dialog again, because the
     * launch count is never reset.
     */
    public static void appLaunched(Activity context) {
        // Once the flag is set, nothing is counted or stored any more.
        boolean showAgain = !Util.Companion.getData(context, NOT_SHOW_AGAIN, false);
        if (showAgain) {

            int launch_count = Util.Companion.getData(context, LAUNCH_COUNT, 0) + 1;
            Util.Companion.saveData(context, LAUNCH_COUNT, launch_count);
            Long date_firstLaunch = Util.Companion.getLongData(context, DATE_FIRST_LAUNCH, 0L);

            // A stored value of 0 is the default, which marks the first launch as not yet
            // recorded. The current time is saved then, so later launches measure their age from
            // it.
            if (date_firstLaunch.intValue() == 0) {
                date_firstLaunch = System.currentTimeMillis();
                Util.Companion.saveData(context, DATE_FIRST_LAUNCH, date_firstLaunch.longValue());
            }

            // Wait at least n days before opening
            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                // The delay is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in an int. So
                // the 10th or a later launch prompts only once three days have passed since the
                // first one.
                if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                    showRateDialog(context);
                }
            }
        }
    }

    /**
     * Builds a non-cancelable dialog from two inflated layouts, so the user must pick one of the
     * three buttons.
     */
    public static void showRateDialog(final Activity mContext) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View dialogView = inflater.inflate(R.layout.custom_dialog_title, null);
        final View alertView = inflater.inflate(R.layout.alert_label, null);
        final StorageService service = new StorageService(mContext);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setCustomTitle(dialogView);
        builder.setView(alertView);
        TextView_ title = dialogView.findViewById(R.id.customtitlebar);
        title.setText(mContext.getString(R.string.rate) + " " + mContext.getString(R.string.application_name));

        TextView_ label = alertView.findViewById(R.id.custom_label);
        label.setText(mContext.getString(R.string.rate1) + " " + mContext.getString(R.string.application_name)+ ", " + mContext.getString(R.string.rate2));

        // Rating sets the flag before opening the store, so appLaunched stops prompting.
        builder.setPositiveButton(mContext.getString(R.string.rate), (dialog, which) -> {
            service.setBoolean(NOT_SHOW_AGAIN, true);
            Util.Companion.goPlayMarket(mContext);
            dialog.dismiss();

        });
        // "Remind" only closes the dialog and leaves the flag unset, so the next launch past the
        // thresholds prompts again.
        builder.setNegativeButton((mContext.getString(R.string.remind)), (dialog, which) -> dialog.dismiss());

        builder.setNeutralButton(mContext.getString(R.string.no_thanks), (dialog, which) -> {
            service.setBoolean(NOT_SHOW_AGAIN, true);
            dialog.dismiss();

        });

        builder.create().show();

    }
}
