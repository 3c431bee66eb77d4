package com.ralmerix.unity.mobile.android.ui.main.voicemail;

import static com.ralmerix.unity.mobile.android.Screens.swipeAndPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.CrmLoggedIn;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/**
 * The Voicemail tab with a Salesforce login: an unknown caller looked up in Salesforce
 * and the message added as a Task from the swipe sheet, against the XSI and Salesforce stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class VoiceMailCrmTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Set by the test and read by firstName and swipeMore.
     */
    private MainActivity main;

    @Before
    public void loggedInToSalesforceWithAMessageFromAnUnknownCaller() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Voice Messaging User");
        user.put("user/" + LoggedIn.USER + "/services/voicemessaging", "<VoiceMessaging xmlns=\"http://schema.broadsoft.com/xsi\">"
                + "<active>true</active><processing>Unified Voice and Email Messaging</processing></VoiceMessaging>");
        // Voicemail is turned on so the fourth tab slot shows the Voicemail tab.
        PreferenceManager.getInstance().setIsVoiceMailEnabled(true);
        CrmLoggedIn.as(standIns, true, true, true);
        // A message from "Unavailable" at 7185557007, ten minutes old (600 000 ms), 20 s long.
        user.addVoiceMessage("Unavailable", "tel:7185557007", null, System.currentTimeMillis() - 600_000L, 20_000);
    }

    @After
    public void settle() {
        // Runs whatever is still queued on the main looper after each test ends.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anUnknownCallerIsNamedFromSalesforceAndTheMessageAddedAsATaskForTheLead() {
        // The lead's phone "(718) 555-7007" has the same digits as the caller "7185557007". The
        // returned id is what the message and task must carry.
        String lee = standIns.salesforce.addLead("Lee", "Lane", "(718) 555-7007", null, "lee@lead.example");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.voiceMailLayout).performClick();
        // The row shows "Lee Lane" instead of "Unavailable" once the Salesforce lookup matches;
        // the wait allows up to 20 s.
        assertTrue(StandIns.waitUntil(() -> "Lee Lane".equals(firstName()), 20));
        VoiceMail message = DbManager.getInstance(RuntimeEnvironment.getApplication()).getAllVoiceMailsFromDb().get(0);
        assertEquals(lee, message.getCrmId());
        // The stored message keeps the lead's id, and its CRM flag is the string "1".
        assertEquals("1", message.getIsCrm());

        swipeMore();
        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.addCrmEntryTv) != null, 5));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // For a caller found in Salesforce, the sheet hides "add to personal" and shows the CRM
        // entry instead.
        assertEquals(View.GONE, sheet.findViewById(R.id.addToPersonalTv).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.showCrmTv).getVisibility());
        sheet.findViewById(R.id.addCrmEntryTv).performClick();
        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.descriptionEt)).setText("Voicemail from Lee Lane: call back");
        dialog.getActionButton(DialogAction.POSITIVE).performClick(); // the status switch left off: still to do

        assertTrue(StandIns.waitUntil(() -> standIns.salesforce.tasks().size() == 1, 10));
        Map<String, String> task = standIns.salesforce.tasks().get(0);
        assertEquals("Call", task.get("Subject"));
        assertEquals(lee, task.get("WhoId"));
        // The Task points only at the lead through WhoId and has no WhatId.
        assertFalse(task.containsKey("WhatId"));
        assertEquals("Voicemail from Lee Lane: call back", task.get("Description"));
        // Status is "In Progress" because the dialog's status switch was left off.
        assertEquals("In Progress", task.get("Status"));
    }

    private String firstName() {
        RecyclerView list = main.findViewById(R.id.voiceRv);
        // Scans the laid-out children and returns the text of the first one that has nameTv. It
        // returns null while the list is missing or empty, which keeps the caller's wait polling.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nameTv);
            if (name != null) {
                return name.getText().toString();
            }
        }
        return null;
    }

    /** Swipes the message's row to the left and presses "More" (the second button from the right). */
    private void swipeMore() {
        RecyclerView list = main.findViewById(R.id.voiceRv);
        View row = null;
        // The loop has no upper bound, so a laid-out child with nameTv must exist before this is
        // called.
        for (int i = 0; row == null; i++) {
            if (list.getChildAt(i).findViewById(R.id.nameTv) != null) {
                row = list.getChildAt(i);
            }
        }
        // Button index 1 is More, counted from the right.
        swipeAndPress(list, row, 1);
    }
}
