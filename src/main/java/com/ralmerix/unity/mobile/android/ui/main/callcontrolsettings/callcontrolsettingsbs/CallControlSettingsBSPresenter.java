/*
 * Holds the list of conference bridges for the bottom sheet and binds each one to a row.
 * getConferenceBridgeList reads a JSON string from the repository, parses it with Gson into
 * ConferenceBridgeModel objects, replaces the list and then tells the view to refresh. The adapter
 * then calls getItemCount and onBindViewHolder against that list. Tapping a row sends its model to
 * the view's clickListener.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings.callcontrolsettingsbs;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.ConferenceBridgeModel;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallControlSettingsBSPresenter extends BasePresenterImpl implements CallControlSettingsBSContract.Presenter {

    private final DataRepository dataRepository;
    private final CallControlSettingsBSContract.View view;
    private static final String TAG = CallControlSettingsBSPresenter.class.getSimpleName();

    /**
     * Starts empty, so the adapter reports zero rows before the first load. The list is only ever
     * replaced as a whole and never edited in place.
     */
    private List<ConferenceBridgeModel> conferenceBridgeList = new ArrayList<>();

    public CallControlSettingsBSPresenter(DataRepository dataRepository, CallControlSettingsBSContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    @Override
    public void onBindViewHolder(CallControlSettingsBSViewHolder holder, int position) {
        AppLogger.d(TAG, "onBindViewHolder");
        // position comes from the adapter and must be below getItemCount. An out-of-range value
        // throws, and the adapter catches and logs the exception.
        ConferenceBridgeModel model = conferenceBridgeList.get(position);
        AppLogger.d(TAG, "title: "+model.getTitle());
        holder.titleTv.setText(model.getTitle());

        // A new listener is set on every bind, because a recycled row still carries the listener
        // for the model it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // model is captured at each bind, so the tap reports the bridge that was shown
                // when the row was bound.
                view.clickListener(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        AppLogger.d(TAG, "Bridge list size: "+conferenceBridgeList.size());
        return conferenceBridgeList.size();
    }

    @Override
    public void getConferenceBridgeList() {
        // Starts as an empty list, so a null, empty or unparsable response leaves zero rows rather
        // than the previous ones.
        List<ConferenceBridgeModel> tempList = new ArrayList<>();
        try {
            String response = dataRepository.getConferenceBridgeData();
            // TypeToken keeps the List element type, which Gson needs in order to build
            // ConferenceBridgeModel items instead of generic maps.
            Type type = new TypeToken<List<ConferenceBridgeModel>>(){}.getType();
            if (response != null && response.length() > 0) {
                try {
                    tempList = new Gson().fromJson(response, type);
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception while parsing getCallDetailsList: "+e);
                }
            }

            // fromJson can return null, for example for the JSON text null, so an empty list is
            // used instead and getItemCount never dereferences null.
            if (tempList == null) {
                tempList = new ArrayList<>();
            }
            conferenceBridgeList = tempList;
            AppLogger.d(TAG, "conferenceBridgeList size: "+conferenceBridgeList.size());
            // Called even when the list came out empty, so a refresh whose response is empty or
            // cannot be parsed clears the rows shown before.
            view.notifyAdapter();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getConferenceBridgeList: "+e);
        }
    }
}
