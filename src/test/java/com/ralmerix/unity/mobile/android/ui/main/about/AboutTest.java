/*
 * Checks the About page and its Send logs menu action. openAbout starts MainActivity and taps
 * More, then About, waiting for each view to exist. logFile writes log files where AppLogger keeps
 * them and sets their modification times. The send test then builds SendLogService by hand from
 * the intent the menu queued and waits for the success text. It then checks every upload the
 * portal received for user guid, file type and header lines, and that the older file's text
 * arrives before the newer one's.
 */
package com.ralmerix.unity.mobile.android.ui.main.about;

import static com.ralmerix.unity.mobile.android.Screens.shows;
import static com.ralmerix.unity.mobile.android.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.stubs.ProvisioningPortalStandIn;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/** About and its Send logs: SendLogService uploads AppLogger's files to the portal's FileUpload. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void aboutShowsTheVersionAndTheLicenceType() {
        LoggedIn.as(standIns);
        MainActivity main = openAbout();

        // Each label is the localized title, a colon, a space and the value.
        assertEquals(main.getString(R.string.About_Version) + ": 1.0", text(main, R.id.versionTv));
        assertEquals(main.getString(R.string.About_License) + ": Standard", text(main, R.id.licenseTv));
    }

    @Test
    public void sendLogsUploadsEachLogFileOldestFirst() throws IOException {
        LoggedIn.as(standIns);
        // Expected back as the text "4242" in every upload.
        PreferenceManager.getInstance().setUserGuid(4242L);
        long now = System.currentTimeMillis();
        // Written 120 s and 60 s before now, so this file is the older of the two.
        File older = logFile(now - 120_000, "first log file line");
        logFile(now - 60_000, "second log file line");
        MainActivity main = openAbout();

        // Counted after MainActivity has started, so any log files written meanwhile are also
        // expected to be uploaded.
        int files = older.getParentFile().listFiles().length;
        // Cleared so that getNextStartedService returns the service the menu item starts, not one
        // MainActivity started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the ones MainActivity starts
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_send_logs));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendLogService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the start, so the service is built from the captured intent and
        // given one startCommand, with flags 0 and start id 1.
        ServiceController<SendLogService> service = Robolectric.buildService(SendLogService.class, start).create().startCommand(0, 1);

        assertTrue(StandIns.waitUntil(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.success)), 30));
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(SendLogService.isSending);
        List<ProvisioningPortalStandIn.Upload> uploads = standIns.portal.uploads();
        assertEquals(files, uploads.size());
        // Indexes of the uploads holding each file's line, -1 until seen. For example, first at 0
        // and second at 1 passes, while a missing file or a reversed order fails.
        int first = -1;
        int second = -1;
        for (int i = 0; i < uploads.size(); i++) {
            ProvisioningPortalStandIn.Upload upload = uploads.get(i);
            assertEquals("4242", upload.userGuid);
            assertEquals("mobile", upload.fileType);
            assertTrue(upload.text, upload.text.contains("SendLogService: BRAND NAME: ") && upload.text.contains("APP VERSION: 1.0"));
            first = upload.text.contains("first log file line") ? i : first;
            second = upload.text.contains("second log file line") ? i : second;
        }
        assertTrue(first >= 0 && second > first);
    }

    /** A log file as AppLogger writes them (filesDir/UnityFiles/Logs/UnityAllLog&lt;time&gt;.log), last written at time. */
    private static File logFile(long time, String line) throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "UnityFiles/Logs");
        folder.mkdirs();
        // The same stamp goes into the file name and at the start of the line.
        String stamp = AppConstants.sdfNormalDateTime.format(new Date(time));
        File file = new File(folder, "UnityAllLog" + stamp + ".log");
        Files.write(file.toPath(), (stamp + ": AboutTest: " + line + "\n").getBytes(StandardCharsets.UTF_8));
        // setLastModified returns false on failure, so its result is asserted; the modification
        // time is what places the file in the order.
        assertTrue(file.setLastModified(time));
        return file;
    }

    private static MainActivity openAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each tap is followed by a wait for the next view, since the page is not there right
        // after the click.
        main.findViewById(R.id.moreLayout).performClick();
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.aboutLayout) != null, 5));
        main.findViewById(R.id.aboutLayout).performClick();
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.versionTv) != null, 5));
        return main;
    }
}
