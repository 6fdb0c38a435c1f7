/*
 * Calls the SeaHorseSdk facade before init, and again after an init made while the current process
 * is reported as a non-main one. Both times it expects a NullPointerException.
 */
package com.telredex.positive_sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The facade fails until initSdk has run in the main process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeaHorseSdkBeforeInitTest {

    @Test
    public void failsBeforeInitAndInAnotherProcess() {
        assertThrows(NullPointerException.class, SeaHorseSdk::getPrdId);

        Application app = RuntimeEnvironment.getApplication();
        // The only running process reported has this pid but the package name plus ":remote", so
        // this process does not count as the main one.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":remote", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(other));
        // initSdk is given a prdid, yet getPrdId still fails with the init message, so the call in
        // a non-main process left the SDK uninitialized.
        SeaHorseSdk.initSdk(app, new SeaHorseParams.Builder().prdid("10001").build());

        NullPointerException e = assertThrows(NullPointerException.class, SeaHorseSdk::getPrdId);
        assertEquals("Please call SeaHorseSdk.initSdk first", e.getMessage());
    }
}
