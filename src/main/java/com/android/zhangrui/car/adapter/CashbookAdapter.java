/*
 * ListView adapter over a list of Cashbook rows, showing each entry's name, pay-or-income label
 * and amount along with a time. Row views are recycled, and a ViewHolder kept in each row's tag
 * holds its four text views, so findViewById runs only when a row is first inflated.
 */
package com.android.zhangrui.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean.Cashbook;

import java.util.List;

/**
 * Binds Cashbook rows to item_cashbook views. The time shown is updatedAt, since cashbooktime is
 * never set.
 */
public class CashbookAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The list is held by reference, not copied, so later changes to it show once the adapter is
     * told to refresh.
     */
    private List<Cashbook> mlist;

    public CashbookAdapter(Context context, List<Cashbook> data) {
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
        // The row position doubles as the id; no stable ids are provided.
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_cashbook, null);
            holder.cashbookname=(TextView)convertView.findViewById(R.id.item_name);
            holder.payorincome=(TextView)convertView.findViewById(R.id.item_payorincome);
            holder.cashbookmoney=(TextView)convertView.findViewById(R.id.item_money);
            holder.cashbooktime=(TextView)convertView.findViewById(R.id.item_time);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder, so only the texts are rebound below.
            holder = (ViewHolder) convertView.getTag();
        }
        Cashbook cashbook = mlist.get(position);
        holder.cashbookname.setText(cashbook.getCashbookname());
        holder.payorincome.setText(cashbook.getPayorincome());
        holder.cashbookmoney.setText(cashbook.getCashbookmoney());
        holder.cashbooktime.setText(cashbook.getUpdatedAt());
        return convertView;
    }

    /**
     * Keeps the four text views of one row so a recycled row needs no lookups.
     */
    class ViewHolder
    {
        public TextView cashbookname;
        public TextView payorincome;
        public TextView cashbookmoney;
        public TextView cashbooktime;
    }
}
