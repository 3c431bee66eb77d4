/*
 * Holds the views of one phone number row, the number text and a delete icon, bound by ButterKnife
 * from the row layout. Either field stays null if the layout lacks that id.
 */
package com.ralmerix.unity.mobile.android.ui.service.simultaneousringpersonal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerix.unity.mobile.android.R;

public class SimultaneousRingViewHolder extends RecyclerView.ViewHolder {

    @Nullable
    @BindView(R.id.phoneTv)
    TextView phoneTv;

    @Nullable
    @BindView(R.id.deleteIv)
    ImageView deleteIv;

    public SimultaneousRingViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
