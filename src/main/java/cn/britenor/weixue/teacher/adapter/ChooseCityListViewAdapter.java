/*
 * Lists City items by their city name, one TextView per row from the layout given to the
 * constructor. New rows are inflated only when the list has no view to recycle. The name view is
 * cached in an itemView holder stored as the tag, and each bind just replaces the text.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.City;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class ChooseCityListViewAdapter extends ArrayAdapter<City> {

    private LayoutInflater inflater;
    private int itemLayout;

    /**
     * The layout passed here must hold a TextView with id tv_city; getView uses it without
     * checking for null.
     */
    public ChooseCityListViewAdapter(Context context, int itemLayout, List<City> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        City city = getItem(position);
        itemView oneView;

        if (convertView == null) {
            // Inflated without a parent, so the list attaches the row itself after getView returns
            // it.
            convertView = inflater.inflate(itemLayout, null);
            // 获取item布局控件
            oneView = new itemView();
            oneView.tv_city = (TextView) convertView.findViewById(R.id.tv_city);

            // 设置控件集到convertView
            convertView.setTag(oneView);
        } else {
            oneView = (itemView) convertView.getTag();
        }
        // 设置内容
        oneView.tv_city.setText(city.getCityName());
        return convertView;
    }

    static class itemView {
        TextView tv_city;
    }
}
