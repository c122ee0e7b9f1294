/*
 * Lists EveryMonth entries, each row showing its month number followed by the suffix 号, and reuses
 * rows through an itemView holder kept in the view tag.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.EveryMonth;
import cn.britenor.weixue.teacher.R;

import java.util.List;

/**
 * 个人中心listView布局
 */
public class MonthNumberListViewAdapter extends ArrayAdapter<EveryMonth> {
    private LayoutInflater inflater;
    private int itemLayout;

    public MonthNumberListViewAdapter(Context context, int item, List<EveryMonth> objects) {
        super(context, item, objects);
        this.itemLayout = item;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EveryMonth everyMonth = getItem(position);
        itemView view = null;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.tv_monthNumber = (TextView) convertView.findViewById(R.id.tv_monthNumber);
            convertView.setTag(view);
        }else{
            view = (itemView)convertView.getTag();
        }

        // Concatenation yields a String, so a month number of 15 is shown as "15号". A bare int
        // passed to setText would be taken as a string resource id instead.
        view.tv_monthNumber.setText(everyMonth.getMonthNumber()+"号");
        return convertView;
    }
    static class itemView{
        TextView tv_monthNumber;
    }
}
