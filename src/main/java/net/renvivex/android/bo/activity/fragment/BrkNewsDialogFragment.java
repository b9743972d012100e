/*
 * Builds a plain alert from the title and message resources. It has one positive button, and that
 * button's null listener only lets the dialog close.
 */
package net.renvivex.android.bo.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import net.renvivex.android.bo.activity.R;

/**
 * The breaking-news callout.
 */
public class BrkNewsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.brk_news_title)
                .setMessage(R.string.brk_news_message)
                .setPositiveButton(R.string.alert_ok, null)
                .create();
    }
}
