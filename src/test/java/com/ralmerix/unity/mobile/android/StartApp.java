package com.ralmerix.unity.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmerix.unity.mobile.android.ui.splash.SplashActivity;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app as a device would, under Robolectric with the stand-in servers (README: "Start the app"):
 * the real UnityApplication from the manifest, SplashActivity launched, the phone permissions granted, then
 * the user signs in on the Login screen. What the screen shows is printed after each step. Not a test: it asserts
 * nothing and is not run by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void start() {
        standIns.addUser("alice@stub.example", "s3cret-Pass").put("user/alice@stub.example/profile",
                "<Profile xmlns=\"http://schema.broadsoft.com/xsi\"><details><userId>alice@stub.example</userId>"
                        + "<firstName>Alice</firstName><lastName>Archer</lastName><groupId>Stub Group</groupId>"
                        + "<serviceProvider isEnterprise=\"false\">Stub Provider</serviceProvider>"
                        + "<number>5551000</number></details></Profile>");
        // Gives the data directory 1,048,576 blocks in total and 262,144 free and available
        // blocks, so StatFs queries on it during startup get these counts.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        // Granting these on the application's shadow makes permission checks pass at once, so no
        // permission request stops the flow at the splash screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);

        // setup() takes the activity through create, start, resume and visible, as a launch from
        // the home screen would.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("App started", splash);
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below can still take it after the wait.
        StandIns.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A null intent means the splash started no activity within the wait; the state at that
        // point is printed and the run ends there.
        if (next == null) {
            print("Splash did not move on", splash);
            return;
        }
        // The next activity is built with the splash's own intent, so it receives whatever extras
        // the splash put there.
        Activity login = Robolectric.buildActivity(loadActivity(next), next).setup().get();
        print("Splash opened the next screen", login);

        type(login, R.id.serverAddressEt, "bw.stub.example");
        type(login, R.id.loginIdEt, "alice@stub.example");
        type(login, R.id.passwordEt, "s3cret-Pass");
        print("Typed the server, login id and password", login);
        login.findViewById(R.id.signInBtn).performClick();
        // Waits for any alert dialog, whether it reports success or failure, because the print
        // after this shows whichever one appears.
        StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30);
        print("Pressed Sign in", login);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(Intent intent) {
        try {
            // The cast assumes the splash started an explicit intent naming an Activity subclass;
            // with an implicit intent, getComponent() would return null.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded stops the run with an unchecked exception instead of
            // going on without a screen.
            throw new IllegalStateException(e);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Output is a "== step ==" heading, the activity's simple class name, one indented line for
     * each visible text, and a Dialog line when one is showing.
     */
    private static void print(String step, Activity activity) {
        StringBuilder out = new StringBuilder("\n== ").append(step).append(" ==\nScreen: ")
                .append(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so only one that is still showing is
        // printed.
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog: ").append(shadowOf(dialog).getTitle()).append(" / ").append(shadowOf(dialog).getMessage()).append('\n');
        }
        System.out.print(out);
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is not visible, so the whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so blank inputs still show what they are for;
            // a field with neither text nor hint prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(shown).append('\n');
            }
        }
        // Recursion is depth-first, in child order, so lines come out in the order the layout
        // declares its views.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
