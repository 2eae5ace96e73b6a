package com.aws.android.lib.data;

/**
 * Marker for the parsers that Data objects are built from.
 */
public interface Parser {
}
