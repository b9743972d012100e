/*
 * Shows a dialog listing one item, the live stream label, plus a close button. Choosing the item
 * starts MediaDetailActivity as a video, passing the stream URL resource as its media and the same
 * label as its title.
 */
package net.renvivex.android.bo.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import net.renvivex.android.bo.activity.MediaDetailActivity;
import net.renvivex.android.bo.activity.R;

/**
 * Offers the live stream; choosing it plays it in MediaDetailActivity.
 */
public class StreamingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The label is read once, so the list entry and the video title passed on are the same
        // text.
        final String liveStream = getString(R.string.live_stream);
        return new AlertDialog.Builder(getActivity())
                .setItems(new String[]{liveStream}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), MediaDetailActivity.class);
                        intent.putExtra(MediaDetailActivity.ARG_MEDIA_TYPE, MediaDetailActivity.MEDIA_VIDEO);
                        intent.putExtra(MediaDetailActivity.ARG_MEDIA, getString(R.string.stream_url));
                        intent.putExtra(MediaDetailActivity.ARG_VIDEO_TITLE, liveStream);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_close, null)
                .create();
    }
}
