/*
 * Binds a list of OrderInformation records to rows built from item_customer, using the same
 * inflate-once, ViewHolder-in-tag recycling as the other adapters. Each getView call copies name,
 * phone, ID, number and creation time straight into TextViews, then decides how the total price is
 * shown.
 */
package com.android.zhangrui.car.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean.OrderInformation;

import java.util.List;

public class CustomerAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<OrderInformation> mlist;

    public CustomerAdapter(Context context, List<OrderInformation> data) {
        this.mlist = data;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount()
    {
        return mlist.size();
    }
    public Object getItem(int position)
    {
        return mlist.get(position);
    }
    public long getItemId(int position)
    {
        return position;
    }
    /**
     * The parent argument is not used; rows are inflated without a parent.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_customer, null);
            holder.customername=(TextView)convertView.findViewById(R.id.item_name);
            holder.phonenumber=(TextView)convertView.findViewById(R.id.item_phone);
            holder.ID=(TextView)convertView.findViewById(R.id.item_ID);
            holder.number=(TextView)convertView.findViewById(R.id.item_number);
            holder.taketime=(TextView)convertView.findViewById(R.id.item_time);
            holder.totalprice=(TextView)convertView.findViewById(R.id.item_totalprice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each call, since a recycled row still holds the previous
        // record's text.
        holder.customername.setText(mlist.get(position).getCustomername());
        holder.phonenumber.setText(mlist.get(position).getPhonenumber());
        holder.ID.setText(mlist.get(position).getID());
        holder.number.setText(mlist.get(position).getNumber());
        holder.taketime.setText(mlist.get(position).getCreatedAt());
        // Only the exact string "0" counts as unsettled: "0" shows 未结算 in red, while "350" or even
        // "0.0" is shown as-is in green. The color is set in both branches so a recycled row never
        // keeps the other state's color.
        if (mlist.get(position).getTotalprice().equals("0")){
            holder.totalprice.setText("未结算");
            holder.totalprice.setTextColor(Color.RED);
        }else {
            holder.totalprice.setText(mlist.get(position).getTotalprice());
            holder.totalprice.setTextColor(Color.GREEN);
        }


        return convertView;

    }

    class ViewHolder
    {
        public TextView customername;
        public TextView phonenumber;
        public TextView ID;
        public TextView number;
        public TextView taketime;
        public TextView totalprice;

    }
}
