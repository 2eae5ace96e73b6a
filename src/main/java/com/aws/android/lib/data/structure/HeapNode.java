package com.aws.android.lib.data.structure;

/**
 * An object held in a Heap under a value; the larger value rises.
 */
public class HeapNode {

    private long value;
    private Object object;

    public HeapNode(long value, Object object) {
        this.value = value;
        this.object = object;
    }

    public long getValue() {
        return value;
    }

    public Object getObject() {
        return object;
    }

    public int compareTo(HeapNode other) {
        return (value < other.value) ? -1 : ((value == other.value) ? 0 : 1);
    }
}
