/*
 * Adapter for the contact's mixed history list that holds no data of its own. It takes the item
 * count, each row's view type and the filling of each row from AllTabPresenter, and only inflates
 * a layout for each type. The presenter's data must therefore change before the adapter is told to
 * refresh.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.all;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class AllTabAdapter extends RecyclerView.Adapter<AllTabViewHolder> {

    private static String TAG = "AllTabAdapter";
    private final LayoutInflater inflater;
    private AllTabPresenter presenter;
    private Context context;

    /**
     * The inflater is taken from the given context once and reused for every row.
     */
    public AllTabAdapter(AllTabPresenter presenter,Context context) {
        this.presenter = presenter;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public AllTabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        try {
            // View types 0, 1 and 2 select the date, call log and message row layouts in that
            // order. These are the numbers the presenter's getItemViewType must return.
            if(viewType == 0){
                view = inflater.inflate(R.layout.inflate_date,parent,false);
            }else if(viewType==1){
                view = inflater.inflate(R.layout.inflate_calllog,parent,false);
            }else if(viewType ==2){
                view = inflater.inflate(R.layout.inflate_messagetab,parent,false);
            }
        }catch (Exception e){
            // Inflation errors are logged rather than thrown.
            AppLogger.d(TAG,"Exception in checkScreen: "+e);
        }
        return new AllTabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AllTabViewHolder holder, int position) {
        try {
            // The presenter fills the holder for this position. Any exception is logged, so one
            // bad row does not stop the list.
            presenter.onBindViewHolder(holder, position);
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in onBindViewHolder: "+e);
        }
    }

    @Override
    public int getItemCount() {
        // The count is read live from the presenter on each call.
        return presenter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItemViewType(position);
    }
}
