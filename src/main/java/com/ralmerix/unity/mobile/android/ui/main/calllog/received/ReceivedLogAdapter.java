/*
 * Feeds a RecyclerView of received calls grouped under date headers, but keeps no list of its own.
 * It only inflates one of two row layouts per view type and hands item count, view type and
 * binding to the presenter, which owns the grouped list. Exceptions while inflating or binding are
 * logged and not rethrown.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.received;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.data.model.calllog.ViewItem;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.ui.main.calllog.CallLogViewHolder;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class ReceivedLogAdapter extends RecyclerView.Adapter<CallLogViewHolder> {

    private static String TAG = "ReceivedLogAdapter";

    private ReceivedPresenter presenter;
    private final LayoutInflater inflater;
    private Context context;

    public ReceivedLogAdapter(ReceivedPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // The inflater is built once from the given context and reused for every row it creates.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        try {
            // 0: date header, 1: call log entry
            if (viewType == ViewItem.TYPE_DATE) {
                itemView = inflater.inflate(R.layout.inflate_date, parent, false);
            } else if (viewType == ViewItem.TYPE_GENERAL) {
                itemView = inflater.inflate(R.layout.inflate_calllog, parent, false);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateViewHolder: " + e);
        }
        return new CallLogViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, final int position) {
        try {
            // The presenter looks up the item at this position in its grouped list and fills the
            // holder's views and listeners. A failure is logged so the exception does not leave
            // this method.
            presenter.onBindViewHolder(holder, position);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);
        }
    }

    @Override
    public int getItemCount() {
        // Count and view types come from the same presenter list that binding reads, so all three
        // agree on positions.
        return presenter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItemViewType(position);
    }

}
