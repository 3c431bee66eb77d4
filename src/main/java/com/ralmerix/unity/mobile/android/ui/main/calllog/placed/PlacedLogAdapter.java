/*
 * A RecyclerView adapter that holds no rows of its own: item count, view type and binding all come
 * from PlacedPresenter. It therefore shows whatever the presenter holds when notifyDataSetChanged
 * is called. Its own work is choosing a layout to inflate for each view type.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.placed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.data.model.calllog.ViewItem;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.ui.main.calllog.CallLogViewHolder;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class PlacedLogAdapter extends RecyclerView.Adapter<CallLogViewHolder> {

    private static String TAG = PlacedLogAdapter.class.getSimpleName();
    /**
     * Created once from the constructor's context and reused for every holder.
     */
    private final LayoutInflater inflater;

    private PlacedPresenter presenter;
    private Context context;

    public PlacedLogAdapter(PlacedPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view stays null if the type matches neither constant or inflation throws. The holder
        // is then built around null.
        View view = null;
        try {
            // 0: date header row, 1: call log row
            if (viewType == ViewItem.TYPE_DATE) {
                view = inflater.inflate(R.layout.inflate_date, parent, false);
            } else if (viewType == ViewItem.TYPE_GENERAL) {
                view = inflater.inflate(R.layout.inflate_calllog, parent, false);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateViewHolder: " + e);
        }

        return new CallLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, int position) {
        try {
            // Binding by position is left to the presenter; exceptions are logged instead of
            // reaching RecyclerView.
            presenter.onBindViewHolder(holder, position);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);
        }
    }

    @Override
    public int getItemCount() {
        // Not wrapped in a try block, so the presenter passed in must be non-null when the list is
        // laid out.
        return presenter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItemViewType(position);
    }

}
