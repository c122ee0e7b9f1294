/*
 * Lists RemindMatter reminders, each row showing an icon picked from the reminder title, a
 * read-status label and the remark text. Rows are inflated once and their views cached in an
 * itemView tag. The views are set again on each getView call.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.RemindMatter;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class RemindMatterListViewAdapter extends ArrayAdapter<RemindMatter> {

    private LayoutInflater inflater;

    private int itemLayout;

    public RemindMatterListViewAdapter(Context context, int itemLayoutL, List<RemindMatter> objects) {
        super(context, itemLayoutL, objects);
        itemLayout = itemLayoutL;
        inflater = LayoutInflater.from(context);
    }

    static class itemView {
        ImageView iv_headurl;
        ImageView iv_read;
        TextView tv_status;
        TextView tv_remark;
    }

    ;

    /**
     * A recycled row takes its views from the tag, and the label and remark are overwritten on
     * every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView viewHolder = null;
        final RemindMatter item = getItem(position);
        if (null == convertView) {
            convertView = inflater.inflate(itemLayout, null);
            viewHolder = new itemView();
            viewHolder.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            viewHolder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.iv_read = (ImageView) convertView.findViewById(R.id.iv_read);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (itemView) convertView.getTag();
        }
        // Only an exact match of one of the two title strings sets an icon here, one drawable per
        // string. Other titles do not change the image view.
        if (item.getTitle().equals("某一医疗事项")) {
            viewHolder.iv_headurl.setImageResource(R.drawable.time);
        }
        if (item.getTitle().equals("医疗定期提醒")) {
            viewHolder.iv_headurl.setImageResource(R.drawable.remend);
        }
        // readStatus 2 selects the acknowledged label. Every other value, such as 0 or 1, gets the
        // not-acknowledged label.
        if (item.getReadStatus() == 2) {
            viewHolder.tv_status.setText("已知悉");
        } else {
            viewHolder.tv_status.setText("未知悉");
        }
        viewHolder.tv_remark.setText(item.getRemark());
        return convertView;
    }
}
