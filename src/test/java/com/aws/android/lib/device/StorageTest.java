/*
 * Checks that Storage keeps values containing newlines. It checks them both in the instance that
 * wrote them and in a new instance opened under the same name.
 */
package com.aws.android.lib.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void valuesWithNewlinesComeBackIntact() {
        AndroidContext.setApplicationContext(RuntimeEnvironment.getApplication());
        Storage storage = new Storage("StorageTest");
        storage.putKeyValue("first", "a\nb");
        storage.putKeyValue("second", "c\n\nd");
        // rewrites the whole file, "second" included
        storage.putKeyValue("first", "e\nf");

        assertEquals("e\nf", storage.getString("first"));
        // A second instance under the same name must read what the first wrote, including the
        // blank line inside "second".
        Storage reread = new Storage("StorageTest");
        assertEquals("e\nf", reread.getString("first"));
        assertEquals("c\n\nd", reread.getString("second"));
    }
}
