/*
 * Callback that is given a URL, a data type and a read count.
 */
package com.aws.android.lib.device;

public interface HttpListener
{
    public void dataUpdated(final String url, final int dataType, final int iReadCount);
}
