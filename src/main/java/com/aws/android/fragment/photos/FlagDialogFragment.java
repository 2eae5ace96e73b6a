package com.aws.android.fragment.photos;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Lets the user flag a photo. Only its argument is kept yet; the dialog is not written.
 */
public class FlagDialogFragment extends DialogFragment {

    public static FlagDialogFragment newInstance(String photoId) {
        FlagDialogFragment f = new FlagDialogFragment();
        Bundle args = new Bundle();
        args.putString("photoId", photoId);
        f.setArguments(args);
        return f;
    }
}
