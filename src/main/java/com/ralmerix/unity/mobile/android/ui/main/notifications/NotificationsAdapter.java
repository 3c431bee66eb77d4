/*
 * Turns the presenter's notification list into RecyclerView rows. The adapter keeps no data of its
 * own: item count, view type and row binding all come from the presenter. The view type picks one
 * of two layouts, a title header or a general item. Exceptions while inflating or binding are
 * caught and logged through AppLogger rather than thrown.
 */
package com.ralmerix.unity.mobile.android.ui.main.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.data.model.notify.ViewItem;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsViewHolder> {

    /**
     * Source of every count, type and row content; after the presenter changes its list,
     * notifyDataSetChanged must be called for rows to redraw.
     */
    private NotificationsPresenter presenter;
    private Context context;
    private static String TAG = "NotificationsAdapter";

    private final LayoutInflater inflater;

    public NotificationsAdapter(NotificationsPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public NotificationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        try {
            // viewType is the value presenter.getItemViewType returned for that position, so
            // TYPE_TITLE rows get the header layout and TYPE_GENERAL rows the item layout.
            switch (viewType) {
                case ViewItem.TYPE_TITLE:
                    view = inflater.inflate(R.layout.inflate_notify_title, parent, false);
                    break;
                case ViewItem.TYPE_GENERAL:
                    view = inflater.inflate(R.layout.inflate_notify_item, parent, false);
                    break;
            }
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in onCreateViewHolder: " + ex);
        }

        return new NotificationsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NotificationsViewHolder holder, int position) {
        try {
            presenter.onBindViewHolder(holder, position);

        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in onBindViewHolder: " + ex);
        }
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
