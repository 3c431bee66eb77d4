package com.ralmerix.unity.mobile.android.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.login.LoginActivity;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The launcher screen routes a phone with no stored login to the Login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void startWithNoStoredLoginShowsLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UnityApplication);
        PreferenceManager.getInstance().clearPref(); // the app's singletons outlive a Robolectric test: start clean
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18); // 1 GB free

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Splash routes from its own thread: it starts the next screen, then finishes
        assertTrue(StandIns.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing(), 20));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
