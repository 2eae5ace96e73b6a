/*
 * Shows a three-column grid of background swatches for one home-screen widget and saves the one
 * the user taps. onCreate calls createBackgroundList, which reads the widget id from the launching
 * intent, builds a fresh WidgetColorsContainer for the adapter and lets drawBackgroundList attach
 * the adapter and tap handler. A tap writes the grid position into the widget's descriptor as its
 * background index, saves it through WidgetManager, broadcasts an update to the widget's provider
 * class, returns the position as the result and finishes. Grid positions and palette indexes are
 * the same numbers, so swatch order must follow the WidgetColorsContainer constants.
 */
package com.aws.android.lib.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aws.android.lib.R;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.loc.LocationManager;

public class WidgetBackgroundListActivity extends Activity {
    GridView backgroundListView;
    LinearLayout colorPickerLayout;
    private WidgetColorAdapter m_adapter;
    Handler handler = new Handler();

    private WidgetColorsContainer availableColors;
    /**
     * Set once in createBackgroundList before any tap can happen; the click handler uses it both
     * to look up the descriptor and to address the update broadcast.
     */
    private int widgetID;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createBackgroundList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void close() {
        finish();
    }

    public void createBackgroundList() {
        backgroundListView = new GridView(this);

        // save the widget id
        widgetID = getIntent().getExtras().getInt(getString(R.string.intent_extra_widget_id));

        availableColors = new WidgetColorsContainer();
        m_adapter = new WidgetColorAdapter(this, availableColors);

        colorPickerLayout = new LinearLayout(this);
        colorPickerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        colorPickerLayout.setPadding(10, 10, 10, 10);
        colorPickerLayout.setLayoutParams(params);

        // The layout is shown first and the grid is added last, after drawBackgroundList has given
        // it its adapter and listener.
        setContentView(colorPickerLayout);

        drawBackgroundList();

        colorPickerLayout.addView(backgroundListView);
    }

    public void drawBackgroundList() {
        // Called from onCreate on the UI thread, so runOnUiThread runs this Runnable at once
        // rather than queuing it.
        runOnUiThread(new Runnable() {
            public void run() {
                backgroundListView.setAdapter(m_adapter);
                backgroundListView.setNumColumns(3);
                backgroundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                            int snippetSelected, long id) {
                        // When no descriptor is stored for this id yet, a new one is built with
                        // the current location and this widget's id so it can be saved below.
                        WidgetDescriptor widget = WidgetManager.getManager().getWidget(widgetID);

                        if (widget == null) {
                            widget = new WidgetDescriptor();
                            Location currentLocation = LocationManager.getManager()
                                    .getCurrentLocation();
                            widget.setLocation(currentLocation);
                            widget.setWidgetId(widgetID);
                        }

                        // The tapped grid position is stored as the palette index; for example the
                        // fourth swatch, position 3, stores COLOR_GREEN.
                        widget.setBackgroundColor(snippetSelected);
                        WidgetManager.getManager().saveWidget(widget);
                        updateWidget(widget, widget.getWidgetId());

                        // The result code carries the chosen position, e.g. 5 for maroon.
                        setResult(snippetSelected);
                        close();
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            close();
        }
        // Returning true for every key code consumes all key presses, not only Back, so other keys
        // never reach the default handling.
        return true;
    }

    /**
     * Count comes from the palette's NUMBER_OF_COLORS (19); getItem returns null, so only
     * positions matter and each item id equals its position.
     */
    class WidgetColorAdapter extends BaseAdapter {

        private WidgetColorsContainer adapterColors;

        public WidgetColorAdapter(Context context, WidgetColorsContainer colors) {
            adapterColors = colors;
        }

        public int getCount() {
            return adapterColors.NUMBER_OF_COLORS;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView colorImage;
            // Recycled cells are reused as they are, and the swatch image is set again on every
            // call so a reused cell never keeps its old color.
            if (convertView == null) {
                colorImage = new ImageView(WidgetBackgroundListActivity.this);
                colorImage.setLayoutParams(new GridView.LayoutParams(80,80));
                colorImage.setPadding(4, 4, 4, 4);
            } else {
                colorImage = (ImageView) convertView;
            }
            colorImage.setImageResource(adapterColors.getColorsStandardResource(position));
            return colorImage;
        }

    }

    /**
     * Finds the provider class for the id through AppWidgetManager, loads it by name and sends it
     * an explicit ACTION_APPWIDGET_UPDATE broadcast for this one widget with the clear-widget flag
     * set. Nothing is sent when the id has no provider info, and an error is logged when the class
     * cannot be loaded.
     */
    void updateWidget(WidgetDescriptor updateWidget, int widgetID) {
        AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetID);
        Intent widgetIntent = null;
        if (providerInfo != null) {
            String className = providerInfo.provider.getClassName();
            LogImpl.getLog().debug("Updating widget: " + className);

            Class theClass;
            try {
                theClass = Class.forName(className);
                widgetIntent = new Intent(this, theClass);
                widgetIntent.setAction(
                        AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                int[] widgetIds = {updateWidget.getWidgetId()};
                widgetIntent.putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            } catch (ClassNotFoundException e) {}
            if (widgetIntent == null) {
                LogImpl.getLog().error("You are trying to update an unknown widget type!");
            } else {
              widgetIntent.putExtra(getString(R.string.intent_clear_widget), true);
              sendBroadcast(widgetIntent);
            }
        }
    }
}
