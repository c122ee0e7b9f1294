/*
 * Fills each schedule row with part time, title, contact and type, reusing rows through a holder
 * stored in the view tag. Every bind overwrites all four texts, so no row keeps state from an
 * earlier entry.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Schedule;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class ScheduleListViewAdapter extends ArrayAdapter<Schedule> {
    private int itemLayout;
    private LayoutInflater inflater;

    public ScheduleListViewAdapter(Context context, int layout, List<Schedule> list) {
        super(context, layout, list);
        itemLayout = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView listItemView = null;
        Schedule bean = getItem(position);

        // Only a new row pays for inflation and the four findViewById lookups; recycled rows get
        // the same holder back from their tag.
        if(convertView == null)
        {
            // With a null parent, the layout_* attributes on the item's root are not applied
            // relative to the list.
            convertView = inflater.inflate(itemLayout, null);
            listItemView = new itemView();
            listItemView.tv_partTime = (TextView) convertView.findViewById(R.id.tv_partTime);
            listItemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            listItemView.tv_linkman = (TextView) convertView.findViewById(R.id.tv_linkman);
            listItemView.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(listItemView);
        }else{
            listItemView = (itemView)convertView.getTag();
        }

        listItemView.tv_partTime.setText(bean.getPartTime());
        listItemView.tv_title.setText(bean.getTitle());
        listItemView.tv_linkman.setText(bean.getLinkman());
        // Appending an empty string turns the type into a String first. A numeric value passed on
        // its own would select setText(int), which treats the number as a string resource ID.
        listItemView.tv_type.setText(bean.getType() + "");

        return convertView;
    }

    static class itemView
    {
        TextView tv_partTime;
        TextView tv_title;
        TextView tv_linkman;
        TextView tv_type;
    }
}
