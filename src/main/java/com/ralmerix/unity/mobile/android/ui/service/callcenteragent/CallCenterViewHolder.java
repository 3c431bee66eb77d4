/*
 * Holds one call center row's name text, join switch and extension text, which ButterKnife binds
 * by id in the constructor; the presenter sets these package-private fields when binding.
 */
package com.ralmerix.unity.mobile.android.ui.service.callcenteragent;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerix.unity.mobile.android.R;

public class CallCenterViewHolder extends RecyclerView.ViewHolder{
    @BindView(R.id.callcenterNameTv)
    TextView callcenterNameTv;
    @BindView(R.id.joinCb)
    Switch joinCb;
    @BindView(R.id.extensionTv)
    TextView extensionTv;

    public CallCenterViewHolder(View view){
        super(view);
        ButterKnife.bind(this, view);
    }
}
