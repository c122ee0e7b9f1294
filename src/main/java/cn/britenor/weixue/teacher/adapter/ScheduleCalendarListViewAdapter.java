/*
 * Fills each row of a schedule list with the entry's part time, title and contact text, reusing
 * rows through a holder stored in the view's tag. Rows keep no state between calls.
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

public class ScheduleCalendarListViewAdapter extends ArrayAdapter<Schedule> {
    private int itemLayout;
    private LayoutInflater inflater;

    public ScheduleCalendarListViewAdapter(Context context, int layout, List<Schedule> list) {
        super(context, layout, list);
        itemLayout = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView listItemView = null;
        Schedule bean = getItem(position);

        // A null convertView means there is no row to recycle, so one is inflated and its three
        // TextViews are looked up once; the getTag cast below relies on every recycled row having
        // been tagged in this branch.
        if(convertView == null)
        {
            // With a null parent, the layout_* attributes on the item's root are not resolved
            // against the list.
            convertView = inflater.inflate(itemLayout, null);
            listItemView = new itemView();
            listItemView.tv_partTime = (TextView) convertView.findViewById(R.id.tv_partTime);
            listItemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            listItemView.tv_linkman = (TextView) convertView.findViewById(R.id.tv_linkman);
            convertView.setTag(listItemView);
        }else{
            listItemView = (itemView)convertView.getTag();
        }

        // All three texts are set on every call, so a recycled row never keeps values from the
        // entry it showed before.
        listItemView.tv_partTime.setText(bean.getPartTime());
        listItemView.tv_title.setText(bean.getTitle());
        listItemView.tv_linkman.setText(bean.getLinkman());

        return convertView;
    }

    static class itemView
    {
        TextView tv_partTime;
        TextView tv_title;
        TextView tv_linkman;
    }
}
