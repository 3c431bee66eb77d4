/*
 * Fills a RecyclerView with conference bridge titles by handing the item count and the row binding
 * to the presenter, so the adapter keeps no list of its own. Each row is inflated from
 * inflate_title and wrapped in a CallControlSettingsBSViewHolder.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings.callcontrolsettingsbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class CallControlSettingsBSAdapter extends RecyclerView.Adapter<CallControlSettingsBSViewHolder> {
    private static String TAG = CallControlSettingsBSAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    private Context context;
    private CallControlSettingsBSPresenter presenter;

    public CallControlSettingsBSAdapter(CallControlSettingsBSPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // Created once from the context passed to the constructor and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public CallControlSettingsBSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        try {
            // attachToRoot is false because RecyclerView attaches the row itself.
            view = inflater.inflate(R.layout.inflate_title, parent, false);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateViewHolder: " + e);
        }
        return new CallControlSettingsBSViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CallControlSettingsBSViewHolder holder, int position) {
        AppLogger.d(TAG, "onBindViewHolder");
        try {
            // Any exception from the presenter, such as an out-of-range position, is logged and
            // swallowed, and the row keeps whatever it showed before.
            presenter.onBindViewHolder(holder, position);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);
        }
    }

    @Override
    public int getItemCount() {
        // This must match the presenter's current list so that the positions passed to
        // onBindViewHolder stay in range.
        return presenter.getItemCount();
    }
}
