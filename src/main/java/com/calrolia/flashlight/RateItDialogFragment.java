/*
 * Decides on each call of show whether to ask for a store rating, using a launch counter and a
 * timestamp kept in private SharedPreferences. Each call counts a launch. Once the count passes
 * LAUNCHES_UNTIL_PROMPT and more than MILLIS_UNTIL_PROMPT has passed since the stored stamp, show
 * opens a non-cancelable dialog, resets the count and restamps the time. The rate and never
 * buttons set a flag that ends all later prompts, while remind later only dismisses, so counting
 * starts again.
 */
package com.calrolia.flashlight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

public class RateItDialogFragment extends DialogFragment {

    private static final String PREF_NAME = "APP_RATER";

    /**
     * MILLIS_UNTIL_PROMPT is an int product, so DAYS_UNTIL_PROMPT above 24 would leave the int
     * range; at 0 it only requires that some time has passed since the stamp.
     */
    private static final int DAYS_UNTIL_PROMPT = 0;
    private static final int LAUNCHES_UNTIL_PROMPT = 2;
    private static final int MILLIS_UNTIL_PROMPT = DAYS_UNTIL_PROMPT * 1000 * 60 * 60 * 24;

    /**
     * Preference keys: DISABLED ends prompting for good, LAUNCHES counts calls since the last
     * prompt, and LAST_PROMPT holds the prompt time in milliseconds.
     */
    private static final String DISABLED = "DISABLED";
    private static final String LAUNCHES = "LAUNCHES";
    private static final String LAST_PROMPT = "LAST_PROMPT";


    /**
     * Trace from empty preferences: calls 1 and 2 store LAUNCHES 1 and 2; call 3 gives 3 > 2 with
     * time elapsed, so it shows the dialog and resets the count, and the prompt recurs every third
     * call until disabled.
     */
    public static void show(Context context, FragmentManager manager) {
        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        long currMillis = System.currentTimeMillis();
        long lastPromptMillis = prefs.getLong(LAST_PROMPT, 0);
        // On the first call the stamp is set to now, so elapsed time is 0 and the check below
        // holds the prompt back on that call.
        if (lastPromptMillis == 0) {
            editor.putLong(LAST_PROMPT, currMillis);
            lastPromptMillis = currMillis;
        }
        // Once disabled, launches stop being counted; the apply still saves a first-call stamp.
        if (prefs.getBoolean(DISABLED, false)) {
            editor.apply();
            return;
        }
        int launches = prefs.getInt(LAUNCHES, 0) + 1;
        boolean launchesPrompt = launches > LAUNCHES_UNTIL_PROMPT;
        if (currMillis - lastPromptMillis <= MILLIS_UNTIL_PROMPT) {
        	launchesPrompt = false;
        }
        // In the prompt branch this count is overwritten with 0 in the same editor, and the later
        // put wins.
        editor.putInt(LAUNCHES, launches);
        if (launchesPrompt) {
            editor.putInt(LAUNCHES, 0).putLong(LAST_PROMPT, System.currentTimeMillis()).apply();
            DialogFragment sf = new RateItDialogFragment();
            // Not cancelable, so back presses and outside touches do not close it; one of the
            // three buttons has to be used.
            sf.setCancelable(false);
            sf.show(manager, null);
        } else {
            editor.apply();
        }
    }

	private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_title)
                .setMessage(String.format(res.getString(R.string.rate_message), res.getString(R.string.app_name)))
                .setPositiveButton(R.string.rate_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a store app, the store's web page opens instead.
                        try {
                            // A market: link opens the package's page in an installed store app.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                        }
                        // Set after either link opens, so rating ends all future prompts, as the
                        // never button below also does.
                        SharedPreferences prefs = getSharedPreferences(getActivity());
                        prefs.edit().putBoolean(DISABLED, true).apply();
                        dismiss();
                    }
                })
                .setNeutralButton(R.string.rate_remind_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaves DISABLED unset, so show keeps counting and prompts again later.
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = getSharedPreferences(getActivity());
                        prefs.edit().putBoolean(DISABLED, true).apply();
                        dismiss();
                    }
                });
        return builder.create();
    }
}
