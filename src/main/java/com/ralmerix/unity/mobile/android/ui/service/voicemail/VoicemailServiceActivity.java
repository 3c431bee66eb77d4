/*
 * Shows and edits one user's voicemail settings. In onCreate the views are bound, a presenter is
 * built over the shared data repository, and the toolbar is set up. loadValuesToUI then reads the
 * "Voicemail" model through the presenter and copies it into the switches, radio buttons and text
 * fields. Click handlers only enable or disable dependent views. The Done menu item gathers every
 * control's state and hands it to presenter.validateVoicemail. The presenter calls back through
 * the contract methods to show progress, check an email, or set the result and close. Each method
 * catches and logs its own exceptions, so a failure leaves the screen partly filled rather than
 * crashing it.
 */
package com.ralmerix.unity.mobile.android.ui.service.voicemail;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.voicemail.VoiceMailModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.Objects;

/**
 * Implements the contract view, so the presenter can drive the progress bar, ask for email
 * validation and end the screen.
 */
public class VoicemailServiceActivity extends BaseActivity implements VoicemailServiceContract.View {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.enabledCb)
    Switch enabledCb;
    @BindView(R.id.sendAllCallsCb)
    Switch sendAllCallsCb;
    @BindView(R.id.sendBusyCallsCb)
    Switch sendBusyCallsCb;
    @BindView(R.id.unavailableCallsCb)
    Switch unavailableCallsCb;
    @BindView(R.id.unifiedMessagingRb)
    RadioButton unifiedMessagingRb;
    @BindView(R.id.messageWaitingIndicatorSwitch)
    Switch messageWaitingIndicatorSwitch;
    @BindView(R.id.forwardVoicemailViaEmailRb)
    RadioButton forwardVoicemailViaEmailRb;
    @BindView(R.id.forwardVoicemailViaEmailEt)
    EditText forwardVoicemailViaEmailEt;
    @BindView(R.id.emailNotificationCb)
    Switch emailNotificationCb;
    @BindView(R.id.emailNotificationEt)
    EditText emailNotificationEt;
    @BindView(R.id.emailCopyOfVoicemailCb)
    Switch emailCopyOfVoicemailCb;
    @BindView(R.id.emailCopyOfVoicemailEt)
    EditText emailCopyOfVoicemailEt;
    @BindView(R.id.transferVoicemailCb)
    Switch transferVoicemailCb;
    @BindView(R.id.transferVoicemailEt)
    EditText transferVoicemailEt;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.showVoicemailTabSwitch)
    Switch showVoicemailTabSwitch;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.toolbarSubTitle)
    TextView toolbarSubTitle;

    /**
     * Created in onCreate and also returned by getPresenter. It is null if construction throws, in
     * which case loading and saving fail inside their own try blocks.
     */
    private VoicemailServicePresenter presenter;
    /**
     * The processing value compared, by exact equals, against the model's processing field in
     * validateElements, and sent back on save when the unified radio is checked.
     */
    private String unifiedVoicemailMessaging = "Unified Voice and Email Messaging";
    /**
     * Sent as the processing mode on save when the unified radio is not checked.
     */
    private String deliverToEmailAddressOnly = "Deliver To Email Address Only";
    private String TAG = "VoicemailServiceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_voicemail);

        try {
            // Must run before anything touches the bound fields, because they stay null until
            // binding assigns them.
            ButterKnife.bind(this);
            presenter = new VoicemailServicePresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(this), PreferenceManager.getInstance()), this);
            setToolBar();
            // Needs both the presenter and the bound views, so it comes last.
            loadValuesToUI();

        } catch (Exception e){
            AppLogger.d(TAG, "Exception in onCreate: "+ e);
        }
    }

    private void loadValuesToUI() {
        try {
            // Returns null when there is no stored model; the cast throws if the stored object is
            // another type, and the catch then leaves every control at its layout default.
            VoiceMailModel voicemailModel = (VoiceMailModel) presenter.retrieveServiceModel("Voicemail");
            if (voicemailModel != null) {
                // Boolean.parseBoolean is true only for "true" in any letter case, so null or any
                // other text leaves the master switch off.
                enabledCb.setChecked(Boolean.parseBoolean(voicemailModel.getActive()));
                // Blanket-enables or disables every control from the master switch before
                // validateElements narrows it. The order matters: reversed, the blanket enable
                // would undo the per-field disables. Example: active "true" with processing
                // "Deliver To Email Address Only" first enables everything, then the
                // message-waiting and tab switches are disabled again.
                enabledCbClick();
                validateElements();
                showVoicemailTabSwitch.setChecked(presenter.getShowVoicemailTab());
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in loadValuesToUI: " + e);
        }
    }

    /**
     * Fills the controls from the model again and applies the per-option enable rules. It only
     * ever disables controls or re-enables the tab switch, so the master-switch state set earlier
     * stays the upper bound.
     */
    private void validateElements() {
        try {
            VoiceMailModel voicemailModel = (VoiceMailModel) presenter.retrieveServiceModel("Voicemail");

            if (voicemailModel != null) {
                sendAllCallsCb.setChecked(Boolean.parseBoolean(voicemailModel.getAlwaysRedirectToVoiceMail()));

                sendBusyCallsCb.setChecked(Boolean.parseBoolean(voicemailModel.getBusyRedirectToVoiceMail()));

                unavailableCallsCb.setChecked(Boolean.parseBoolean(voicemailModel.getNoAnswerRedirectToVoiceMail()));

                // A null processing value throws here, and the catch skips every field below,
                // including the email and transfer fields.
                if (voicemailModel.getProcessing().equals(unifiedVoicemailMessaging)) {
                    unifiedMessagingRb.setChecked(true);
                    // The unified branch re-enables the tab switch only under the master switch.
                    // In the other branch, disabling is always safe whatever the master state.
                    if (enabledCb.isChecked()) showVoicemailTabSwitch.setEnabled(true);
                    forwardVoicemailViaEmailEt.setEnabled(false);
                } else {
                    forwardVoicemailViaEmailRb.setChecked(true);
                    messageWaitingIndicatorSwitch.setEnabled(false);
                    showVoicemailTabSwitch.setEnabled(false);
                }
                messageWaitingIndicatorSwitch.setChecked(Boolean.parseBoolean(voicemailModel.getUsePhoneMessageWaitingIndicator()));
                forwardVoicemailViaEmailEt.setText(voicemailModel.getVoiceMessageDeliveryEmailAddress());

                emailNotificationCb.setChecked(Boolean.parseBoolean(voicemailModel.getSendVoiceMessageNotifyEmail()));
                // Only disables. When the switch is on, the field keeps whatever enabledCbClick
                // gave it, which is disabled if voicemail is off.
                if (!emailNotificationCb.isChecked()) {
                    emailNotificationEt.setEnabled(false);
                }
                // The address is filled even when its field is disabled, so it is kept and sent
                // back on save.
                emailNotificationEt.setText(voicemailModel.getVoiceMessageNotifyEmailAddress());

                emailCopyOfVoicemailCb.setChecked(Boolean.parseBoolean(voicemailModel.getSendCarbonCopyVoiceMessage()));
                if (!emailCopyOfVoicemailCb.isChecked()) {
                    emailCopyOfVoicemailEt.setEnabled(false);
                }
                emailCopyOfVoicemailEt.setText(voicemailModel.getVoiceMessageCarbonCopyEmailAddress());

                transferVoicemailCb.setChecked(Boolean.parseBoolean(voicemailModel.getTransferOnZeroToPhoneNumber()));
                if (!transferVoicemailCb.isChecked()) {
                    transferVoicemailEt.setEnabled(false);
                }
                transferVoicemailEt.setText(voicemailModel.getTransferPhoneNumber());
            }
        } catch (Exception e){
            AppLogger.d(TAG, "Exception in validateElements: "+ e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        try {
            getMenuInflater().inflate(R.menu.menu_done, menu);

            // Assumes menu_done inflates at least one item. The first item's title is recoloured
            // by wrapping it in a span that covers the whole string.
            MenuItem menuItem = menu.getItem(0);
            SpannableString spanString = new SpannableString(menu.getItem(0).getTitle().toString());
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, spanString.length(), 0);
            menuItem.setTitle(spanString);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in validateElements: "+ e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * All seven ids route here. showVoicemailTabSwitch matches no case, so clicking it only flips
     * its checked state, which is read on save.
     */
    @OnClick({R.id.emailCopyOfVoicemailCb, R.id.emailNotificationCb, R.id.enabledCb, R.id.forwardVoicemailViaEmailRb, R.id.transferVoicemailCb, R.id.unifiedMessagingRb, R.id.showVoicemailTabSwitch})
    public void onViewClicked(View view) {
        try {
            switch (view.getId()) {
                case R.id.forwardVoicemailViaEmailRb:
                    forwardVoicemailViaEmailRbClick();
                    break;
                case R.id.unifiedMessagingRb:
                    unifiedMessagingRbClick();
                    break;
                case R.id.enabledCb:
                    enabledCbClick();
                    // Turning voicemail on enables everything, so the dependent rules are applied
                    // again. One unifiedMessagingRbClick call covers both radio choices, because
                    // its else branch sets the same states as forwardVoicemailViaEmailRbClick's
                    // checked branch. Turning it off needs no more work, since everything is
                    // already disabled.
                    if (enabledCb.isChecked()) {
                        unifiedMessagingRbClick();
                        emailNotificationCbClick();
                        emailCopyOfVoicemailCbClick();
                        transferVoicemailCbClick();
                    }
                    break;
                case R.id.emailNotificationCb:
                    emailNotificationCbClick();
                    break;
                case R.id.emailCopyOfVoicemailCb:
                    emailCopyOfVoicemailCbClick();
                    break;
                case R.id.transferVoicemailCb:
                    transferVoicemailCbClick();
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: "+ e);
        }
    }

    private void setShowVoiceMailTab(boolean status) {
        try {
            presenter.setShowVoiceMailTab(status);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: "+ e);
        }
    }

    /**
     * Master gate: sets the enabled state of every other input to match enabledCb, without
     * changing any checked state or text.
     */
    private void enabledCbClick() {
        try {
            if (enabledCb.isChecked()) {
                sendAllCallsCb.setEnabled(true);
                sendBusyCallsCb.setEnabled(true);
                unavailableCallsCb.setEnabled(true);

                unifiedMessagingRb.setEnabled(true);
                messageWaitingIndicatorSwitch.setEnabled(true);
                forwardVoicemailViaEmailRb.setEnabled(true);
                forwardVoicemailViaEmailEt.setEnabled(true);
                emailNotificationCb.setEnabled(true);
                emailNotificationEt.setEnabled(true);
                emailCopyOfVoicemailCb.setEnabled(true);
                emailCopyOfVoicemailEt.setEnabled(true);
                transferVoicemailCb.setEnabled(true);
                transferVoicemailEt.setEnabled(true);
                showVoicemailTabSwitch.setEnabled(true);

            } else {
                sendAllCallsCb.setEnabled(false);
                sendBusyCallsCb.setEnabled(false);
                unavailableCallsCb.setEnabled(false);

                unifiedMessagingRb.setEnabled(false);
                messageWaitingIndicatorSwitch.setEnabled(false);
                forwardVoicemailViaEmailRb.setEnabled(false);
                forwardVoicemailViaEmailEt.setEnabled(false);
                emailNotificationCb.setEnabled(false);
                emailNotificationEt.setEnabled(false);
                emailCopyOfVoicemailCb.setEnabled(false);
                emailCopyOfVoicemailEt.setEnabled(false);
                transferVoicemailCb.setEnabled(false);
                transferVoicemailEt.setEnabled(false);
                showVoicemailTabSwitch.setEnabled(false);

            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in enabledCbClick: "+ e);
        }
    }

    /**
     * Maps the radio pair to one of the two processing strings. It passes the raw EditText
     * contents and all checked states to the presenter, together with the tab switch, in the order
     * the presenter's signature expects.
     */
    private void saveButtonClick() {
        try {
            // The empty initial value is always overwritten by one of the two branches.
            String processingMode = "";
            if (unifiedMessagingRb.isChecked()) {
                processingMode = unifiedVoicemailMessaging;
            } else {
                processingMode = deliverToEmailAddressOnly;
            }
            presenter.validateVoicemail(enabledCb.isChecked(), sendAllCallsCb.isChecked(), sendBusyCallsCb.isChecked(), unavailableCallsCb.isChecked(), processingMode, messageWaitingIndicatorSwitch.isChecked(),
                    forwardVoicemailViaEmailEt.getText(), emailNotificationCb.isChecked(), emailNotificationEt.getText(), emailCopyOfVoicemailCb.isChecked(), emailCopyOfVoicemailEt.getText(), transferVoicemailCb.isChecked(), transferVoicemailEt.getText(), showVoicemailTabSwitch.isChecked());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveButtonClick: "+ e);
        }
    }

    /**
     * Each of the three click helpers below ties one text field's enabled state to its own switch.
     * They are called on direct clicks and again when voicemail is switched on.
     */
    private void transferVoicemailCbClick() {
        try {
            transferVoicemailEt.setEnabled(transferVoicemailCb.isChecked());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in transferVoicemailCbClick: "+ e);
        }
    }

    private void emailCopyOfVoicemailCbClick() {
        try {
            emailCopyOfVoicemailEt.setEnabled(emailCopyOfVoicemailCb.isChecked());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in emailCopyOfVoicemailCbClick: "+ e);
        }
    }

    private void emailNotificationCbClick() {
        try {
            emailNotificationEt.setEnabled(emailNotificationCb.isChecked());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in emailNotificationCbClick: "+ e);
        }
    }

    /**
     * Forwarding by email needs the delivery address, while the message-waiting indicator and
     * voicemail tab apply only to unified messaging. Unchecked, the states are reversed.
     */
    private void forwardVoicemailViaEmailRbClick() {
        try {
            if (forwardVoicemailViaEmailRb.isChecked()) {
                forwardVoicemailViaEmailEt.setEnabled(true);
                messageWaitingIndicatorSwitch.setEnabled(false);
                showVoicemailTabSwitch.setEnabled(false);
            } else {
                forwardVoicemailViaEmailEt.setEnabled(false);
                messageWaitingIndicatorSwitch.setEnabled(true);
                showVoicemailTabSwitch.setEnabled(true);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in forwardVoicemailViaEmailRbClick: "+ e);
        }
    }

    /**
     * The mirror of forwardVoicemailViaEmailRbClick: unified messaging disables the delivery
     * address and enables the indicator and tab switches.
     */
    private void unifiedMessagingRbClick() {
        try {
            if (unifiedMessagingRb.isChecked()) {
                forwardVoicemailViaEmailEt.setEnabled(false);
                messageWaitingIndicatorSwitch.setEnabled(true);
                showVoicemailTabSwitch.setEnabled(true);
            } else {
                forwardVoicemailViaEmailEt.setEnabled(true);
                messageWaitingIndicatorSwitch.setEnabled(false);
                showVoicemailTabSwitch.setEnabled(false);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in unifiedMessagingRbClick: "+ e);
        }
    }

    private void setToolBar() {
        try {
            setSupportActionBar(toolbar);
            toolbarTitle.setText(R.string.TabShowing_Voicemail);
            if (getSupportActionBar() != null) {
                // The platform title is hidden because the custom toolbarTitle view shows the
                // text; the up arrow is routed to onBackPressed in onOptionsItemSelected.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toolbarSubTitle.setVisibility(View.GONE);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorWindowBg)));
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setToolBar: "+ e);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // Slides this screen in from the right; onBackPressed uses the reverse pair so the
            // exit slides back out.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onStart: "+ e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            super.onBackPressed();
            // Goes through the overridden finish below, so the task is removed as well.
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBackPressed: "+ e);
        }
    }

    @Override
    public void finish() {
        // Every path that closes this screen, back, up or a successful save, ends the whole task
        // rather than just this activity.
        super.finishAndRemoveTask();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_done) {
                saveButtonClick();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onOptionsItemSelected: "+ e);
        }
        // Returns true for every item, so the menu event is treated as handled here, including
        // unknown ids.
        return true;
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // The null check covers calls after unbind, which sets every bound field to null.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showLoadingIndicator: "+ e);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideLoadingIndicator: "+ e);
        }
    }

    @Override
    public void setResult() {
        try {
            // Passes result code 206 to the caller before closing.
            setResult(206);
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setResult: "+ e);
        }
    }

    @Override
    public boolean validEmail(String email) {
        // Delegates to the isValidEmail method inherited from BaseActivity.
        return isValidEmail(email);
    }
}
