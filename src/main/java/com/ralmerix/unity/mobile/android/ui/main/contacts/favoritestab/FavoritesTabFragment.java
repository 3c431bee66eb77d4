/*
 * Hosts the favorites contact list. onCreate builds a presenter over the shared data repository
 * and asks it to load favorites from the database. onCreateView binds the views, configures the
 * list and attaches an adapter that reads its rows from that same presenter. The presenter calls
 * back through the View methods to refresh the adapter, toggle the empty message or open details,
 * and most navigation and call actions are handed on to the parent fragment through
 * OnFavoritesInteractionListener. Scrolling requests phone status for the rows on screen, a swipe
 * reloads from the database, and a long press offers removal from favorites.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.favoritestab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.ContactsMainFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

public class FavoritesTabFragment extends BaseFragment implements FavoritesTabContract.View{

    private static String TAG = "FavoritesTabFragment";
    /**
     * Static, so every onCreate replaces the presenter that all instances and the static setQuery
     * use; setQuery needs some earlier onCreate to have set it.
     */
    private static FavoritesTabPresenter presenter;
    /**
     * Taken from the parent fragment in onAttach and cleared in onDetach; the forwarding methods
     * that check it for null do nothing once detached.
     */
    private OnFavoritesInteractionListener mListener;
    /**
     * Set in onCreateView and released in onDestroy.
     */
    private Unbinder unbinder;


    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.contactsRv)
    IndexFastScrollRecyclerView contactsRv;
    @BindView(R.id.noView) TextView noView;


    private FavoritesTabAdapter contactsAdapter;
    /**
     * Kept so getOnlinePhoneStatus can read which rows are currently laid out.
     */
    private LinearLayoutManager mLayoutManager;



    /**
     * Creates and returns a new instance of this fragment
     * @return - the new instance
     */
    public static FavoritesTabFragment getInstance() {
        return new FavoritesTabFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The presenter gets this fragment as its view before any view hierarchy exists, and the
        // database load starts here, ahead of onCreateView.
        presenter = new FavoritesTabPresenter(DataRepository.getInstance(ApiManger.getInstance(),
                DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);

        try {

            getFavoritesDirectoriesFromDb();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception while reading directories: " + e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        // Binding must come before initUi and setAdapter, because both use the bound fields.
        unbinder = ButterKnife.bind(this, view);

        initUi();
        setAdapter();

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setAdapter () {
        try {

            contactsAdapter = new FavoritesTabAdapter(presenter, getActivity());
            contactsRv.setAdapter(contactsAdapter);

        }
        catch (Exception e) {
            AppLogger.d(TAG, "Exception in setAdapter: " + e);
        }
    }



    private void initUi() {
        try {

            mLayoutManager = new LinearLayoutManager(getContext());
            contactsRv.setLayoutManager(mLayoutManager);
            // A zero width plus hidden visibility turns off the alphabet index bar of the
            // fast-scroll list.
            contactsRv.setIndexbarWidth(0);
            contactsRv.setIndexBarVisibility(false);
            // Every scroll change asks for status again, using the current visible range.
            contactsRv.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> getOnlinePhoneStatus());

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is stopped at once, without waiting for the reload to finish.
                    hideSwipeRefreshView();

                    getFavoritesDirectoriesFromDb();
                }
            });
        }
        catch (Exception e) {
            AppLogger.d(TAG, "Exception in initUi: " + e);
        }
    }

    @Override
    public String getStringResource(String extensionstatus) {

        try {
            if("In a meeting".equalsIgnoreCase(extensionstatus))
            {
                extensionstatus = getString(R.string.OutOfOfficeAssistant_InAMeeting);
            }
            else if("Out to lunch".equalsIgnoreCase(extensionstatus))
            {

                extensionstatus = getString(R.string.OutOfOfficeAssistant_OutToLunch);
            }
            else if("Out of the office".equalsIgnoreCase(extensionstatus))
            {

                extensionstatus = getString(R.string.OutOfOfficeAssistant_OutOfTheOffice);
            }
            else if("On leave".equalsIgnoreCase(extensionstatus))
            {

                extensionstatus = getString(R.string.OutOfOfficeAssistant_OnLeave);
            }

            else if("Away sick".equalsIgnoreCase(extensionstatus))
            {
                extensionstatus = getString(R.string.OutOfOfficeAssistant_AwaySick);
            }
            else {
                extensionstatus ="";
            }
        }
        catch (Exception e) {

            AppLogger.d(TAG, "Exception in getStringResource: " + e);
        }

        return extensionstatus;
    }

    @Override
    public void startContactsFetchService() {
        try {
            // When detached there is no listener, so no fetch is requested.
            if (mListener != null) {
                mListener.contactSyncInteraction();
            }
        }
        catch (Exception e) {
            AppLogger.d(TAG, "Exception in startContactsFetchService: " + e);

        }
    }

    public CharSequence isSearchText() {
        // The parent must be a ContactsMainFragment or the cast throws; with no parent the search
        // text is "".
        ContactsMainFragment frag = (ContactsMainFragment) getParentFragment();
        return frag != null ? frag.isSearchText() : "";
    }

    // Requests the phone status for the rows currently on screen
    private void getOnlinePhoneStatus() {
        try {

            // getChildCount counts laid-out rows, partly visible ones included. With the first
            // visible position 4 and 7 children, the presenter gets (4, 11). With no rows,
            // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1).
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
            AppLogger.d(TAG, "Visible item count: " + visibleItemCount);

            presenter.getOnlinePhoneStatus(firstVisibleItemPosition, (firstVisibleItemPosition + visibleItemCount));

        }
        catch (Exception e) {
            AppLogger.d(TAG, "Exception in getOnlinePhoneStatus: " + e);

        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws if the parent does not implement the listener; with no parent at all, the
        // toString call throws NullPointerException instead.
        if (getParentFragment() instanceof OnFavoritesInteractionListener) {
            mListener = (OnFavoritesInteractionListener) getParentFragment();
        } else {
            throw new RuntimeException(getParentFragment().toString()
                    + " must implement OnFavoritesInteractionListener");
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are unbound in onDestroy, not onDestroyView.
        unbinder.unbind();
    }

    @Override
    public void onResume () {
        super.onResume();

        // Reapplies the parent's search text when the tab resumes, so the list shows filtered
        // results again.
        if (!isSearchText().toString().isEmpty()) {
            setQuery(isSearchText().toString());

        }
    }


    @Override
    public void notifyAdapter() {
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void startContactDetailsActivity(String participantJid, String imType, String source) {

        // The two literals tell the details screen which activity and tab it was opened from.
        mListener.redirectContactDetailsActivityInteraction(participantJid, imType, source, "imMessages", "favoritesTab");
   }

    @Override
    public void startContactDetailsActivity(Directories directories) {

        mListener.redirectContactDetailsActivityInteraction(directories, "imMessages", "favoritesTab");
    }

    @Override
    public void setNodata(boolean isNodata) {
        try {
            // The text is built here, then posted to the UI thread, so the method can be called
            // from any thread.
            String text = getString(R.string.Misc_No) + " " + getString(R.string.TabShowing_Favourites);

            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noView.setText(text);
                    // false hides the view with GONE, so it takes no layout space.
                    noView.setVisibility(isNodata ? View.VISIBLE : View.GONE);
                }
            });
        }
        catch (Exception e) {
            AppLogger.d( TAG, "Exception: " + e);
        }
    }

    /**
     * updates search query
     * @param token - search string
     */
    public static void setQuery(final String token) {

        AppLogger.d( TAG, TAG + "Query: " + token);

        // The search flag is set before filtering, so the presenter knows whether the results it
        // produces come from a search.
        if (token.isEmpty()) {
            presenter.setIsSearchOnProgress(false);
        }
        else {
            presenter.setIsSearchOnProgress(true);
        }

        // getFilter lives on FavoritesTabPresenter itself, not on the contract interface.
        presenter.getFilter().filter(token);
    }

    public void getFavoritesDirectoriesFromDb(){
        presenter.getFavoriteDirectoriesFromDb();
    }

    public void hideSwipeRefreshView() {
        // swipeRefreshLayout is null until the view is bound, and setRefreshing is called only
        // while a refresh is shown.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void callClickContacts(Directories directoryEntry) {

        if (mListener != null) {
            mListener.callClickContacts(directoryEntry);
        }

    }

    @Override
    public void showLoadingIndicator(boolean isDisplay) {
        if (mListener != null) {
            mListener.showLoadingIndicator(isDisplay);
        }
    }

    @Override
    public void onLongClickListener(Directories directoryEntry) {
        deleteDialog(directoryEntry);
    }

    /**
     * autoDismiss is false, so each button dismisses the dialog itself.
     */
    private void deleteDialog (Directories directoryEntry) {
        try {
            new MaterialDialog.Builder(getActivity())
                    .title(getResources().getString(R.string.delete_from_favorites))
                    .backgroundColor(getResources().getColor(R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .cancelable(true)
                    .autoDismiss(false)
                    .positiveText(R.string.CallButtonShowing_OK)
                    .negativeText(R.string.CallButtonShowing_Cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                            // The removal path depends on the entry. Entries of type
                            // "salesForceDirectory" are deleted by crm id. Otherwise a nonzero id
                            // clears the flag by name, or else a non-empty userId clears it by
                            // user id. If none applies, nothing changes but the dialog still
                            // closes.
                            if (directoryEntry.getType().equalsIgnoreCase("salesForceDirectory")) {

                                AppLogger.d( TAG, "Deleting crm directory; crmId: " + directoryEntry.getCrmId());
                                presenter.deleteCrmDirectory(directoryEntry.getCrmId());
                            }
                            else if (directoryEntry.getId()!=0)
                                presenter.updateFavoriteDirectoriesInDb(directoryEntry.getName(), 0);
                            else if (directoryEntry.getUserId()!=null && !directoryEntry.getUserId().isEmpty())
                                presenter.updateFavoriteDirectoriesforUserIdInDb(directoryEntry.getUserId(),0);

                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build().show();
        }
        catch (final Exception e) {
            AppLogger.d( TAG, "Exception in notificationOrderDialog: " + e);
        }
    }


    /**
     * The parent fragment must implement this; onAttach enforces it.
     */
    public interface OnFavoritesInteractionListener {
        void callClickContacts(Directories directoryEntry);
        void contactSyncInteraction();
        void redirectContactDetailsActivityInteraction(String jid, String type, String sorce, String prevActivity, String previousTab);

        void redirectContactDetailsActivityInteraction(Directories directoryDetail, String prevActivity, String previousTab);

        void showLoadingIndicator(boolean isDisplay);
    }


}
