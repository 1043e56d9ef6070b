/*
 * ListView adapter that shows each Discount's text in one TextView per row, reusing recycled row
 * views.
 */
package com.android.zhangrui.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean.Discount;

import java.util.List;

/**
 * Binds Discount rows to item_discount views.
 */
public class DiscountAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference; getCount and getView read it directly.
     */
    private List<Discount> mlist;

    public DiscountAdapter(Context context, List<Discount> data) {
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
        // The position is used as the id.
        return position;
    }
    /**
     * Recycled rows are reused, but the TextView is looked up on every call because no holder is
     * stored in the tag.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_discount, null);
        }
        TextView discount = (TextView) convertView.findViewById(R.id.item_discount);
        discount.setText(mlist.get(position).getDiscount());
        return convertView;
    }
}
