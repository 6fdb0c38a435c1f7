/*
 * Checks that the application built from the manifest has already started the SDK with the
 * settings file's values, and that a started activity becomes the SDK's top activity.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telredex.positive_sdk.core.SeaHorseSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host creates UnityPlayerApplication from the manifest, which starts the SDK from the
 * settings file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsTheSdkFromTheSettings() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UnityPlayerApplication);
        assertEquals("10001", SeaHorseSdk.getPrdId());
        assertEquals(1, SeaHorseSdk.getNetMode());
        assertEquals("google", SeaHorseSdk.getChannel());
        assertEquals(1, SeaHorseSdk.getAppVersionCode());

        // Calling setup runs the activity through create, start and resume; only after that is
        // this instance expected as the top activity.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertSame(activity, SeaHorseSdk.getTopActivity());
    }
}
