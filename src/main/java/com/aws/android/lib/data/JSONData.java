/*
 * Gives JSON-backed data types helpers that read one key from an org.json JSONObject as a String,
 * boolean, Integer, Long or Double. Each returns null, or the given default for booleans, when the
 * object is null, the key is missing or JSON null, or conversion throws, in which case the stack
 * trace is printed.
 */
package com.aws.android.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONData extends Data {

    public static final String NULL_JSON = "null";

    protected final String getString(JSONObject jsObj, String keyName) {
        String jstr;
        String v = null;
        if ((jsObj != null) && !jsObj.isNull(keyName)) {
            jstr = null;
            try {
                jstr = jsObj.getString(keyName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jstr!=null) {
                v = jstr;
            }
        }
        return v;
    }

    /**
     * Unlike the other helpers this returns a primitive, so callers cannot tell a missing key from
     * a stored value equal to defaultValue.
     */
    protected final boolean getBoolean(JSONObject jsObj, String keyName, boolean defaultValue) {
        boolean v = defaultValue;
        if ((jsObj != null) && !jsObj.isNull(keyName)) {
            v = defaultValue;
            try {
                v = jsObj.getBoolean(keyName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    /**
     * The boxed return lets a caller tell an absent key (null) from a stored 0.
     */
    protected final Integer getInteger(JSONObject jsObj, String keyName) {
        Integer v = null;
        if ((jsObj != null) && !jsObj.isNull(keyName)) {
            try {
                v = jsObj.getInt(keyName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    protected final Long getLong(JSONObject jsObj, String keyName) {
        Long v = null;
        if ((jsObj != null) && !jsObj.isNull(keyName)) {
            try {
                v = jsObj.getLong(keyName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return v;
    }


    protected final Double getDouble(JSONObject jsObj, String keyName) {
        Double v = null;
        if ((jsObj != null) && !jsObj.isNull(keyName)) {
            try {
                v = jsObj.getDouble(keyName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return v;
    }
}
