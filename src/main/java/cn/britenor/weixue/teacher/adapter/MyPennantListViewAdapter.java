/*
 * Lists MyPennant records, one row each, showing the user the pennant came from and its amount.
 * Child views are cached in an itemView holder stored as the row tag, so recycled rows skip
 * findViewById.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.MyPennant;
import cn.britenor.weixue.teacher.R;

import java.util.List;

/**
 * 我的锦旗listView布局
 */
public class MyPennantListViewAdapter extends ArrayAdapter<MyPennant> {
    private LayoutInflater inflater;
    private int itemLayout;

    public MyPennantListViewAdapter(Context context, int item, List<MyPennant> objects) {
        super(context, item, objects);
        this.itemLayout = item;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyPennant myPennant = getItem(position);
        itemView view = null;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            view.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            convertView.setTag(view);
        }else{
            view = (itemView)convertView.getTag();
        }

        view.tv_realname.setText(myPennant.getFromUser());
        // Concatenating "" turns the amount into a String, so setText displays it as text; a bare
        // int would be read as a string resource id.
        view.tv_number.setText(myPennant.getAmount()+"");
        return convertView;
    }

    static class itemView {
        TextView tv_realname;
        TextView tv_number;
    }
}
