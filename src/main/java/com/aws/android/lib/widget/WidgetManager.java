package com.aws.android.lib.widget;

import com.aws.android.lib.device.Storage;

import java.util.Enumeration;

/**
 * Keeps the descriptor of each home screen widget, by widget id, in the "WidgetSettings" store.
 * A descriptor is saved as its fields joined by '|', with the location saved as its id.
 */
public class WidgetManager {

    /**
     * The fields a saved descriptor is rebuilt from.
     */
    public interface WidgetParser {
        int getWidgetId();

        long getLocationId();

        int getTextColor();

        int getBackgroundColor();

        long getUpdateTime();

        boolean getUseBackgroundImage();

        int getVisiblePane();

        String getClockPackageName();
    }

    private static final String STORAGE_NAME = "WidgetSettings";
    private static final char DEL = '|';

    private static WidgetManager instance;

    private Storage storage;

    private WidgetManager() {
        storage = new Storage(STORAGE_NAME);
    }

    public static synchronized WidgetManager getManager() {
        if (instance == null) {
            instance = new WidgetManager();
        }
        return instance;
    }

    /**
     * The saved descriptor of the widget, or null.
     */
    public WidgetDescriptor getWidget(int widgetId) {
        String text = storage.getString(String.valueOf(widgetId));
        return (text == null) ? null : new WidgetDescriptor(new StoredWidgetParser(widgetId, Storage.split(text, DEL)));
    }

    public void saveWidget(WidgetDescriptor widget) {
        long locationId = (widget.getLocation() == null) ? 0 : widget.getLocation().getId();
        storage.putKeyValue(String.valueOf(widget.getWidgetId()), locationId + "" + DEL + widget.getTextColor() + DEL
                + widget.getBackgroundColor() + DEL + widget.getUpdateTime() + DEL + widget.getUseBackgroundImage()
                + DEL + widget.getVisiblePane() + DEL + widget.getClockPackageName());
    }

    /**
     * Forgets the widget: it has left the home screen.
     */
    public void removeWidget(int widgetId) {
        storage.remove(String.valueOf(widgetId));
    }

    /**
     * The first saved widget, or null when none is saved. Descriptors record no widget type, so
     * the type does not narrow the search.
     */
    public WidgetDescriptor getFirstWidget(int type) {
        Enumeration<?> keys = storage.keys();
        return keys.hasMoreElements() ? getWidget(Integer.parseInt((String) keys.nextElement())) : null;
    }

    private static class StoredWidgetParser implements WidgetParser {
        private int widgetId;
        private String[] fields;

        StoredWidgetParser(int widgetId, String[] fields) {
            this.widgetId = widgetId;
            this.fields = fields;
        }

        public int getWidgetId() {
            return widgetId;
        }

        public long getLocationId() {
            return Long.parseLong(fields[0]);
        }

        public int getTextColor() {
            return Integer.parseInt(fields[1]);
        }

        public int getBackgroundColor() {
            return Integer.parseInt(fields[2]);
        }

        public long getUpdateTime() {
            return Long.parseLong(fields[3]);
        }

        public boolean getUseBackgroundImage() {
            return Boolean.parseBoolean(fields[4]);
        }

        public int getVisiblePane() {
            return Integer.parseInt(fields[5]);
        }

        public String getClockPackageName() {
            return (fields.length > 6) ? fields[6] : "";
        }
    }
}
