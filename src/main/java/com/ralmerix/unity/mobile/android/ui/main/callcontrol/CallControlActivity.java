/*
 * Drives a full-screen call control screen that can show over the lock screen, holding a wake lock
 * and a keyguard lock for its lifetime. On creation it builds a presenter over the shared data
 * repository. When the presenter reports a call that is not overridden, the screen shows the call
 * list or a single-call profile with its action buttons; when there is no call, it hides the call
 * control menu and finishes. A receiver for "bwEventsReceived" redraws the screen on each event
 * and finishes once no call is left. Clicks and dialog results go to the presenter, which calls
 * back through the view methods here, and each lifecycle step reports to the presenter whether the
 * screen is active.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.lang.reflect.Method;
import java.util.Calendar;

public class CallControlActivity extends BaseActivity implements CallControlContract.View {

  /**
   * Log tag passed to every AppLogger call in this class.
   */
  private String TAG = "CallControlActivity";

  @BindView(R.id.profileIv)
  ImageView profileIv;
  @BindView(R.id.nameTv)
  TextView nameTv;
  @BindView(R.id.timerCm)
  Chronometer timerCm;
  @BindView(R.id.callStatusIv)
  ImageView callStatusIv;
  @BindView(R.id.releaseBtn)
  TextView releaseBtn;
  @BindView(R.id.topLayout)
  LinearLayout topLayout;
  @BindView(R.id.profileLayout)
  RelativeLayout profileLayout;
  @BindView(R.id.callListRv)
  RecyclerView callListRv;
  @BindView(R.id.frameLayout)
  ConstraintLayout frameLayout;
  /**
   * Not bound by ButterKnife; it is looked up in setCallControlActions, so it stays null until the
   * presenter triggers that call.
   */
  CallControlViewPager callControlVp;

  @BindView(R.id.callControlTl)
  TabLayout callControlTl;

  /**
   * Pages and rows of the view pager, filled by findAllViewsById; crmView must be set before
   * updateViewPager can toggle it.
   */
  private View mainView;
  private View crmView;
  private View mainChild1;
  private View mainChild2;
  private View crmChild1;

  private CallControlPresenter presenter;
  private CallControlAdapter callControlAdapter;
  /**
   * Cached permission flags, copied from the presenter in refreshGui and read by
   * changeCalControlButtons when it picks enabled or disabled icons.
   */
  private boolean isRecordingEnabled = false;
  private boolean isCallTransferAssigned = false;
  private boolean isNWayCallAssigned = false;
  private boolean isThreeWayCallAssigned = false;
  TextView actionBtn;
  TextView dialBtn;
  TextView contactsBtn;
  TextView recordBtn;
  TextView transferBtn;
  TextView conferenceBtn;
  TextView addAsContactBtn;
  TextView showContactBtn;
  TextView addInCallLogBtn;
  /**
   * Index chosen in the record dialog; both the list callback and the OK callback write it.
   */
  private int selectedIndex = 0;
  /**
   * Created in onCreate after the branch on call existence, so it is still null if
   * unRegisterBwEventsReceiver runs in the no-call branch.
   */
  private BroadcastReceiver bwEventNotifier;

  /**
   * Views inside the two dialogs, assigned after each dialog is built and read later by its OK
   * callback.
   */
  private EditText descriptionEt;
  private Switch statusSwitch;
  private EditText nameEt;
  private TextView numberTv;

  /**
   * Every step runs inside one try, so an exception at any point logs and skips the remaining
   * setup, including receiver registration.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      // The keyguard is disabled only when input is currently restricted by it, so a screen that
      // is already unlocked keeps its keyguard untouched.
      KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
      boolean result = keyguardManager.inKeyguardRestrictedInputMode();
      keyguardLock = keyguardManager.newKeyguardLock("OnCallActivityNew");
      if (result) {
        keyguardLock.disableKeyguard();
      }
      PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      // The wake lock is acquired with no timeout and is released only in onDestroy.
      wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
      wl.acquire();
      // setFlags uses the same value as flags and mask, so all four bits are switched on and no
      // other window flag is changed.
      getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
              WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
              WindowManager.LayoutParams.FLAG_FULLSCREEN|
              WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
              WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
              WindowManager.LayoutParams.FLAG_FULLSCREEN|
              WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
      setContentView(R.layout.activity_callcontrol);
      ButterKnife.bind(this);
      // The repository is built from the singleton API, database and preference managers, and the
      // presenter gets this activity as its view.
      DataRepository dataRepository = DataRepository.getInstance(ApiManger.getInstance(),
          DbManager.getInstance(this), PreferenceManager.getInstance());
      presenter = new CallControlPresenter(dataRepository, this);
      // Three outcomes: a live call that is not overridden builds the UI; an overridden call only
      // logs and leaves the list unset; no call hides the menu and finishes.
      if(presenter.isBwCallExists()) {
        AppLogger.d(TAG, "BW call exists: isOverridden: " + presenter.isOverridden());
        presenter.setCallControlViews();
        if (!presenter.isOverridden()) {
          presenter.setCallControlActive(true);
          // Broadcasts to the notification side that the call control menu should be shown, and
          // stores the same visibility in the presenter.
          sendBroadCast("CALL_CONTROL_MENU_BROADCAST", true);
          presenter.setCallControlMenuVisibility(true);
          initUi();
          refreshGui();
        } else {
          AppLogger.d(TAG, "Overridden; " +
              "Call control window exiting");
        }
      } else {
        // With no call the menu is hidden and the activity finishes, but execution continues below
        // and still registers the receiver; onDestroy unregisters it.
        sendBroadCast("CALL_CONTROL_MENU_BROADCAST", false);
        presenter.setCallControlMenuVisibility(false);
        unRegisterBwEventsReceiver();
        finish();
      }
      // Each event rebuilds views and redraws while a call exists; once the presenter reports
      // none, the receiver detaches itself and the screen closes.
      bwEventNotifier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          AppLogger.d(TAG,
              "bwEventsReceived  Broadcast received");
          if(presenter.isBwCallExists()) {
            presenter.setCallControlViews();
            refreshGui();
          } else {
            unRegisterBwEventsReceiver();
            finish();
          }
        }
      };
      // From API 33 the receiver is registered as not exported, so only broadcasts from this app
      // reach it; older versions take no such flag.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(bwEventNotifier, new IntentFilter("bwEventsReceived"), RECEIVER_NOT_EXPORTED);
      } else {
        registerReceiver(bwEventNotifier, new IntentFilter("bwEventsReceived"));
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in onCreate:" + e);
    }
  }

  /**
   * Both locks are taken in onCreate and given back in onDestroy; they are null if onCreate threw
   * before creating them.
   */
  private PowerManager.WakeLock wl;
  private KeyguardManager.KeyguardLock keyguardLock;

  /**
   * unregisterReceiver throws when the receiver is not registered or is null, and this method is
   * called from several lifecycle points that may overlap, so failures are ignored.
   */
  private void unRegisterBwEventsReceiver() {
    try {
      unregisterReceiver(bwEventNotifier);
    } catch (Exception e) {
    }
  }

  /**
   * Unregistering first keeps the receiver from being registered twice when onResume follows
   * onCreate, and re-registers it after onStop dropped it.
   */
  @Override
  protected void onResume() {
    try {
      super.onResume();
      presenter.setCallControlActive(true);
      unRegisterBwEventsReceiver();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(bwEventNotifier, new IntentFilter("bwEventsReceived"), RECEIVER_NOT_EXPORTED);
      } else {
        registerReceiver(bwEventNotifier, new IntentFilter("bwEventsReceived"));
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in onResume: " + e);
    }
  }

  /**
   * Marks the screen inactive before finishAndRemoveTask, which also removes the task from the
   * recent apps list.
   */
  @Override
  public void finish() {
    try {
      presenter.setCallControlActive(false);
      super.finishAndRemoveTask();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in finish: " + e);
    }
  }

  /**
   * Sends a "notification_broadcast" intent whose "type" names the target and whose "show" flag
   * asks for it to be shown or hidden.
   */
  private void sendBroadCast(String type, boolean isShow) {
    try {
      Intent intent = new Intent("notification_broadcast");
      intent.putExtra("type", type);
      intent.putExtra("show", isShow);
      sendBroadcast(intent);
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in sendBroadCast: " + e);
    }
  }

  /**
   * The presenter is told the screen is inactive whenever it leaves the foreground; onResume sets
   * it back to active.
   */
  @Override
  protected void onPause() {
    try {
      super.onPause();
      presenter.setCallControlActive(false);
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in onPause: " + e);
    }
  }

  /**
   * The receiver is dropped while the screen is not visible, so call events are not handled until
   * onResume registers it again.
   */
  @Override
  protected void onStop() {
    try {
      super.onStop();
      presenter.setCallControlActive(false);
      unRegisterBwEventsReceiver();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in onStop: " + e);
    }
  }

  /**
   * Re-enables the keyguard and releases the wake lock taken in onCreate; the isHeld check avoids
   * releasing a lock that is not held.
   */
  @Override
  protected void onDestroy() {
    try {
      super.onDestroy();
      presenter.setCallControlActive(false);
      unRegisterBwEventsReceiver();
      if (keyguardLock != null) {
        keyguardLock.reenableKeyguard();
      }
      if (wl != null && wl.isHeld()) {
        wl.release();
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in onDestroy: " + e);
    }
  }

  /**
   * Sets a vertical list and attaches a fresh adapter; only the live, non-overridden call path
   * reaches here.
   */
  private void initUi() {
    try {
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      callListRv.setLayoutManager(layoutManager);
      setAdapter();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in initUi: " + e);
    }
  }

  @Override
  public void setAdapter() {
    try {
      // The adapter reads call data through the presenter and gets this view for callbacks.
      callControlAdapter = new CallControlAdapter(presenter, this);
      callListRv.setAdapter(callControlAdapter);
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in setAdapter: " + e);
    }
  }

  @Override
  public void notifyAdapter() {
    try {
      // If initUi never ran the adapter is null, and the resulting exception is logged.
      callControlAdapter.notifyDataSetChanged();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in notifyAdapter: " + e);
    }
  }

  /**
   * Exactly one of the call list and the single-call profile is visible after each call.
   */
  @Override
  public void setListVisibility(boolean isList) {
    try {
      AppLogger.d(TAG, "isListVisiblity: " + isList);
      if (isList) {
        callListRv.setVisibility(View.VISIBLE);
        profileLayout.setVisibility(View.GONE);
      } else {
        callListRv.setVisibility(View.GONE);
        profileLayout.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in setListVisibility: " + e);
    }
  }

  @Override
  public void setProfileView(CallData callData) {

    try {
      AppLogger.d(TAG, "Call data in setProfileView: " + callData.toString());

      // A call "On hold" shows the retrieve icon and label; every other status shows hold.
      callStatusIv.setImageResource(callData
          .getStatus()
          .contentEquals("On hold")
          ? R.drawable.ic_retreive
          : R.drawable.hold);
      actionBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
          .getDrawable(this, callData
              .getStatus()
              .contentEquals("On hold") ? R.drawable.ic_retreive
              : R.drawable.hold),
          null, null);
      actionBtn.setText(callData
          .getStatus()
          .contentEquals("On hold") ? getString(R.string.CallButtonShowing_Retrieve)
          : getString(R.string.CallButtonShowing_Hold));
      // When getIsCrm is "1", a second line with the CRM label and the CRM type tag is appended to
      // the name, for example "Name\n(label type)".
      String tag = callData.getIsCrm().equals("1") ?
          "\n(" + getString(R.string.Settings_Cti_Crm_Salesforce) + " " +
              getCrmTypeLanguageTag(callData.getCrmType()) + ")" :
          "";
      nameTv.setText(callData.getRemotePartyName() + tag);
      // Ringing calls have no answer time, so the timer is left alone for them.
      if (!callData.getStatus().contentEquals("Ringing")) {
        try {
          // Answer time is epoch milliseconds; if the call was answered 90000 ms ago the base
          // becomes elapsedRealtime minus 90000 and the chronometer starts at 01:30. A time that
          // fails to parse is logged and the timer is unchanged.
          long elapsedTime = Calendar.getInstance().getTimeInMillis()
              - Long.parseLong(callData.getAnswerTime());
          timerCm.setBase(SystemClock.elapsedRealtime() - elapsedTime);
          timerCm.start();
        } catch (Exception e) {
          AppLogger.d(TAG, "Exception in getAnswerTime: " + e);
        }
      }
      // Runs after the lines above, so its choice of action icon and label overrides theirs for
      // the five statuses it handles.
      changeCalControlButtons(callData);
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in setProfileView: " + e);
    }
  }

  /**
   * Sets the release, action, record, transfer and conference buttons from the call state and the
   * cached permission flags.
   */
  private void changeCalControlButtons(CallData callData) {
    if(callData == null) return;
    try {
      // Answer is offered only for a ringing call whose personality is not "Originator"; any other
      // call gets the end button.
      if (callData.getStatus().contentEquals("Ringing") &&
          !callData.getPersonality().equalsIgnoreCase("Originator")) {
        releaseBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
                .getDrawable(this, R.drawable.call_ctrl_btn_answer),
            null,
            null);
        releaseBtn.setText(R.string.CallButtonShowing_Answer);
      } else {
        releaseBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
                .getDrawable(this, R.drawable.ic_release),
            null,
            null);
        releaseBtn.setText(R.string.CallControl_Buttons_End);
      }
      // Active, Ringing and Active-Conference show Hold; On hold and Hold-Conference show
      // Retrieve; any other status leaves the action button as it was.
      if (callData.getStatus().contentEquals("Active")) {
        actionBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
                .getDrawable(this, R.drawable.hold),
            null, null);
        actionBtn.setText(getString(R.string.CallButtonShowing_Hold));
      } else if (callData.getStatus().contentEquals("Ringing")) {
        actionBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
                .getDrawable(this, R.drawable.hold),
            null, null);
        actionBtn.setText(getString(R.string.CallButtonShowing_Hold));
      } else if (callData.getStatus().contentEquals("On hold")) {
        actionBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
                .getDrawable(this, R.drawable.ic_retreive),
            null, null);
        actionBtn.setText(getString(R.string.CallButtonShowing_Retrieve));
      } else if (callData.getStatus().contentEquals("Hold-Conference")) {
        actionBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
                .getDrawable(this, R.drawable.ic_retreive),
            null, null);
        actionBtn.setText(getString(R.string.CallButtonShowing_Retrieve));
      } else if (callData.getStatus().contentEquals("Active-Conference")) {
        actionBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
                .getDrawable(this, R.drawable.hold),
            null,
            null);
        actionBtn.setText(getString(R.string.CallButtonShowing_Hold));
      }
      // The recording state is turned into a string and mapped to a drawable by the presenter;
      // without recording permission the button is greyed and disabled instead.
      final int drawableRes = presenter
          .getRecordingDrawable(String.valueOf(callData.getRecordingState()));
      if (isRecordingEnabled) {
        recordBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
            .getDrawable(this, drawableRes), null, null);
      } else {
        recordBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
            .getDrawable(this, R.drawable.ic_record_disabled), null, null);
        recordBtn.setEnabled(false);
        recordBtn.setTextColor(Color.GRAY);
      }

      // Only the icon reflects the transfer permission; the button's enabled state is not changed
      // here.
      transferBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
          .getDrawable(this, isCallTransferAssigned ? R.drawable.ic_transfer : R.drawable.ic_transfer_disabled), null, null);   //Transfer
      boolean conferenceAssigned = false;
      // Either N-way or three-way calling is enough to show the enabled conference icon.
      if(isNWayCallAssigned || isThreeWayCallAssigned) {
        conferenceAssigned = true;
      }
      conferenceBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
          .getDrawable(this, conferenceAssigned ? R.drawable.ic_conference : R.drawable.ic_conference_disabled), null, null);  //Conference

    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in changeCalControlButtons: " + e);
    }
  }

  /**
   * Updates only the icon and only when recording is enabled, so a disabled record button keeps
   * its disabled icon.
   */
  @Override
  public void setRecordingIcon(String recordingState) {
    try {
      final int drawableRes = presenter.getRecordingDrawable(recordingState);
      if (isRecordingEnabled) {
        recordBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
            .getDrawable(this, drawableRes), null, null);
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in setRecordingIcon: " + e);
    }
  }

  @Override
  public boolean isNativeCallPresent() {
    return isNativeCall();
  }

  /**
   * The four flags are cached before the presenter rebuilds the list, so button redraws that
   * follow use current values.
   */
  @Override
  public void refreshGui() {
    try {
      isRecordingEnabled = presenter.isRecordingEnabled();
      isCallTransferAssigned = presenter.isCallTransferAssigned();
      isNWayCallAssigned = presenter.isNWayCallAssigned();
      isThreeWayCallAssigned = presenter.isThreeWayCallAssigned();
      AppLogger.d(TAG, "Refreshing UI");
      presenter.isCallList();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in refreshGui: " + e);
    }
  }

  /**
   * Maps the five known status strings to localized text; an unknown status is returned unchanged,
   * and a null status throws, is logged and returns null.
   */
  @Override
  public String getLocalizedStatus(String callStatus) {
    try {
      if (callStatus.contentEquals("Active")) {
        return getString(R.string.List_CurrentCalls_Item_Active);
      } else if (callStatus.contentEquals("On hold")) {
        return getString(R.string.List_CurrentCalls_Item_Held);
      } else if (callStatus.contentEquals("Ringing")) {
        return getString(R.string.Misc_Ringing);
      } else if (callStatus.contentEquals("Active-Conference")) {
        return getString(R.string.CallControl_State_Conference);
      } else if (callStatus.contentEquals("Hold-Conference")) {
        return getString(R.string.CallControl_State_Conference_Hold);
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in getLocalizedStatus: " + e);
    }
    return callStatus;
  }

  /**
   * Not cancelable and not auto-dismissed, so the dialog closes only through its two buttons, each
   * of which dismisses it explicitly.
   */
  @Override
  public void showRecordMenu(String callId, int recordingOption) {

    try {
      new MaterialDialog.Builder(this)
          .backgroundColor(ContextCompat.getColor(this, R.color.colorDialogBg))
          .titleColorRes(R.color.colorBlack)
          .cancelable(false)
          .autoDismiss(false)
          .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
              dialog.dismiss();
            }
          })
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
              // The index is read back from the dialog at OK time; item 0 of the record array
              // stops recording and item 1 pauses it.
              selectedIndex = dialog.getSelectedIndex();
              AppLogger.d(TAG, "selectedIndex: " + selectedIndex);
              dialog.dismiss();
              // Any index other than 0 or 1 sends no request.
              switch (selectedIndex) {
                case 0: {
//              stop recording
                  presenter.callRecordActionRequest("STOP_CALL_RECORDING",
                      callId, recordingOption);
                  break;
                }
                case 1: {
//              pause recording
                  presenter.callRecordActionRequest("PAUSE_CALL_RECORDING",
                      callId, recordingOption);
                  break;
                }
              }
            }
          })
          .negativeText(android.R.string.cancel)
          .positiveText(android.R.string.ok)
          .items(R.array.record_ondemand)
          .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
            // alwaysCallSingleChoiceCallback makes this run on every tap; returning true accepts
            // the selection, with item 0 preselected.
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
              selectedIndex = which;
              return true;
            }
          })
          .alwaysCallSingleChoiceCallback()
          .build()
          .show();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in showRecordMenu: " + e);
    }
  }

  @Override
  protected BasePresenter getPresenter() {
    return presenter;
  }

  /**
   * The status icon and the action button share the same hold or retrieve handler; the three CRM
   * buttons each send their own request to the presenter.
   */
  @OnClick({R.id.releaseBtn, R.id.callStatusIv, R.id.actionBtn,
      R.id.contactsBtn, R.id.dialBtn, R.id.recordBtn, R.id.transferBtn, R.id.conferenceBtn,
      R.id.addContactBtn, R.id.showContactBtn, R.id.addCallLogBtn})
  public void onViewClicked(View view) {

    try {
      switch (view.getId()) {
        case R.id.releaseBtn:
          AppLogger.d(TAG, "Release button clicked");
          presenter.releaseButtonClicked();
          break;
        case R.id.callStatusIv:
        case R.id.actionBtn:
          AppLogger.d(TAG, "Action button clicked");
          presenter.actionButtonClicked();
          break;
        case R.id.contactsBtn:
          AppLogger.d(TAG, "Contact button Clicked");
          // Contacts and dial buttons pass the presenter's active call id to the main screen.
          contactClicked(presenter.getActiveCallId());
          break;
        case R.id.dialBtn:
          AppLogger.d(TAG, "Dial button Clicked");
          dialClicked(presenter.getActiveCallId());
          break;
        case R.id.recordBtn:
          AppLogger.d(TAG, "Record button clicked");
          presenter.recordClicked();
          break;
        case R.id.transferBtn:
          AppLogger.d(TAG, "Transfer Button Clicked");
          presenter.transferClicked();
          break;
        case R.id.conferenceBtn:
          AppLogger.d(TAG, "Conference button clicked");
          presenter.conferenceClicked();
          break;

        // CRM callbacks
        case R.id.addContactBtn:
          AppLogger.d(TAG, "Add to personal directory button clicked");
          presenter.addToPersonalDirectoryClicked();
          break;

        case R.id.showContactBtn:
          AppLogger.d(TAG, "Show CRM contact button clicked");
          presenter.showContactInSalesForceClicked();
          break;

        case R.id.addCallLogBtn:
          AppLogger.d(TAG, "Add CRM call log entry button clicked");
          presenter.addCallLogToCrmClicked();
          break;

      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in onViewClicked: " + e);
    }
  }

  /**
   * The first intent is replaced on the next line; the one sent opens the main screen on the
   * contacts tab with transfer off.
   */
  private void contactClicked(String selected_id) {
    try {
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent = new Intent(CallControlActivity.this, MainActivity.class);

      // NEW_TASK with CLEAR_TASK starts the main screen in a fresh task, clearing any activities
      // already in it.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("from", "callControlWindow");
      intent.putExtra("selectedTab", "contactsTab");
      intent.putExtra("callId", selected_id);
      intent.putExtra("isTransfer", false);


      startActivity(intent);
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in contactClicked: " + e);
    }
  }

  /**
   * Same extras as dialClicked except isTransfer is true, so the dial tab opens for a transfer of
   * the given call.
   */
  @Override
  public void transferRedirection(String call_id) {
    try {
      Intent intent = new Intent(CallControlActivity.this, MainActivity.class);

      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("from", "callControlWindow");
      intent.putExtra("selectedTab", "dialTab");
      intent.putExtra("callId", call_id);
      intent.putExtra("isTransfer", true);

      startActivity(intent);
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in transferRedirection: " + e);
    }
  }

  /**
   * Always sends the release request to the presenter first; the device-level hang-up below runs
   * only when CALL_PHONE is granted and that first step did not throw.
   */
  @Override
  public void releaseNativeCall(String callId) {
    try {
      AppLogger.d(TAG, "Going to release call");
      presenter.releaseCallRequest(callId);

      if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE)
          != PackageManager.PERMISSION_GRANTED) {
        return;
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in releaseNativeCall: " + e);
      return;
    }
    try {
      AppLogger.d(TAG, "Permission granted");
      AppLogger.d(TAG, "Releasing call in native way");

      // Calls TelephonyManager's private getITelephony through reflection, then endCall on the
      // returned object; setAccessible lifts access checks, and any failure along the way is
      // ignored.
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      Class c = Class.forName(telephonyManager.getClass().getName());
      Method m = c.getDeclaredMethod("getITelephony");
      m.setAccessible(true);
      Object telephonyService = m.invoke(telephonyManager); // Get the internal ITelephony object
      c = Class.forName(telephonyService.getClass().getName()); // Get its class
      m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
      m.setAccessible(true);
      m.invoke(telephonyService); // Invoke endCall()
    } catch (Exception e) {
    }
  }

  /**
   * finish also marks the screen inactive, so the flag is cleared twice on this path.
   */
  @Override
  public void finishActivity() {
    try {
      presenter.setCallControlActive(false);
      finish();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in finishActivity: " + e);
    }
  }

  /**
   * Opens the main screen on the dial tab for the active call with transfer off.
   */
  private void dialClicked(String selected_id) {
    try {
      Intent intent = new Intent(CallControlActivity.this, MainActivity.class);

      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("from", "callControlWindow");
      intent.putExtra("selectedTab", "dialTab");
      intent.putExtra("callId", selected_id);
      intent.putExtra("isTransfer", false);

      startActivity(intent);
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in dialClicked: " + e);
    }
  }

  /**
   * Finds the pager and its buttons, then shows the tab strip and CRM page only for CRM calls; the
   * button fields stay null until this runs, and methods using them log the exception.
   */
  @Override
  public void setCallControlActions(boolean isCrm) {
    try {
      callControlVp = findViewById(R.id.callControlVp);

      findAllViewsById();
      if (!isCrm) {
        // Without CRM the tab strip is INVISIBLE so it keeps its space, the CRM page is GONE and
        // swiping between pages is off.
        callControlTl.setVisibility(View.INVISIBLE);
        crmView.setVisibility(View.GONE);
        callControlVp.setPagingEnabled(false);
      } else {
        callControlTl.setVisibility(View.VISIBLE);
        crmView.setVisibility(View.VISIBLE);
        callControlVp.setPagingEnabled(true);
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in setCallControlActionAdapter: " + e);
    }
  }

  /**
   * Assumes the pager has already created both pages as children: index 0 holds the core action
   * rows and index 1 the CRM row.
   */
  private void findAllViewsById() {
    try {
      // Linking the tabs to the pager comes first so the tabs follow its pages.
      callControlTl.setupWithViewPager(callControlVp, true);

      mainView = callControlVp.getChildAt(0);
      mainChild1 = mainView.findViewById(R.id.core_row_one);
      mainChild2 = mainView.findViewById(R.id.core_row_two);
      dialBtn = mainChild1.findViewById(R.id.dialBtn);
      contactsBtn = mainChild1.findViewById(R.id.contactsBtn);
      recordBtn = mainChild1.findViewById(R.id.recordBtn);
      transferBtn = mainChild2.findViewById(R.id.transferBtn);
      conferenceBtn = mainChild2.findViewById(R.id.conferenceBtn);
      actionBtn = mainChild2.findViewById(R.id.actionBtn);

      crmView = callControlVp.getChildAt(1);
      crmChild1 = crmView.findViewById(R.id.crm_row_one);

      addAsContactBtn = crmChild1.findViewById(R.id.addContactBtn);
      showContactBtn = crmChild1.findViewById(R.id.showContactBtn);
      addInCallLogBtn = crmChild1.findViewById(R.id.addCallLogBtn);
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in findAllViewsById: " + e);
    }
  }

  /**
   * Repeats the visibility toggle of setCallControlActions without looking the views up again, so
   * it relies on that method having run first.
   */
  @Override
  public void updateViewPager(boolean isCrm) {
    try {
      if (!isCrm) {
        callControlTl.setVisibility(View.INVISIBLE);
        crmView.setVisibility(View.GONE);
        callControlVp.setPagingEnabled(false);
      } else {
        callControlTl.setVisibility(View.VISIBLE);
        crmView.setVisibility(View.VISIBLE);
        callControlVp.setPagingEnabled(true);
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "In updateViewPager: " + e);
    }
  }

  /**
   * The description box is prefilled with the direction text and the directory name, for example
   * "Incoming Name".
   */
  @Override
  public void addCallLogToCrmDialogInteraction(final CallData callData, String isIncoming, String personalDirectoryName) {
    try {
      MaterialDialog addCallLogDialog =
          new MaterialDialog.Builder(this)
              .title(getResources()
                  .getString(R.string.Settings_Cti_Crm_AddActivityLogEntry))
              .backgroundColor(getResources().getColor(R.color.colorDialogBg))
              .titleColorRes(R.color.colorPrimaryText)
              .customView(R.layout.dialog_add_to_crm_call_log, true)
              .positiveText(android.R.string.ok)
              .negativeText(android.R.string.cancel)
              .cancelable(true)
              .autoDismiss(false)
              .onPositive((dialog, which) -> {
                // The dialog is closed before the text is checked, so an empty entry also closes
                // it and only shows an error.
                dialog.dismiss();
                String message = descriptionEt.getText().toString().trim();
                boolean isComplete = statusSwitch.isChecked();
                // A blank description after trimming sends no request; the error reuses the dialog
                // title string.
                if (!message.isEmpty()) {
                  AppLogger.d(TAG, "Crm call log entry message: " + message);
                  presenter.addCallLogToCrmRequest(callData, message, isComplete);
                } else {
                  showError(R.string.Settings_Cti_Crm_AddActivityLogEntry);
                }
              })
              .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                  dialog.dismiss();
                }
              })
              .build();
      // These fields are set after build and before show, which is when the OK callback can first
      // read them.
      descriptionEt = (EditText) addCallLogDialog.getCustomView().findViewById(R.id.descriptionEt);
      statusSwitch = (Switch) addCallLogDialog.getCustomView().findViewById(R.id.statusSw);
      final String template = isIncoming + " " + personalDirectoryName;
      descriptionEt.setText(template);
      addCallLogDialog.show();

    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in addCallLogToCrmDialog: " + e);
    }
  }

  /**
   * Shows the number as fixed text and asks for a name; slashes are stripped from the name both
   * while typing and again on OK.
   */
  @Override
  public void addToPersonalDirectoryDialogInteraction(String number) {
    try {
      MaterialDialog addPernalDirectoryDialog =
          new MaterialDialog.Builder(this)
              .title(getResources()
                  .getString(R.string.Menu_Context_PersonalDirectory_AddTo))
              .backgroundColor(getResources().getColor(R.color.colorDialogBg))
              .titleColorRes(R.color.colorPrimaryText)
              .customView(R.layout.dialog_add_to_personal_directory, true)
              .positiveText(android.R.string.ok)
              .negativeText(android.R.string.cancel)
              .cancelable(true)
              .autoDismiss(false)
              .onPositive((dialog, which) -> {
                dialog.dismiss();
                String phone = numberTv.getText().toString().trim();
                String name = nameEt.getText().toString().trim();
                // The cleaned name is written back with the cursor at the end before the empty
                // check, so a name made only of slashes becomes empty and shows the name error.
                name = presenter.trimSlash(name);
                nameEt.setText(name);
                nameEt.setSelection(name.length());
                if (!name.isEmpty()) {
                  AppLogger.d(TAG, "Name to add: " + name);
                  presenter.addToPersonalDirectoryRequest(name, phone);
                } else {
                  showError(R.string.Misc_Name);
                }
              })
              .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                  dialog.dismiss();
                }
              })
              .build();
      // Field assignments happen before show so the OK callback and the text watcher can use them.
      nameEt = (EditText) addPernalDirectoryDialog.getCustomView().findViewById(R.id.nameEt);
      numberTv = (TextView) addPernalDirectoryDialog.getCustomView().findViewById(R.id.numberTv);
      numberTv.setText(number);
      nameEt.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // Rewrites the text only when it holds a slash or backslash; setText re-enters this
          // watcher, and that nested pass falls through once the slashes are gone.
          if (s.length() != 0 && (s.toString().contains("\\") || s.toString().contains("/"))) {
            String trimmed = presenter.trimSlash(s.toString());
            nameEt.setText(trimmed);
            // Puts the cursor at the end of the cleaned text so typing continues from there.
            nameEt.setSelection(trimmed.length());
          }
        }
      });
      addPernalDirectoryDialog.show();

    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in addToPersonalDirectoryDialogInteraction: " + e);
    }
  }

  /**
   * Delegates to the inherited dialog that reports the CRM password fault.
   */
  @Override
  public void showCrmPasswordExpiryAlert(ApiFault apiFault) {
    showCrmPasswordExpiryAlertDialog(apiFault);
  }
}
