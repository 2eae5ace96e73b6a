/*
 * A Button that shows how many alerts there are. A count of zero gives a disabled "no alerts"
 * look, and any other count gives an enabled look with a formatted count. Clicks reach whatever
 * listener was last passed to setOnClickListener, through a single forwarding listener installed
 * in the constructor.
 */
package com.aws.android.view.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.aws.android.lib.R;

public class AlertView1 extends Button implements AlertViewInterface {
    private View.OnClickListener clickListener;

    public AlertView1(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Registered through super so the overridden setOnClickListener below cannot replace it;
        // at click time it forwards to the current clickListener and does nothing while that is
        // null.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( clickListener != null ) {
                    clickListener.onClick(v);
                }
            }
        });

    }

    @Override
    public void update(final int alerts) {
        setVisibility(View.VISIBLE);
        if ( alerts == 0 ) {
            setEnabled(false);
            setText(R.string.no_alerts);
            setBackgroundResource(com.aws.android.llb.R.drawable.alert_button_off);
            setTextColor(getResources().getColor(com.aws.android.llb.R.color.dark_gray));
        } else {
            setEnabled(true);
            String fmt = getContext().getResources().getString(com.aws.android.llb.R.string.num_alerts);
            // The format gets the count and a plural suffix, so 1 gives an empty suffix and 3
            // gives "s".
            setText(String.format(
                    fmt,
                    alerts,
                    (alerts > 1) ? "s" : ""));
            setBackgroundResource(com.aws.android.llb.R.drawable.alert_button_on);
            setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Only stores the listener; the button's real listener stays the forwarding one, so this
        // may be called any number of times, or with null to mute clicks.
        clickListener = l;
    }
}
