/*
 * Holds a header row of a RecyclerView list whose only view, headerTv, ButterKnife binds from the
 * item view passed in.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerix.unity.mobile.android.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.headerTv)
    public TextView headerTv;


    public HeaderViewHolder(View itemView) {
        super(itemView);
        // The item layout must contain R.id.headerTv for this binding to succeed.
        ButterKnife.bind(this, itemView);
    }
}
