/*
 * Displays OrderInformation records in rows of item_unfinshorder, with the same fields as
 * MyFinshOrderAdapter plus a vehicle count. getView reuses a recycled row's ViewHolder when one is
 * passed in; otherwise it inflates the layout and caches its seven child views. It then rebinds
 * every field and the image from the record at that position.
 */
package com.android.zhangrui.car.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean.OrderInformation;

import java.util.List;

public class MyUnFinshOrderAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<OrderInformation> mlist;
    ImageLoader imageLoader;

    public MyUnFinshOrderAdapter(Context context, List<OrderInformation> data) {
        this.mlist = data;
        mInflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader();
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // New rows only: the seven findViewById lookups run once per inflated row, and later calls
        // reach the same views through the tag.
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_unfinshorder, null);
            holder.customername=(TextView)convertView.findViewById(R.id.item_name);
            holder.phonenumber=(TextView)convertView.findViewById(R.id.item_phone);
            holder.ID=(TextView)convertView.findViewById(R.id.item_ID);
            holder.taketime=(TextView)convertView.findViewById(R.id.item_time);
            holder.successid=(TextView)convertView.findViewById(R.id.item_successid);
            holder.carnumber=(TextView)convertView.findViewById(R.id.item_carnumber);
            holder.imageView = (ImageView)convertView.findViewById(R.id.item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderInformation order = mlist.get(position);
        holder.customername.setText(order.getCustomername());
        holder.phonenumber.setText(order.getPhonenumber());
        holder.ID.setText(order.getID());
        holder.taketime.setText(order.getUpdatedAt());
        holder.successid.setText(order.getSuccessid());

        // The count is followed by a space and the unit 辆, so a number of 2 displays as "2 辆".
        holder.carnumber.setText(order.getNumber()+" 辆");
        imageLoader.showAsyncTask(holder.imageView,mlist.get(position).getImg().toString());
        // Green only for the exact status 已完成 and red for all other text, including the same word
        // with surrounding spaces; both colors are set so recycled rows are reset.
        if (order.getSuccessid().equals("已完成")){
            holder.successid.setTextColor(Color.GREEN);
        }else {
            holder.successid.setTextColor(Color.RED);
        }


        return convertView;

    }

    class ViewHolder
    {
        public TextView customername;
        public TextView phonenumber;
        public TextView ID;
        /**
         * Holds the count label, which is filled from getNumber rather than from a car number
         * field.
         */
        public TextView carnumber;
        public TextView taketime;
        public TextView successid;
        public ImageView imageView;

    }
}
