package com.aws.android.lib.data.uv;

/**
 * Supplies the fields of one UV period.
 */
public interface UVParser {

    int getColor();

    long getTime();

    String getDesc();

    int getIndex();
}
