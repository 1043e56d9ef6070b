/*
 * Shows OrderInformation records as rows of item_finshorder, each with customer name, phone, ID,
 * update time, status text and an image. getView inflates the layout and caches its views in a
 * ViewHolder only for new rows. It then reads the record at the position once into a local and
 * hands the ImageView plus the record's image string to the shared imageLoader.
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

public class MyFinshOrderAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<OrderInformation> mlist;
    ImageLoader imageLoader;

    public MyFinshOrderAdapter(Context context, List<OrderInformation> data) {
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
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_finshorder, null);
            holder.customername=(TextView)convertView.findViewById(R.id.item_name);
            holder.phonenumber=(TextView)convertView.findViewById(R.id.item_phone);
            holder.ID=(TextView)convertView.findViewById(R.id.item_ID);
            holder.taketime=(TextView)convertView.findViewById(R.id.item_time);
            holder.successid=(TextView)convertView.findViewById(R.id.item_successid);
            holder.imageView = (ImageView)convertView.findViewById(R.id.item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Fetched once so the setters below all read a single record; the image call still goes
        // through mlist.get, which returns the same element.
        OrderInformation order = mlist.get(position);
        holder.customername.setText(order.getCustomername());
        holder.phonenumber.setText(order.getPhonenumber());
        holder.ID.setText(order.getID());
        // The time shown is the record's update time, not its creation time as in CustomerAdapter.
        holder.taketime.setText(order.getUpdatedAt());
        holder.successid.setText(order.getSuccessid());
        imageLoader.showAsyncTask(holder.imageView,mlist.get(position).getImg().toString());
        // Status text exactly equal to 已完成 turns green; anything else, for example an empty
        // string, turns red. Setting the color in both branches keeps a recycled row from carrying
        // over the previous record's color.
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
        public TextView taketime;
        public TextView successid;
        public ImageView imageView;

    }
}
