/*
 * Base activity that gives its subclasses the dark theme, a fixed value text color, the custom
 * action bar background and an up button that acts like Back.
 */
package com.aws.android.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.aws.android.llb.R;
import com.aws.android.view.views.TextColor;

public class SpriteFragmentActivity extends SherlockFragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so that it applies.
        setTheme(R.style.DarkAppTheme);
        super.onCreate(savedInstanceState);

        TextColor.setValueColor(0xffffae00);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_action_bar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean result;
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            // The home item triggers onBackPressed yet returns false, reporting the event as not
            // consumed.
            result = false;
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

}
