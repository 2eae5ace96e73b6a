/*
 * Shows a dialog with a checkbox for each flag reason for the photo whose id newInstance stores in
 * the arguments. The list listener updates an array of checked states, and the positive button
 * passes that array to flag. flag builds a FlagPhotoRequest, sets one flag for each checked reason
 * and queues it. The outcome comes back off the main thread and is shown as a toast through the
 * application context, so it can still appear after the dialog is gone.
 */
package com.aws.android.fragment.photos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.photos.FlagPhotoRequest;
import com.aws.android.llb.R;

/**
 * Lets the user flag a photo for one or more reasons (copyright, explicit, mislabeled, poor
 * quality), sends them with FlagPhotoRequest and shows the outcome in a toast.
 */
public class FlagDialogFragment extends DialogFragment {

    public static FlagDialogFragment newInstance(String photoId) {
        FlagDialogFragment f = new FlagDialogFragment();
        Bundle args = new Bundle();
        args.putString("photoId", photoId);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final boolean[] reasons = new boolean[4];
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.flag_photo_title)
                .setMultiChoiceItems(R.array.flag_reasons, reasons, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        reasons[which] = isChecked;
                    }
                }).setPositiveButton(R.string.menu_flag, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        flag(reasons);
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * Sends the chosen reasons, in the order the list shows them; nothing is sent without one.
     */
    private void flag(boolean[] reasons) {
        // The application context is taken now, while the activity is at hand, because the answer
        // may come after the dialog and its activity are gone.
        final Context context = getActivity().getApplicationContext();
        RequestListener outcome = new RequestListener() {
            @Override
            public void onRequestComplete(Request request) {
                final FlagPhotoRequest flag = (FlagPhotoRequest) request;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the request's own message is shown, otherwise a fixed failure
                        // text.
                        String text = flag.isSuccess() ? flag.getMessage() : context.getString(R.string.flag_photo_failed);
                        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public boolean isValid() {
                // Always valid, so the outcome is delivered even after the dialog has closed.
                return true;
            }
        };
        FlagPhotoRequest request = new FlagPhotoRequest(outcome, getArguments().getString("photoId"));
        if (reasons[0])
            request.setCopyright();
        if (reasons[1])
            request.setExplicit();
        if (reasons[2])
            request.setMislabled();
        if (reasons[3])
            request.setPoorQuality();
        // With no box checked nothing is queued, so no toast appears either.
        if (reasons[0] || reasons[1] || reasons[2] || reasons[3])
            DataManager.getManager().addRequest(request);
    }
}
