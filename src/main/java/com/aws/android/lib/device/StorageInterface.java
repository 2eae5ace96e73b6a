/*
 * Contract for a key-value store: string, boolean and image values are put, read and removed by
 * key, and validity is reported.
 */
package com.aws.android.lib.device;

public interface StorageInterface
{
    boolean putKeyValue(String key, String val);
    boolean putKeyValue(String key, boolean val);
    String getString(String key);
    boolean getBoolean(String key, boolean defaultVal);
    boolean putKeyValue(String key, ImageInterface val);
    ImageInterface getImage(String key);
    boolean isValid();
    boolean remove(String key);
}
