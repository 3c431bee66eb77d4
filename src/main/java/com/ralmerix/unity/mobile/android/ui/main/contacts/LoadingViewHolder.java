/*
 * Holds a loading row in a RecyclerView; it declares no bound fields, so the bind call fills
 * nothing of its own.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class LoadingViewHolder extends  RecyclerView.ViewHolder {

    public LoadingViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
    }
}
