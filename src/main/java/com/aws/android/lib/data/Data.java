/*
 * Abstract base for data types: subclasses must supply copy and hashCode, and copyTo throws unless
 * overridden.
 */
package com.aws.android.lib.data;

/**
 * Base class for all DataTypes
 */
public abstract class Data {

    public void release() {
    }

    public abstract Data copy();

    public void copyTo(Data copyIn) throws Exception {
        throw new Exception("Invalid copy");
    }

    public abstract int hashCode();
}
