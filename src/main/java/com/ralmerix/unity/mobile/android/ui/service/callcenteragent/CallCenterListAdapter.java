/*
 * Adapts the presenter's call center list to a RecyclerView. Rows are inflated from
 * callcenter_inflate, while binding and item count are delegated to the presenter, so the list
 * given to the constructor is stored but not read here.
 */
package com.ralmerix.unity.mobile.android.ui.service.callcenteragent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterDetails;

import java.util.List;

public class CallCenterListAdapter extends RecyclerView.Adapter<CallCenterViewHolder> {
    private String TAG = "CallCenterListAdapter";

    private final LayoutInflater inflater;
    private final List<CallCenterDetails> callCenterList;

    private final Context context;
    private final CallCenterAgentPresenter presenter;

    public CallCenterListAdapter(CallCenterAgentPresenter presenter, Context context, List<CallCenterDetails> callCenterList) {
        this.presenter = presenter;
        this.callCenterList = callCenterList;
        this.context = context;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public CallCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view to the parent itself.
        View itemView = inflater.inflate(R.layout.callcenter_inflate, parent, false);

        return new CallCenterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CallCenterViewHolder holder, final int position) {
        presenter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count comes from the presenter's list, which setData may have replaced, not from the
        // list held by this adapter.
        return  presenter.getItemCount();
    }
}
