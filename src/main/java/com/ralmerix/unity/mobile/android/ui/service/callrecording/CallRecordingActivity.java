/*
 * Shows and edits the user's call recording settings. onCreate builds the presenter, then fills
 * the toolbar and the form from the model the presenter returns for "Call Recording". The
 * recording mode and the pause/resume notification are kept as display text in two TextViews,
 * chosen in single-choice dialogs, and turned into API values only when saving. The done menu item
 * passes the form to the presenter's validateCallRecording. showLoadingIndicator,
 * hideLoadingIndicator and setResult are this view's callbacks from CallRecordingContract;
 * setResult closes the screen with CALLRECORDING_RESULTCODE. Most methods catch and log their own
 * exceptions, so a failure is logged and the screen stays open instead of crashing.
 */
package com.ralmerix.unity.mobile.android.ui.service.callrecording;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.getcallrecording.GetCallRecordingModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.Objects;

public class CallRecordingActivity extends BaseActivity implements CallRecordingContract.View {

    /**
     * Result code the activity finishes with after a successful save; the screen that started it
     * can check for it in onActivityResult.
     */
    private static final int CALLRECORDING_RESULTCODE = 204;

    // Display values in the order of CallRecordingPresenter.getCallRecordingOptionSelectedIndex
    private static final String[] RECORDING_OPTIONS = {"Always", "Always with pause/resume", "Never",
            "On demand", "User initiated start"};
    // Display values in the order of CallRecordingPresenter.getPauseResumeNotificationSelectedIndex
    private static final String[] PAUSE_RESUME_NOTIFICATIONS = {"Announcement", "Beep only", "None"};
    // BroadWorks' default interval of the recording warning tone, sent when none was ever set
    private static final String DEFAULT_WARNING_TONE_SECONDS = "15";

