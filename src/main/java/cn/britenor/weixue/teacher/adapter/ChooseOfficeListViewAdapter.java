/*
 * Lists Office items by name, one TextView per row, from the layout passed to the constructor. A
 * new row is inflated only without a recycled view. The TextView is then held in an itemView
 * holder set as the tag, so reuse only changes the office name shown.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Office;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class ChooseOfficeListViewAdapter extends ArrayAdapter<Office> {

    private LayoutInflater inflater;
    private int itemLayout;

    /**
     * The layout needs a TextView with id tv_office; getView casts and writes to it without
     * checking for null.
     */
    public ChooseOfficeListViewAdapter(Context context, int itemLayout, List<Office> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Office office = getItem(position);
        itemView oneView;

        if (convertView == null) {
            // A null root returns the row unattached, which the list requires, at the cost of
            // ignoring the root's layout_* attributes.
            convertView = inflater.inflate(itemLayout, null);
            // 获取item布局控件
            oneView = new itemView();
            oneView.tv_office = (TextView) convertView.findViewById(R.id.tv_office);
            // 设置控件集到convertView
            convertView.setTag(oneView);
        } else {
            oneView = (itemView) convertView.getTag();
        }
        // 设置内容
        oneView.tv_office.setText(office.getName());

        return convertView;
    }

    static class itemView {
        TextView tv_office;
    }
}
