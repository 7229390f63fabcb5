/*
 * Shows each purchasable package as a row with its name, price and description, and passes the
 * chosen package id to BuyActivity.topay when the row's buy area is tapped. The adapter keeps the
 * list by reference. The context must be a BuyActivity, because the tap handler casts it.
 */
package com.veldedex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedex.client.BuyActivity;
import com.veldedex.client.R;
import com.veldedex.client.bean.BuyBean;

import java.util.List;

public class BuyAdapter extends RecyclerView.Adapter<BuyAdapter.ViewHolder> {

    private Context mContext;
    private List<BuyBean.DataBean>  mPackageList;

    public BuyAdapter(Context context,List<BuyBean.DataBean>  packageList) {
        mContext = context;
        mPackageList = packageList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.package_item, parent, false));
        // The listener is attached once per holder, not on every bind. It reads the holder's
        // layout position at tap time, so a recycled row pays for the package it currently shows.
        viewHolder.layout_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BuyActivity)mContext).topay(mPackageList.get(viewHolder.getLayoutPosition()).getPackageid());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BuyBean.DataBean  item = mPackageList.get(position);
        // String.valueOf shows a null name as the text "null" instead of failing.
        holder.packageName.setText(String.valueOf(item.getPackageName()));
        // The price string is shown as received with a dollar sign in front; for example, money
        // "4.99" displays as "$4.99".
        holder.price.setText("$"+item.getMoney());
        holder.packageDescription.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return mPackageList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layout_buy;
        TextView packageName;
        TextView price;
        TextView packageDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            layout_buy = itemView.findViewById(R.id.layout_buy);
            packageName = itemView.findViewById(R.id.package_name);
            price = itemView.findViewById(R.id.package_price);
            packageDescription = itemView.findViewById(R.id.package_description);
        }
    }

}
