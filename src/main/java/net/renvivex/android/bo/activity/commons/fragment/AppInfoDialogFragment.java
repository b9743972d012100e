/*
 * Builds an AlertDialog whose title, message, button labels and link all come from the fragment's
 * arguments under the DeviceUtils keys. The positive button opens the link with ACTION_VIEW; the
 * negative button has no listener and only dismisses the dialog.
 */
package net.renvivex.android.bo.activity.commons.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.renvivex.android.bo.activity.commons.utils.DeviceUtils;

/**
 * A notice with a title, a message, a button that opens its link and one that closes it.
 */
public class AppInfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set before the dialog is shown, since every part of it is read
        // from them.
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(DeviceUtils.APP_INFO_TITLE))
                .setMessage(args.getString(DeviceUtils.APP_INFO_MESSAGE))
                .setPositiveButton(args.getString(DeviceUtils.APP_INFO_POS_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link is read from the arguments when the button is tapped, not when
                        // the dialog is built.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString(DeviceUtils.APP_INFO_LINK))));
                    }
                })
                .setNegativeButton(args.getString(DeviceUtils.APP_INFO_NEG_BUTTON), null)
                .create();
    }
}
