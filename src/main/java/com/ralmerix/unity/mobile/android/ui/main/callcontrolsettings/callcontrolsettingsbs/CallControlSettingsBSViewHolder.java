/*
 * Holds one row of the bridge list and exposes its title TextView, which ButterKnife looks up when
 * the holder is built.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings.callcontrolsettingsbs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerix.unity.mobile.android.R;

public class CallControlSettingsBSViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.titleTv)
    TextView titleTv;

    public CallControlSettingsBSViewHolder(View itemView) {
        super(itemView);
        // Binding in the constructor means titleTv is set before any onBindViewHolder call.
        ButterKnife.bind(this, itemView);
    }
}
