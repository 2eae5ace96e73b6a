package com.aws.android.view.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aws.android.fragment.NowFragment;
import com.aws.android.llb.R;

/**
 * The usage tips over the Now pane. It asks the pane where its tiles are ("com.aws.android.help"),
 * frames them with a hint when the pane answers (NowFragment.TILE_COORDINATES), then scrolls them
 * forward and back through the broadcasts the pane answers. A tap, or the end of the show, closes
 * it.
 */
public class HelpOverlay extends BroadcastReceiver implements View.OnClickListener, Runnable
{
    private static final String ACTION_HELP = "com.aws.android.help";
    private static final String[] STEPS = { ACTION_HELP + ".animate_tiles_forward", ACTION_HELP + ".animate_tiles_forward",
            ACTION_HELP + ".animate_tiles_backward", ACTION_HELP + ".animate_tiles_backward" };
    private static final int STEP_MS = 1500;

    private final Activity activity;
    private final Handler handler = new Handler();
    private View overlay;
    private int step;

    public HelpOverlay(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Asks the Now pane for its tiles once it has been laid out.
     */
    public void show()
    {
        close();
        LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter(NowFragment.TILE_COORDINATES));
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_HELP));
            }
        }, 500);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (overlay != null)
            return;
        overlay = View.inflate(activity, R.layout.help_tiles, null);
        overlay.setOnClickListener(this);
        int[] own = new int[2];
        activity.findViewById(android.R.id.content).getLocationOnScreen(own);
        int[] xy = intent.getIntArrayExtra(NowFragment.EXTRA_TILE_XY);
        View frame = overlay.findViewById(R.id.help_tiles_frame);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(intent.getIntExtra(NowFragment.EXTRA_TILE_WIDTH, 0),
                intent.getIntExtra(NowFragment.EXTRA_TILE_HEIGHT, 0));
        lp.leftMargin = xy[0] - own[0];
        lp.topMargin = xy[1] - own[1];
        frame.setLayoutParams(lp);
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        step = 0;
        handler.postDelayed(this, STEP_MS);
    }

    /**
     * One step of the show: the next scroll of the tiles, or the end.
     */
    @Override
    public void run()
    {
        if (step < STEPS.length)
        {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(STEPS[step++]));
            handler.postDelayed(this, STEP_MS);
        }
        else
            close();
    }

    @Override
    public void onClick(View v)
    {
        close();
    }

    public void close()
    {
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        if (overlay != null)
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
    }
}
