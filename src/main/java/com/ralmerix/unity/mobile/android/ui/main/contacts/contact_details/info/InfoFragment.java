/*
 * Shows one contact's details: an initials avatar, email, extension, phone, mobile, department or
 * CRM row, a plain number, location and IM status. The arguments set by one of two getInstance
 * factories decide how data arrives: a user id and type make onViewCreated ask InfoPresenter to
 * load the record, while a serialized Directories entry is shown at once through setData. setData
 * and setUserImStatus are the View methods that fill the screen. The presenter is built in
 * onCreate and the views are bound in onCreateView, and both happen before onViewCreated reads the
 * arguments. Taps on rows copy, call, text, email or open the CRM record, and calls go to the host
 * activity's OnFragmentInteractionListener.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.info;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.TextDrawable;

public class InfoFragment extends BaseFragment implements InfoContract.View {
    /**
     * Tag passed to every AppLogger call in this class.
     */
    private static String TAG = "InfoFragment";

    /**
     * Bundle keys shared by the id factory and onViewCreated; the directory entry uses the literal
     * key "directory" instead.
     */
    private static final String USER_ID = "userid", TYPE = "type";
    /**
     * These views are filled by ButterKnife.bind in onCreateView, so they are null before that;
     * methods that can run outside the view's lifetime, such as the loading indicator ones, check
     * for null first.
     */
    @BindView(R.id.unitylogoIv)
    ImageView userImage;
    @BindView(R.id.userNameTv)
    TextView userNameTv;
    @BindView(R.id.emailTv)
    TextView emailTv;
    @BindView(R.id.emailIv)
    ImageView emailIv;
    @BindView(R.id.emailLayout)
    ConstraintLayout emailLayout;
    @BindView(R.id.extensionTv)
    TextView extensionTv;
    @BindView(R.id.extensionCallIv)
    ImageView extensionCallIv;
    @BindView(R.id.extensionLayout)
    ConstraintLayout extensionLayout;
    @BindView(R.id.phoneNumberTv)
    TextView phoneNumberTv;
    @BindView(R.id.phoneNumberCallIv)
    ImageView phoneNumberCallIv;
    @BindView(R.id.imStatusLayout)
    LinearLayout imStatusLayout;
    @BindView(R.id.imStatusTv)
    TextView imStatusTv;
    @BindView(R.id.mobileTv)
    TextView mobileTv;
    @BindView(R.id.mobileCallIv)
    ImageView mobileCallIv;
    @BindView(R.id.mobileSmsIv)
    ImageView mobileSmsIv;
    @BindView(R.id.mobileLayout)
    ConstraintLayout mobileLayout;
    @BindView(R.id.numberTv)
    TextView numberTv;
    @BindView(R.id.numberCallIv)
    ImageView numberCallIv;
    @BindView(R.id.numberSmsIv)
    ImageView numberSmsIv;
    @BindView(R.id.numberLayout)
    ConstraintLayout numberLayout;
    @BindView(R.id.departmentTv)
    TextView departmentTv;
    @BindView(R.id.departmentLayout)
    LinearLayout departmentLayout;
    @BindView(R.id.phoneLayout)
    ConstraintLayout phoneLayout;
    @BindView(R.id.userLayout)
    LinearLayout userLayout;
    @BindView(R.id.locationTv)
    TextView locationTv;
    @BindView(R.id.locationLayout)
    LinearLayout locationLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.departmentTitleTv)
    TextView departmentTitleTv;
    @BindView(R.id.showCrmLayout)
    LinearLayout showCrmLayout;


    /**
     * Root view from onCreateView; the parameter of onViewCreated shadows it.
     */
    private View view;
    /**
     * Handle from ButterKnife.bind, released in onDestroy.
     */
    private Unbinder unbinder;
    /**
     * Host that places calls; set in onAttach, cleared in onDetach, and left null when the host
     * does not implement the listener.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Created in onCreate; if that throws it stays null, and later presenter calls fail inside
     * their own try blocks and are only logged.
     */
    private InfoPresenter presenter;
    /**
     * Starts empty so that the directory branch is taken when no user id argument was given.
     */
    private String userId = "";
    private String type = "";
    /**
     * Set only from the "directory" argument, never from presenter results, so it is null whenever
     * the screen was opened by user id.
     */
    private Directories directoryEntry = null;

    /**
     * Android recreates fragments through this no-argument constructor, so all input must come
     * from the arguments bundle set by getInstance.
     */
    public InfoFragment() {
        // Required empty public constructor
    }


    /**
     * Builds a fragment that loads a contact by id. An empty userId leaves the screen unfilled:
     * onViewCreated sees a non-null id argument, so it skips the directory branch, and then finds
     * the id empty.
     */
    public static InfoFragment getInstance(String userId, String type) {
        InfoFragment infoFragment = new InfoFragment();

        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        bundle.putString(TYPE, type);
        infoFragment.setArguments(bundle);

        return infoFragment;
    }

    /**
     * Builds a fragment that shows a ready Directories entry without any lookup; the entry is
     * stored as a Serializable under "directory".
     */
    public static InfoFragment getInstance(Directories directories) {
        InfoFragment infoFragment = new InfoFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("directory", directories);
        infoFragment.setArguments(bundle);

        return infoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A failure here is only logged, leaving presenter null.
        try {
            super.onCreate(savedInstanceState);

            // Wires the presenter to the shared repository singletons and to this fragment as its
            // View.
            presenter = new InfoPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_info, container, false);
        // Binds the @BindView fields and the @OnClick handler to the inflated layout; the Unbinder
        // is kept for onDestroy.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        hideKeyboard();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // A non-null user id argument selects the id path; only bundles without one are read
            // for a directory entry.
            if (getArguments() != null && getArguments().getString(USER_ID) != null) {
                userId = getArguments().getString(USER_ID);
                type = getArguments().getString(TYPE);
            } else if (getArguments() != null) {
                directoryEntry = (Directories) getArguments().getSerializable("directory");
            }

            // Example: getInstance("42", "userId") calls getUserDetailsFromUserIdDb("42"), while
            // getInstance("42", "id") calls getUserDetailsFromIdDb("42"); with a directory
            // argument neither lookup runs.
            if (userId != null && !userId.isEmpty()) {
                if (type.equals("userId")) {
                    presenter.getUserDetailsFromUserIdDb(userId);
                } else {
                    presenter.getUserDetailsFromIdDb(userId);
                }
            } else if (directoryEntry != null) {
                setData(directoryEntry);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewCreated: " + e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener turns makeCall into a no-op after detach.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the view bindings; ButterKnife sets the bound fields back to null.
        unbinder.unbind();
    }


    /**
     * One handler for every tappable row and icon. Each branch acts only when the related text,
     * trimmed, is non-empty, and any exception is logged, not thrown.
     */
    @OnClick({R.id.emailTv, R.id.emailIv, R.id.extensionTv, R.id.extensionCallIv,
            R.id.phoneNumberTv, R.id.phoneNumberCallIv, R.id.mobileTv, R.id.mobileCallIv,
            R.id.mobileSmsIv, R.id.numberTv, R.id.numberCallIv, R.id.numberSmsIv, R.id.showCrmLayout})
    public void onViewClicked(View view) {
        try {
            switch (view.getId()) {
                case R.id.emailTv:
                    AppLogger.d(TAG, "emailTv click");
                    // Both the email text and its icon open a compose with only the recipient
                    // filled.
                    if (!emailTv.getText().toString().trim().isEmpty())
                        emailCompose(emailTv.getText().toString().trim(), "", "");
                    break;
                case R.id.emailIv:
                    AppLogger.d(TAG, "emailIv click");
                    if (!emailTv.getText().toString().trim().isEmpty())
                        emailCompose(emailTv.getText().toString().trim(), "", "");
                    break;
                case R.id.extensionTv:
                    AppLogger.d(TAG, "extensionTv click");
                    // Tapping a number's text copies it; tapping the call icon beside it places a
                    // call.
                    if (!extensionTv.getText().toString().trim().isEmpty())
                        copyToClipBoard(extensionTv.getText().toString().trim());
                    break;
                case R.id.extensionCallIv:
                    AppLogger.d(TAG, "extensionCallIv click");
                    // The extension travels as the number argument of makeCall, with empty type
                    // and extension strings.
                    if (!extensionTv.getText().toString().trim().isEmpty())
                        makeCall("", extensionTv.getText().toString().trim(), "");
                    break;
                case R.id.phoneNumberTv:
                    AppLogger.d(TAG, "phoneNumberTv click");
                    if (!phoneNumberTv.getText().toString().trim().isEmpty())
                        copyToClipBoard(phoneNumberTv.getText().toString().trim());
                    break;
                case R.id.phoneNumberCallIv:
                    AppLogger.d(TAG, "phoneNumberCallIv click");
                    if (!phoneNumberTv.getText().toString().trim().isEmpty()) {
                        // Reports the dialled number and the entry to the presenter before the
                        // call starts; directoryEntry is null here when the screen was loaded by
                        // user id.
                        presenter.manageCrmDirectory(directoryEntry, phoneNumberTv.getText().toString().trim());
                        makeCall("", phoneNumberTv.getText().toString().trim(), "");
                    }
                    break;
                case R.id.mobileTv:
                    AppLogger.d(TAG, "mobileTv click");
                    if (!mobileTv.getText().toString().trim().isEmpty())
                        copyToClipBoard(mobileTv.getText().toString().trim());
                    break;
                case R.id.mobileCallIv:
                    AppLogger.d(TAG, "mobileCallIv click");
                    if (!mobileTv.getText().toString().trim().isEmpty()) {
                        presenter.manageCrmDirectory(directoryEntry, mobileTv.getText().toString().trim());
                        makeCall("", mobileTv.getText().toString().trim(), "");
                    }
                    break;
                case R.id.mobileSmsIv:
                    AppLogger.d(TAG, "mobileSmsIv click");
                    if (!mobileTv.getText().toString().trim().isEmpty())
                        sendSms(mobileTv.getText().toString().trim());
                    break;
                case R.id.numberTv:
                    AppLogger.d(TAG, "numberTv click");
                    if (!numberTv.getText().toString().trim().isEmpty())
                        copyToClipBoard(numberTv.getText().toString().trim());
                    break;
                case R.id.numberCallIv:
                    AppLogger.d(TAG, "numberCallIv click");
                    // Unlike the phone and mobile call icons, this call is not reported to
                    // manageCrmDirectory.
                    if (!numberTv.getText().toString().trim().isEmpty())
                        makeCall("", numberTv.getText().toString().trim(), "");
                    break;
                case R.id.numberSmsIv:
                    AppLogger.d(TAG, "numberSmsIv click");
                    if (!numberTv.getText().toString().trim().isEmpty())
                        sendSms(numberTv.getText().toString().trim());
                    break;
                case R.id.showCrmLayout:
                    AppLogger.d(TAG, "showCrmLayout click");
                    // setData shows this row for salesForceDirectory entries that have a
                    // department; the tap opens the CRM id only when it is non-empty.
                    if (directoryEntry.getCrmId() != null && !directoryEntry.getCrmId().isEmpty()) {
                        openInSalesForce(directoryEntry.getCrmId());
                    }
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: " + e);
        }
    }

    private void copyToClipBoard(CharSequence text) {
        try {
            // The android.content ClipboardManager setText stores plain text; a confirmation
            // message follows.
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            showMessage("Copied to clipboard");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in copyToClipBoard: " + e);
        }
    }

    private void makeCall(String type, String usernumber, String extension) {
        try {
            // Every call button ends here, and without a listener the tap does nothing.
            if (mListener != null) {
                mListener.makeCall(type, usernumber, extension);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeCall: " + e);
        }
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // The null check covers calls made before binding or after onDestroy unbinds.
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
    public void setData(Directories directoriesItem) {
        // Each non-null field makes its section visible and fills it, and a null field leaves its
        // section as it was. A second call therefore never hides a section shown by the first,
        // except for the CRM row and the number SMS icon, whose visibility is set both ways. Any
        // exception stops filling at that point and is not logged.
        try {
            boolean isonline = false;

            if (directoriesItem.getName() != null) {
                userNameTv.setText(directoriesItem.getName());
            }

            if (directoriesItem.getEmail() != null) {
                emailLayout.setVisibility(View.VISIBLE);
                emailTv.setText(directoriesItem.getEmail());
            }

            if (directoriesItem.getExtn() != null) {
                extensionLayout.setVisibility(View.VISIBLE);
                extensionTv.setText(directoriesItem.getExtn());
            }

            if (directoriesItem.getFullNumber() != null) {
                phoneLayout.setVisibility(View.VISIBLE);
                phoneNumberTv.setText(directoriesItem.getFullNumber());
            }

            if (directoriesItem.getMobile() != null) {
                mobileLayout.setVisibility(View.VISIBLE);
                mobileTv.setText(directoriesItem.getMobile());
            }

            if (directoriesItem.getDepartment() != null) {
                departmentLayout.setVisibility(View.VISIBLE);

                // The department row doubles as the CRM type row: for salesForceDirectory entries
                // its title changes and the CRM link appears; for any other type the link is
                // hidden.
                if (directoriesItem.getType().equals("salesForceDirectory")) {
                    departmentTitleTv.setText(R.string.CRM_Directories_Type);

                    showCrmLayout.setVisibility(View.VISIBLE);
                } else {
                    /* Default type */
                    showCrmLayout.setVisibility(View.GONE);
                    departmentTitleTv.setText(R.string.List_UserStatus_Column_Department);
                }
                departmentTv.setText(directoriesItem.getDepartment());
            }

            // The plain number row is only for entries without a user id, and only type
            // phoneDirectory gets the SMS icon.
            if (directoriesItem.getUserId() == null && directoriesItem.getNumber() != null) {
                numberLayout.setVisibility(View.VISIBLE);
                numberTv.setText(directoriesItem.getNumber());

                AppLogger.d(TAG, "Contact type: " + directoriesItem.getType());
                if (directoriesItem.getType().equals("phoneDirectory")) {
                    numberSmsIv.setVisibility(View.VISIBLE);
                } else {
                    numberSmsIv.setVisibility(View.GONE);
                }
            }

            if (directoriesItem.getLocation() != null) {
                locationLayout.setVisibility(View.VISIBLE);
                locationTv.setText(directoriesItem.getLocation());
            }

            // An online value of 1 selects the online avatar background; any other value keeps the
            // default.
            isonline = directoriesItem.getOnline() == 1;

            // setNameToImage skips null or empty names, so the avatar is left as it was for them.
            setNameToImage(directoriesItem.getName(), isonline);
        } catch (Exception e) {
        }
    }

    @Override
    public void setUserImStatus(String name, Boolean isonline, String imStatusToShow) {
        AppLogger.d(TAG, "Calling setUserImStatus info; userName:  isonline: " + isonline + " imStatusToShow: " + imStatusToShow);

        try {
            // Redraws the avatar with this online flag, replacing the background chosen by
            // setData.
            setNameToImage(name, isonline);

            if (imStatusLayout != null) {
                // An empty status string hides the IM row, and a non-empty one shows it.
                if (imStatusToShow.length() > 0) {
                    imStatusLayout.setVisibility(View.VISIBLE);
                    imStatusTv.setText(imStatusToShow);
                } else {
                    imStatusLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setUserImStatus: "+ e);
        }
    }

    @Override
    public String getLanguageString(int stringId) {
        // Looks the string up through the fragment's resources, which needs the fragment to be
        // attached.
        return getResources().getString(stringId);
    }

    /**
     * Draws a round badge with up to two initials, taken from the first two space-separated words
     * of the name.
     */
    private void setNameToImage(String name, Boolean isOnline) {
        try {
            if (userImage != null && name != null && !name.isEmpty()) {
                String nameChar = "";
                // Default background, replaced below for online contacts.
                String bgcolor = "#c0c0c5";
                String fnameStr, lnameStr;
                // Example: "ada lovelace" splits into ["ada", "lovelace"], giving "al", which
                // toUpperCase draws as "AL"; "cher" gives "C". A leading or doubled space yields
                // an empty word, charAt(0) throws, and the catch leaves the old image.
                String[] nameArray = name.split(" ");

                if (nameArray.length > 1) {
                    fnameStr = String.valueOf(nameArray[0].charAt(0));
                    lnameStr = String.valueOf(nameArray[1].charAt(0));
                    nameChar = fnameStr + lnameStr;
                } else {
                    fnameStr = String.valueOf(nameArray[0].charAt(0));
                    nameChar = fnameStr;
                }

                // isOnline is unboxed here, so a null flag throws and is logged by the catch.
                if (isOnline) {
                    bgcolor = "#91d987";
                }

                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .bold()
                        .toUpperCase()
                        .textColor(Color.parseColor("#ffffff"))
                        .endConfig()
                        .buildRound(nameChar, Color.parseColor(bgcolor));
                userImage.setImageDrawable(drawable);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setNameToImage: " + e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the listener triggers a RuntimeException that the
            // same try catches and only logs, so the fragment attaches with a null listener and
            // the call buttons do nothing.
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onAttach: " + e);
        }
    }


    /**
     * Implemented by the host activity to place calls; this fragment always passes empty type and
     * extension strings, with the number as usernumber.
     */
    public interface OnFragmentInteractionListener {
        void makeCall(String type, String usernumber, String extension);
    }
}
