/*
 * Fills one grid cell per AddSchedule with its part-time text and colours the cell from the
 * theme_time_on or theme_time_off colour, depending on whether the item is chosen. A cell is
 * inflated once, and its TextView is cached in an itemView holder set as the tag, so a reused cell
 * only gets a new colour and text.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.AddSchedule;
import cn.britenor.weixue.teacher.R;

import java.util.List;
import java.util.Map;

public class AddScheduleGridViewAdapter extends ArrayAdapter<AddSchedule> {

    private LayoutInflater inflater;
    private int itemLayout;
    public static Map<Integer, Boolean> isSelected;

    public AddScheduleGridViewAdapter(Context context, int itemLayout, List<AddSchedule> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddSchedule add = getItem(position);

        itemView oneView;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            // 获取item布局控件
            oneView = new itemView();
            oneView.tv_partTime = (TextView) convertView.findViewById(R.id.tv_partTime);

            // 设置控件集到convertView
            convertView.setTag(oneView);
        } else {
            oneView = (itemView) convertView.getTag();
        }
        // 设置内容
        if (add.isChoose()) {
            // Both branches set a colour, so a recycled cell that last showed a chosen item turns
            // back to the off colour for an unchosen one.
            oneView.tv_partTime.setBackgroundColor(getContext().getResources().getColor(R.color.theme_time_on));
        } else {
            oneView.tv_partTime.setBackgroundColor(getContext().getResources().getColor(R.color.theme_time_off));
        }
        oneView.tv_partTime.setText(add.getPartTime());

        return convertView;

    }

    static class itemView {
        TextView tv_partTime;
    }
}
