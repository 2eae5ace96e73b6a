/*
 * Reads the default command from the app's bundled configuration. It checks one of its values and
 * the account that AndroidCommand returns for the same context.
 */
package com.aws.android.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.device.AndroidContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidCommandTest {

    @Test
    public void defaultCommandComesFromConfigLlb() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The application context is set on AndroidContext before the default command is read.
        AndroidContext.setApplicationContext(context);
        Command command = AndroidCommand.getDefaultCommand(context);
        assertEquals("10", command.get("GaEventSamplingModulus"));
        assertEquals("UA-00000000-1", AndroidCommand.getGaAccount(context));
    }
}
