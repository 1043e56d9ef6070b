/*
 * Feeds a list of CarInformation records into an AdapterView, one row per record. getView inflates
 * item_carinformation only for new rows and caches the child views in a ViewHolder stored as the
 * row's tag. On every call, for new or recycled rows alike, it fills the text fields from the
 * record at that position and passes the image string to imageLoader. The constructor keeps the
 * list by reference, so later changes to it show up in getCount and getView.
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
import com.android.zhangrui.car.bean.CarInformation;

import java.util.List;

public class CarInformationAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CarInformation> mlist;
    /**
     * One ImageLoader per adapter, shared by every row this adapter binds.
     */
    ImageLoader imageLoader;

    public CarInformationAdapter(Context context, List<CarInformation> data) {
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
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available; only then are the layout inflated
        // and the six child lookups done.
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_carinformation, null);
            holder.carnumber=(TextView)convertView.findViewById(R.id.carnumber);
            holder.carmodels=(TextView)convertView.findViewById(R.id.carmodels);
            holder.price=(TextView)convertView.findViewById(R.id.price);
            holder.choice=(TextView)convertView.findViewById(R.id.choice);
            holder.classifier=(TextView)convertView.findViewById(R.id.classifier);
            holder.imgcar = (ImageView)convertView.findViewById(R.id.imgcar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.carnumber.setText(mlist.get(position).getCarnumber().toString());
        holder.carmodels.setText(mlist.get(position).getCarmodels().toString());
        holder.price.setText(mlist.get(position).getPrice().toString());
        holder.choice.setText(mlist.get(position).getChoiceid().toString());
        holder.classifier.setText(mlist.get(position).getClassifier().toString());
        imageLoader.showAsyncTask(holder.imgcar,mlist.get(position).getImg().toString());
        // Both branches set a color because rows are recycled: a row that showed 已出租 in red would
        // otherwise stay red for the next record. Any other status text turns green, including the
        // same word with extra spaces.
        if (mlist.get(position).getChoiceid().toString().equals("已出租")){
            holder.choice.setTextColor(Color.RED);
        }else {
            holder.choice.setTextColor(Color.GREEN);
        }


        return convertView;

    }



    class ViewHolder
    {
        private TextView carnumber;
        private TextView carmodels;
        private TextView price;
        private TextView choice;
        private TextView classifier;
        private ImageView imgcar;

    }
}
