/*
 * Holds the views of one call row; the constructor binds the annotated fields from the row view,
 * so the presenter's onBindViewHolder can set name, status, timer and CRM type directly.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerix.unity.mobile.android.R;

public class CallControlViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.statusIv) public ImageView statusIv;
    @BindView(R.id.nameTv) public TextView nameTv;
    @BindView(R.id.statusTv) public TextView statusTv;
    @BindView(R.id.timerCm) public Chronometer timerCm;
    @BindView(R.id.crmTypeTv) public TextView crmTypeTv;

    public CallControlViewHolder(View itemView) {
        super(itemView);
        // Must run before any field is read, or the fields stay null.
        ButterKnife.bind(this,itemView);
    }

}
