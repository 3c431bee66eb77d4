/*
 * Holds the views of one call-log row so an adapter can fill them without repeated lookups, and
 * ButterKnife.bind fills the fields in the constructor. Every field is @Nullable, so a row layout
 * may leave any of these ids out; that field then stays null, and code filling a row must check it
 * before use.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerix.unity.mobile.android.R;

public class CallLogViewHolder extends RecyclerView.ViewHolder {
    @Nullable
    @BindView(R.id.typeIv)
    public ImageView typeIv;
    @Nullable
    @BindView(R.id.nameTv)
    public TextView nameTv;
    @Nullable
    @BindView(R.id.numberTv)
    public TextView numberTv;
    @Nullable
    @BindView(R.id.timeTv)
    public TextView timeTv;
    @Nullable
    @BindView(R.id.callLogLayout)
    public ConstraintLayout callLogLayout;
    @Nullable
    @BindView(R.id.dateTv)
    public TextView dateTv;
    @Nullable
    @BindView(R.id.callIv)
    public ImageView callIv;
    @Nullable
    @BindView(R.id.callLayout)
    public RelativeLayout callLayout;
    @Nullable
    @BindView(R.id.crmIv)
    public ImageView crmIv;

    public CallLogViewHolder(View view) {
        super(view);
        // Binding runs once per holder, when the row view is created.
        ButterKnife.bind(this, view);
    }
}
