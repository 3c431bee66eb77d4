/*
 * Adapter for the list of calls on the call control screen: it inflates one row layout per holder
 * and hands binding and the item count to the presenter, so the presenter owns the list data and
 * decides what each row shows.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.R;

public class CallControlAdapter extends RecyclerView.Adapter<CallControlViewHolder> {
    private final CallControlPresenter presenter;
    private final Context context;
    private final LayoutInflater inflater;

    public CallControlAdapter(CallControlPresenter presenter, Context context){
        this.presenter = presenter;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public CallControlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; parent is still passed
        // so the row's layout params are resolved.
        View view = inflater.inflate(R.layout.inflate_callcontrol, parent, false);
        return new CallControlViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CallControlViewHolder holder, int position) {
        // The presenter fills the holder's views for this position; the adapter keeps no per-row
        // state.
        presenter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }
}
