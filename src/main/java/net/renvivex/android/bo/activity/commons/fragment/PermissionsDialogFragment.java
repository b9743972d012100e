/*
 * Shows a message on why storage is needed, with a single OK button that asks the system for both
 * external-storage permissions at once. ActivityCompat.requestPermissions is called on the host
 * activity, so the answer arrives in that activity's onRequestPermissionsResult, not in this
 * fragment.
 */
package net.renvivex.android.bo.activity.commons.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import net.renvivex.android.bo.activity.commons.R;

/**
 * Tells why storage is needed; its button asks for both storage permissions.
 */
public class PermissionsDialogFragment extends DialogFragment {

    // The request code that MainActivity.onRequestPermissionsResult answers.
    private static final int EXTERNAL_STORAGE_REQ_CODE = 88;

    /**
     * There is no negative button; the dialog ends when OK is tapped or when it is cancelled.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permissions_message)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses getActivity at tap time, so the fragment must still be attached to
                        // its activity when OK is pressed.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQ_CODE);
                    }
                })
                .create();
    }
}
