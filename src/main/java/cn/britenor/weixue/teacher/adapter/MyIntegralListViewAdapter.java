/*
 * Shows each Integral record as a row with the user it came from, its note, the points amount and
 * an operation label. The label is visible for zero or positive amounts and hidden for negative
 * ones. Rows are recycled through an itemView holder in the view tag.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Integral;
import cn.britenor.weixue.teacher.R;

import java.util.List;

/**
 * 我的积分listView布局
 */
public class MyIntegralListViewAdapter extends ArrayAdapter<Integral> {
    private LayoutInflater inflater;
    private int itemLayout;

    public MyIntegralListViewAdapter(Context context, int item, List<Integral> objects) {
        super(context, item, objects);
        this.itemLayout = item;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Integral integral = getItem(position);
        itemView view = null;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            view.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            view.tv_integral_number = (TextView) convertView.findViewById(R.id.tv_integral_number);
            view.tv_operation = (TextView) convertView.findViewById(R.id.tv_operation);
            convertView.setTag(view);
        }else{
            view = (itemView)convertView.getTag();
        }

        view.tv_realname.setText(integral.getFromUser());
        view.tv_title.setText(integral.getNote());
        // Zero counts here, so an entry of 0 points still shows the label while one of -5 hides
        // it. Both branches run every time so a recycled row drops the previous entry's
        // visibility.
        if (integral.getJifen()>=0){
            view.tv_operation.setVisibility(View.VISIBLE);
        }else{
            view.tv_operation.setVisibility(View.GONE);
        }
        // Appending "" turns the amount into text, so setText shows the number itself rather than
        // treating an int as a resource id; an int amount of 20 shows as "20".
        view.tv_integral_number.setText(integral.getJifen()+"");
        return convertView;
    }

    static class itemView {
        TextView tv_realname;
        TextView tv_title;
        TextView tv_integral_number;
        TextView tv_operation;
    }
}
