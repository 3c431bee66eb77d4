/*
 * A thin RecyclerView adapter for the missed list that keeps no rows itself. Item count, view type
 * and binding all come from the presenter, and the adapter only inflates layouts. A date-header
 * layout is used for ViewItem.TYPE_DATE and a call-log row layout for TYPE_GENERAL, and both are
 * wrapped in the shared CallLogViewHolder.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.missed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.data.model.calllog.ViewItem;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.ui.main.calllog.CallLogViewHolder;

public class MissedLogAdapter extends RecyclerView.Adapter<CallLogViewHolder> {
    private final LayoutInflater inflater;
    private Context context;
    private MissedPresenter presenter;

    public MissedLogAdapter(MissedPresenter missedPresenter, Context context) {
        this.presenter = missedPresenter;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public CallLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == ViewItem.TYPE_DATE)
            view = inflater.inflate(R.layout.inflate_date, parent, false);
        else if (viewType == ViewItem.TYPE_GENERAL)
            view = inflater.inflate(R.layout.inflate_calllog, parent, false);

        return new CallLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CallLogViewHolder holder, int position) {
        // Binding, view type and count all index the presenter's list by the same position, so the
        // presenter must keep them consistent after each regrouping.
        presenter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItemViewType(position);
    }
}
