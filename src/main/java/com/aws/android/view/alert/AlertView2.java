/*
 * A RelativeLayout that inflates its own child views (an icon, a count label and a button) and
 * redraws them from an alert count. Clicks on the inner button, not on the layout as a whole, are
 * forwarded to the listener stored by the overridden setOnClickListener. update can be called
 * repeatedly, and each call fully resets all three children.
 */
package com.aws.android.view.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aws.android.llb.R;
import com.aws.android.view.views.TextView;

/**
 * Alert button with an alert icon and an alert count.
 */
public class AlertView2 extends RelativeLayout implements AlertViewInterface {

    private ImageView alertIcon;
    private TextView alertCount;
    private Button alertButton;

    private View.OnClickListener clickListener;

    public AlertView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this as the root attaches the inflated views as children, so the lookups below
        // search this view's own subtree. An id missing from the layout makes findViewById return
        // null, and the call at the next step then throws.
        View v = inflate(context, R.layout.alert_view2, this);
        alertIcon = (ImageView)v.findViewById(R.id.AlertNotificationImage);
        alertCount = (TextView)v.findViewById(R.id.alertCount);
        alertButton = (Button)v.findViewById(R.id.alertButton);

        alertButton.setOnClickListener(new OnClickListener() {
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
        // Only exactly zero takes the plain state. Any other value, such as 5, shows the red-dot
        // icon and the count as text ("5"), and a negative number would also land here.
        if ( alerts == 0 ) {
            alertIcon.setImageResource(R.drawable.alert_triangle);
            alertButton.setText(com.aws.android.lib.R.string.no_alerts);
            alertCount.setText("");
        } else {
            alertIcon.setImageResource(R.drawable.alert_triangle_red_dot);
            alertButton.setText(com.aws.android.lib.R.string.view_alerts);
            alertCount.setText(String.valueOf(alerts));
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Stored rather than set on the layout, so the forwarding listener on alertButton picks it
        // up at click time.
        clickListener = l;
    }
}
