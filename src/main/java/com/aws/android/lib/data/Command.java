package com.aws.android.lib.data;

/**
 * Configuration settings read by key: the base URLs and keys of the command.
 */
public interface Command {

    String get(String key);

    String get(int key);

    boolean isValid();
}
