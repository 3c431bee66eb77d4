/*
 * Holds the child views of one call-tab row and is used for both the date header layout and the
 * call-log layout. Binding in the constructor fills each field once. Ids missing from the inflated
 * layout leave their fields null, so the binding code must choose fields according to the row's
 * view type.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.call;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerix.unity.mobile.android.R;

public class CallTabViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.typeIv)
    public ImageView typeIv;
    @BindView(R.id.nameTv)
    public TextView nameTv;
    @BindView(R.id.numberTv)
    public TextView numberTv;
    @BindView(R.id.timeTv)
    public TextView timeTv;
    @BindView(R.id.callLogLayout)
    public ConstraintLayout callLogLayout;
    @BindView(R.id.dateTv)
    public TextView dateTv;
    @BindView(R.id.callIv)
    public ImageView callIv;
    @BindView(R.id.crmIv)
    public ImageView crmIv;
    @BindView(R.id.callLayout)
    public RelativeLayout callLayout;

    public CallTabViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
