package com.ralmerix.unity.mobile.android.ui.main.about;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.Calendar;
import java.util.Objects;

public class AboutUnityFragment extends BaseFragment implements AboutUnityContract.View{
    @BindView(R.id.versionTv)
    TextView versionTv;
    @BindView(R.id.licenseTv)TextView licenseTv;
    @BindView(R.id.aboutPageLayout2) LinearLayout aboutPageLayout2;
    @BindView(R.id.aboutPageLayout3) LinearLayout aboutPageLayout3;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.unitylogoIv) ImageView unitylogoIv;
    @BindView(R.id.rightsTv)
    TextView rightsTv;

    /**
     * Built in onCreate, so onCreateView, which reads the license from it, depends on onCreate
     * having got this far.
     */
    private AboutUnityPresenter presenter;
    private Unbinder unbinder;
    private String TAG = "AboutUnityFragment";
    /**
     * The host activity cast in onAttach; cleared in onDetach, which is why menu handling checks
     * it for null.
     */
    private AboutUnityFragment.OnFragmentInteractionListener mListener;
    /**
     * A fresh receiver is created on every onResume and this same instance is unregistered in
     * onPause; the field links the two calls.
     */
    private BroadcastReceiver logReceiver;

    /**
     * Returns a new fragment on each call, with no arguments set.
     */
    static public AboutUnityFragment getInstance() {

        return new AboutUnityFragment();
    }

    public AboutUnityFragment() {
        // Required implicit constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The presenter gets the shared DataRepository built from the API, database and
            // preference singletons; getActivity is available here because onAttach has already
            // run.
            presenter = new AboutUnityPresenter(DataRepository.getInstance(ApiManger.getInstance(),
                    DbManager.getInstance(getActivity()),
                    PreferenceManager.getInstance()), this);
            // onAttach runs before onCreate, so mListener is set here when the host implements the
            // listener; if it is null this call throws, the catch logs it, and setHasOptionsMenu
            // below is skipped, leaving the menu hidden.
            mListener.onSetToolbarTitleInteraction(getString(R.string.Menu_Help_AboutUnity));
            // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are
            // never called, so the send-logs item would not appear.
            setHasOptionsMenu(true);
        }
        catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate:" + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aboutunity, container, false);
        // Binding must come before any view access; it fills the @BindView fields through
        // AboutUnityFragment_ViewBinding and returns the Unbinder kept for later release.
        unbinder = ButterKnife.bind(this, view);
        try {
            // getVersionName comes from the base class; each text is the label string, a colon and
            // the value, such as the version label followed by ": " and the version name.
            versionTv.setText(getString(R.string.About_Version) + ": " + getVersionName());
            licenseTv.setText(getString(R.string.About_License) + ": " + presenter.getLicenseType());
            // The current year from the device calendar is placed in front of the rights text, so
            // the line follows the year without a resource change.
            rightsTv.setText(Calendar.getInstance().get(Calendar.YEAR)+" "+getString(R.string.About_Copy_RightsKakapoRights));
        }
        catch(Exception e){
            // If any setText throws, the texts after it keep their layout values and the view is
            // still returned.
            AppLogger.d(TAG, "Exception in onCreateView:" + e);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface raises a RuntimeException that the
            // catch below only logs, so attachment goes on with mListener still null.
            if (context instanceof AboutUnityFragment.OnFragmentInteractionListener) {
                mListener = (AboutUnityFragment.OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onAttach:" + e);
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity; later menu clicks
        // then skip navigation.
        mListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // android.R.id.home is the toolbar's up arrow; it asks the host to switch to the
            // fragment tagged "moreFragment".
            if (item.getItemId() == android.R.id.home) {
                AppLogger.d(TAG, "Back button clicked");
                if (mListener != null)
                    mListener.changeFragment("moreFragment");
            } else if (item.getItemId() == R.id.action_send_logs) {
                startService();
            }
        }catch (Exception e) {
            AppLogger.d(TAG, "Exception in onOptionsItemSelected:" + e);
        }
        // Returns true for every item, unknown ids included, so the selection is always reported
        // as handled.
        return true;
    }

    private void startService(){
        // isNetworkAvailable comes from the base class; with no network only a log line is written
        // and no progress is shown.
        if (isNetworkAvailable()) {
            try {
                // Resetting to 0 before showing clears the value left by an earlier upload that
                // ended at 100.
                progressBar.setProgress(0);
                showLoadingIndicator();
                Intent serviceIntent = new Intent(getActivity(), SendLogService.class);
                serviceIntent.putExtra("inputExtra", "Sending logs");
                // ContextCompat calls startForegroundService on Android 8.0 and later and plain
                // startService before that, so on newer systems the service has to enter the
                // foreground soon after starting.
                ContextCompat.startForegroundService(getActivity(), serviceIntent);
            }catch(Exception e){
                AppLogger.d(TAG, "Exception in startService:" + e);
            }
        }
        else {
            AppLogger.d(TAG, "Cannot send log this time. Network not available");
        }
    }

    /**
     * Stops SendLogService through the host activity; when the fragment is detached getActivity
     * returns null, the call throws and the catch only logs it.
     */
    public void stopService(){
        try {
            Intent serviceIntent = new Intent(getActivity(), SendLogService.class);
            getActivity().stopService(serviceIntent);
        }catch(Exception e){
            AppLogger.d(TAG, "Exception in stopService:" + e);
        }
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // The null check covers calls made before binding or after unbinding, when progressBar
            // is null.
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }catch(Exception e){
            AppLogger.d(TAG, "Exception in showLoadingIndicator:" + e);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        try {
            // Same null guard as showLoadingIndicator; GONE also removes the bar from layout, not
            // only from view.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }catch(Exception e){
            AppLogger.d(TAG, "Exception in hideLoadingIndicator:" + e);
        }
    }


    private void checkPermission(){
        try {
            new Thread(new Runnable() {
                public void run() {
                    Dexter.withActivity(getActivity())
                            .withPermission("android.permission.READ_EXTERNAL_STORAGE")
                            .withListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    AppLogger.d(TAG, response.getPermissionName() + " "
                                            + getString(R.string.permission_granted_feedback));
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {
                                    AppLogger.d(TAG, response.getPermissionName() + " "
                                            + getString(R.string.permission_permanently_denied_feedback));
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                               final PermissionToken token) {
                                    new AlertDialog.Builder(getActivity()).setTitle(R.string.permission_rationale_title)
                                            .setMessage(R.string.permission_rationale_message)
                                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    token.cancelPermissionRequest();
                                                }
                                            })
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    token.continuePermissionRequest();
                                                }
                                            })
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override public void onDismiss(DialogInterface dialog) {
                                                    token.cancelPermissionRequest();
                                                }
                                            })
                                            .show();
                                }
                            }).onSameThread()
                            .check();
                }
            }).start();
        }catch(Exception e){
            AppLogger.d(TAG, "Exception in checkPermission:" + e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try
        {
            // SendLogService.isSending restores the bar's visibility after a pause, since
            // broadcasts sent while paused are not received.
            if (!SendLogService.isSending)
                progressBar.setVisibility(View.GONE);
            else
                progressBar.setVisibility(View.VISIBLE);

            // Reads progress as a string extra under "log_upload_progress"; intents without an
            // action are ignored.
            logReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() != null)
                    {
                        int progress;
                        try {
                            // A missing extra makes requireNonNull throw NullPointerException and
                            // a non-numeric one makes parseInt throw NumberFormatException; both
                            // are RuntimeExceptions, so such a broadcast is logged and dropped,
                            // e.g. "42" gives 42 while "abc" is skipped.
                            progress = Integer.parseInt(Objects.requireNonNull(intent.getStringExtra("log_upload_progress")));
                        } catch (RuntimeException e) {
                            AppLogger.d(TAG, "Invalid log sending progress:" + e);
                            return;
                        }
                        AppLogger.d(TAG, "Log sending progress: " + progress);
                        // Made visible on every update so progress shows even if the bar was
                        // hidden on resume.
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                        // Only exactly 100 counts as done: it hides the bar and shows the success
                        // message, while any other value leaves the bar showing.
                        if (progress == 100) {
                            hideLoadingIndicator();
                            showMessage(R.string.success);
                        }
                    }
                }
            };
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only
            // broadcasts from within the app reach it; older versions take no flag.
            if (Build.VERSION.SDK_INT >= 33)
                requireActivity().registerReceiver(logReceiver, new IntentFilter(
                    "log_broadcast"), Context.RECEIVER_NOT_EXPORTED);
            else
                requireActivity().registerReceiver(logReceiver, new IntentFilter(
                        "log_broadcast"));

        }catch (Exception e){
            AppLogger.d(TAG, "Exception in sending Log:" + e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in onResume; if that registration did not happen,
            // unregisterReceiver throws IllegalArgumentException and the catch logs it.
            requireActivity().unregisterReceiver(logReceiver);
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in onPause:" + e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_about, menu);
            // Item 0 is taken as the first entry of menu_about; its title is copied into a
            // SpannableString so the colour span from 0 to its length tints the whole title with
            // colorPrimary.
            MenuItem item = menu.getItem(0);
            SpannableString s = new SpannableString(menu.getItem(0).getTitle().toString());
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireActivity(),
                    R.color.colorPrimary)), 0, s.length(), 0);
            item.setTitle(s);
            super.onCreateOptionsMenu(menu,inflater);
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in onCreateOptionsMenu:" + e);
        }
    }

    /**
     * Implemented by the host activity: one call sets the toolbar title, the other swaps the
     * visible fragment by its tag string, as with "moreFragment" for back navigation.
     */
    public interface OnFragmentInteractionListener {
        void onSetToolbarTitleInteraction(String title);

        void changeFragment(String fragmentTag);
    }
}