    private String TAG = "CallRecordingActivity";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.toolbarSubTitle)
    TextView toolbarSubTitle;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.recordingOptionLayout)
    LinearLayout recordingOptionLayout;
    @BindView(R.id.recordingOptionTv)
    TextView recordingOptionTv;
    @BindView(R.id.pauseResumeNotificationLayout)
    LinearLayout pauseResumeNotificationLayout;
    @BindView(R.id.pauseResumeNotificationTv)
    TextView pauseResumeNotificationTv;
    @BindView(R.id.playAnnouncementCb)
    CheckBox playAnnouncementCb;
    @BindView(R.id.recordVoiceMessagingCb)
    CheckBox recordVoiceMessagingCb;
    @BindView(R.id.repeatToneCb)
    CheckBox repeatToneCb;
    @BindView(R.id.repeatToneEt)
    EditText repeatToneEt;

    /**
     * Created in onCreate; getPresenter returns null until then.
     */
    private CallRecordingPresenter presenter;
    /**
     * Empty means no interval was stored; saveCallRecording then falls back to
     * DEFAULT_WARNING_TONE_SECONDS.
     */
    private String storedWarningToneSeconds = "";

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must run after setContentView and before the calls below, or every
        // @BindView field is still null.
        setContentView(R.layout.activity_callrecording);
        ButterKnife.bind(this);
        try {
            // If this constructor throws, the catch below only logs it: the toolbar and form stay
            // unfilled and presenter stays null.
            presenter = new CallRecordingPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(this)
                    , PreferenceManager.getInstance()), this);
            setToolBar();
            setCallRecordingValuesToUI();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    private void setToolBar() {
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The title goes into the custom toolbarTitle view, so the action bar's own title
                // is turned off to avoid showing it twice.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbarTitle.setText(R.string.Settings_Services_CallRecording);
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toolbarSubTitle.setVisibility(View.GONE);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorWindowBg)));
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setToolBar: " + e);
        }
    }

    /**
     * Fill the UI with the call recording settings stored by the Services screen
     */
    private void setCallRecordingValuesToUI() {
        try {
            // These defaults are shown when nothing is stored or a stored value is not recognised.
            String recordingOption = "Never";
            String pauseResumeNotification = "None";
            boolean playAnnouncement = false;
            boolean recordVoiceMessaging = false;
            boolean repeatTone = false;

            GetCallRecordingModel callRecordingModel = presenter.retrieveServiceModel("Call Recording");
            if (callRecordingModel != null) {
                AppLogger.d(TAG, "Stored call recording settings: " + callRecordingModel.toString());
                if (callRecordingModel.getRecordingMode() != null) {
                    String option = presenter.setRecordingOption(callRecordingModel.getRecordingMode());
                    // An empty string from the presenter means the stored mode has no display
                    // text, so "Never" stays.
                    if (!option.isEmpty()) {
                        recordingOption = option;
                    }
                }
                if (callRecordingModel.getPauseResumeNotifyMethod() != null) {
                    String notification = presenter.getPauseResumeNotification(callRecordingModel.getPauseResumeNotifyMethod());
                    // "Unknown" from the presenter means an unmapped method; the "None" default is
                    // kept.
                    if (!notification.equals("Unknown")) {
                        pauseResumeNotification = notification;
                    }
                }
                // Boolean.parseBoolean is true only for "true" in any letter case; null or any
                // other text leaves the box unchecked.
                playAnnouncement = Boolean.parseBoolean(callRecordingModel.getPlayCallRecordingStartStopAnnouncement());
                recordVoiceMessaging = Boolean.parseBoolean(callRecordingModel.getRecordVoiceMessaging());
                repeatTone = Boolean.parseBoolean(callRecordingModel.getPlayCallRecordingWarningTone());
                if (callRecordingModel.getPlayCallRecordingWarningToneSeconds() != null) {
                    storedWarningToneSeconds = callRecordingModel.getPlayCallRecordingWarningToneSeconds();
                }
            }

            recordingOptionTv.setText(recordingOption);
            pauseResumeNotificationTv.setText(pauseResumeNotification);
            playAnnouncementCb.setChecked(playAnnouncement);
            recordVoiceMessagingCb.setChecked(recordVoiceMessaging);
            // The checked state is still set above, so a hidden box keeps the stored value and is
            // sent again on save.
            recordVoiceMessagingCb.setVisibility(presenter.isVoiceMailServiceAssigned() ? View.VISIBLE : View.GONE);
            repeatToneCb.setChecked(repeatTone);
            repeatToneEt.setText(storedWarningToneSeconds);
            // The interval field can be edited only while the repeat tone box is checked;
            // onViewClicked keeps the two in step later.
            repeatToneEt.setEnabled(repeatTone);
            // Runs last so the layout matches the mode just shown; for example, a stored mode that
            // maps to "On demand" shows the notification row, while the "Never" default hides it.
            updatePauseResumeVisibility(recordingOption);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCallRecordingValuesToUI: " + e);
        }
    }

    /**
     * The pause/resume notification only applies to the modes in which a recording can be paused
     */
    private void updatePauseResumeVisibility(String recordingOption) {
        // Compares the exact display strings from RECORDING_OPTIONS, so renaming an entry there
        // also needs a change here; "Always" and "Never" hide the row.
        boolean canPause = recordingOption.equals("Always with pause/resume")
                || recordingOption.equals("On demand")
                || recordingOption.equals("User initiated start");
        pauseResumeNotificationLayout.setVisibility(canPause ? View.VISIBLE : View.GONE);
    }

    private void showRecordingOptionDialog() {
        try {
            // The dialog opens with the item matching the text currently shown, not the stored
            // value, so an earlier unsaved choice stays selected.
            int selectedIndex = presenter.getCallRecordingOptionSelectedIndex(recordingOptionTv.getText().toString());
            new MaterialDialog.Builder(this)
                    .title(R.string.Settings_Services_Recording_RecordOption)
                    .items((CharSequence[]) RECORDING_OPTIONS)
                    .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // An index outside the array, negative included, leaves the shown
                            // option unchanged.
                            if (which >= 0 && which < RECORDING_OPTIONS.length) {
                                recordingOptionTv.setText(RECORDING_OPTIONS[which]);
                                updatePauseResumeVisibility(RECORDING_OPTIONS[which]);
                            }
                            // Returning true accepts the selection in the dialog.
                            return true;
                        }
                    })
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showRecordingOptionDialog: " + e);
        }
    }

    private void showPauseResumeNotificationDialog() {
        try {
            // Same lookup as for the recording option, using the notification text currently
            // shown.
            int selectedIndex = presenter.getPauseResumeNotificationSelectedIndex(pauseResumeNotificationTv.getText().toString());
            new MaterialDialog.Builder(this)
                    .title(R.string.Settings_Services_CallRecording_NotificationType)
                    .items((CharSequence[]) PAUSE_RESUME_NOTIFICATIONS)
                    .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // Out-of-range indexes are ignored, as in the recording option dialog.
                            if (which >= 0 && which < PAUSE_RESUME_NOTIFICATIONS.length) {
                                pauseResumeNotificationTv.setText(PAUSE_RESUME_NOTIFICATIONS[which]);
                            }
                            return true;
                        }
                    })
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showPauseResumeNotificationDialog: " + e);
        }
    }

    /**
     * Read the chosen settings from the UI and let the presenter validate and save them
     */
    private void saveCallRecording() {
        try {
            // The display texts are turned into API values only here, so the TextViews must hold
            // entries of the two arrays.
            String recordingMode = presenter.getCallRecordingOptionForAPI(recordingOptionTv.getText().toString());
            String pauseResumeNotifyMethod = presenter.getPauseResumeNotificationSelectedForAPI(pauseResumeNotificationTv.getText().toString());
            boolean playAnnouncement = playAnnouncementCb.isChecked();
            boolean recordVoiceMessaging = recordVoiceMessagingCb.isChecked();
            boolean repeatTone = repeatToneCb.isChecked();
            String interval = repeatToneEt.getText().toString().trim();
            // With the tone off and the field empty, a value is still sent: the stored interval if
            // there is one, else "15". For example, unchecked, empty field and stored "30" sends
            // "30". With the tone on and the field empty, "" is passed on for the presenter to
            // check.
            if (!repeatTone && interval.isEmpty()) {
                interval = storedWarningToneSeconds.isEmpty() ? DEFAULT_WARNING_TONE_SECONDS : storedWarningToneSeconds;
            }
            AppLogger.d(TAG, "recordingMode: " + recordingMode + " pauseResumeNotifyMethod: " + pauseResumeNotifyMethod
                    + " playAnnouncement: " + playAnnouncement + " recordVoiceMessaging: " + recordVoiceMessaging
                    + " repeatTone: " + repeatTone + " interval: " + interval);
            // Nothing closes here; the screen is closed by the setResult callback.
            presenter.validateCallRecording(recordingMode, playAnnouncement, recordVoiceMessaging,
                    pauseResumeNotifyMethod, repeatTone, interval);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveCallRecording: " + e);
        }
    }

    @OnClick({R.id.recordingOptionLayout, R.id.pauseResumeNotificationLayout, R.id.repeatToneCb})
    public void onViewClicked(View view) {
        try {
            int id = view.getId();
            if (id == R.id.recordingOptionLayout) {
                showRecordingOptionDialog();
            } else if (id == R.id.pauseResumeNotificationLayout) {
                showPauseResumeNotificationDialog();
            } else if (id == R.id.repeatToneCb) {
                // By the time the click listener runs, the checkbox has already toggled, so
                // isChecked is the new state.
                repeatToneEt.setEnabled(repeatToneCb.isChecked());
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_done, menu);
            // Assumes menu_done inflates at least one item; the first item is the one whose title
            // gets coloured.
            MenuItem item = menu.getItem(0);
            SpannableString spannableString = new SpannableString(item.getTitle().toString());
            // The span covers the whole title, from 0 to its length.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, spannableString.length(), 0);
            item.setTitle(spannableString);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateOptionsMenu: " + e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_done) {
                // The keyboard is hidden first so it does not stay open over the progress bar or
                // the previous screen.
                hideKeyboard(this);
                saveCallRecording();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onOptionsItemSelected: " + e);
        }
        // Returns true for every item, including ones not handled above, so they are reported as
        // consumed.
        return true;
    }

    /**
     * Finish current activity after the call recording settings were saved
     */
    @Override
    public void setResult() {
        try {
            // Sets the result code before finish so it is delivered with the closing activity.
            setResult(CALLRECORDING_RESULTCODE);
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setResult: " + e);
        }
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // The null check covers a call made before ButterKnife.bind has set the field.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showLoadingIndicator: " + e);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideLoadingIndicator: " + e);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // Slides this screen in from the right; onBackPressed uses the opposite animations
            // when leaving.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onStart: " + e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            super.onBackPressed();
            // finish here goes through the override below, so leaving also removes the task.
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBackPressed: " + e);
        }
    }

    @Override
    public void finish() {
        try {
            // Ends the activity and also removes its task from the recent tasks list.
            super.finishAndRemoveTask();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in finish: " + e);
        }
    }
}
