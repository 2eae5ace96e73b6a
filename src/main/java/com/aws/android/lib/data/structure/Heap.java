/*
 * Keeps up to a fixed number of HeapNode entries in an array-backed binary heap whose root, index
 * 0, is the node that compares greatest, so peak and pop return that node's object. put appends
 * the new node at the end and swaps it up while it compares greater than its parent. pop moves the
 * last node to the root and swaps it down with its larger child. The children of index i sit at
 * 2i+1 and 2i+2, and currentSize counts the filled slots starting at index 0.
 */
package com.aws.android.lib.data.structure;

public class Heap {

    private HeapNode[] nodes;
    private int currentSize;

    public Heap(int maxSize)
    {
        // The capacity is fixed here, and put refuses to add once it is reached.
        this.nodes = new HeapNode[maxSize];
        this.currentSize = 0;
    }

    public void clear() {
        this.nodes = new HeapNode[this.nodes.length];
        this.currentSize = 0;
    }

    public boolean isEmpty() {
        return this.currentSize == 0;
    }

    public int size() {
        return this.currentSize;
    }

    /**
     * Returns false without changing anything when every slot is filled; otherwise the node is
     * placed at index currentSize and sifted up.
     */
    public boolean put(long value, Object object) {
        if (size() == this.nodes.length) {
            return false;
        }

        HeapNode node = new HeapNode(value, object);
        this.nodes[this.currentSize] = node;
        this.currentSize++;
        HeapNode lastNode = node;
        int child = this.currentSize - 1;
        int parent = getParentIndex(child);

        //sift up
        while ((parent >= 0) && (parent != child)) {
            // Strictly greater is required to move up, so a node that compares equal to its parent
            // stays below it.
            if (lastNode.compareTo(this.nodes[parent]) > 0) {
                HeapNode tmpNode = this.nodes[parent];
                this.nodes[parent] = lastNode;
                this.nodes[child] = tmpNode;
            } else {
                break;
            }

            child = parent;
            parent = getParentIndex(parent);
        }

        return true;
    }

    public long peakValue() {
        // An empty heap reports Integer.MIN_VALUE, widened to long, rather than throwing.
        return ((isEmpty()) ? Integer.MIN_VALUE: this.nodes[0].getValue());
    }

    public Object peak() {
        return ((isEmpty()) ? null : this.nodes[0].getObject());
    }

    /**
     * Returns null when empty; otherwise removes the root and restores heap order.
     */
    public Object pop() {

        Object retObj = null;

        if (isEmpty()) {
            return null;

        } else if (size() > 1) {

            retObj = peak();

            HeapNode lastNode = this.nodes[this.currentSize - 1];
            this.nodes[0] = lastNode;
            this.currentSize--;

            //sift down
            int current = 0;
            int pos = 0;

            // After each swap, current follows the moved node down to its new index pos.
            for (current = 0; current < this.currentSize; current = pos) {

                int left = ((current * 2) + 1);
                int right = ((current * 2) + 2);

                pos = getMaxIndex(left, right);

                // Child indices are always at least 1, so pos > 0 means at least one child exists;
                // -1 means current is a leaf.
                if (pos > 0) {
                    if (lastNode.compareTo(this.nodes[pos]) < 0) {
                        HeapNode temp = nodes[pos];
                        this.nodes[pos] = lastNode;
                        this.nodes[current] = temp;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

        } else {
            retObj = peak();
            // With one entry left, clearing slot 0 leaves the array empty.
            this.nodes[0] = null;
            this.currentSize--;
        }

        return retObj;
    }

    /**
     * Returns whichever of the two child indices holds the greater node, or -1 if both lie past
     * currentSize; on a tie the right index y wins.
     */
    private int getMaxIndex(int x, int y) {

        int retIndex = -1;

        if ((x < this.currentSize) && (y < this.currentSize)) {

            if (this.nodes[x].compareTo(this.nodes[y]) > 0) {
                retIndex = x;
            } else {
                retIndex = y;
            }

        } else if ((x >= this.currentSize) && (y < this.currentSize)) {

            retIndex = y;

        } else if ((x < this.currentSize) && (y >= this.currentSize)) {

            retIndex = x;
        }

        return retIndex;
    }

    private int getParentIndex(int index) {

        // For index 4: (4-2)/2 = 1, and for index 3: (3-1)/2 = 1. Index 0 gives -1, which ends the
        // sift-up loop in put.
        return ((index % 2 == 0)? ((index - 2) / 2) : ((index - 1) / 2));
    }
}
