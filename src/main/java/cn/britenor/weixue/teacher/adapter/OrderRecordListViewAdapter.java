/*
 * Shows OrderRecord entries as rows with a status label, a contents text and a date-time string
 * taken from the item. getView inflates the layout once per new row and keeps the child views in
 * an itemView tag. It then sets status, contents and date again on each call.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.OrderRecord;
import cn.britenor.weixue.teacher.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class OrderRecordListViewAdapter extends ArrayAdapter<OrderRecord> {

    private LayoutInflater inflater;

    private int itemLayout;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");


    /**
     * itemLayoutL is both passed to ArrayAdapter and stored here for inflating rows in getView.
     */
    public OrderRecordListViewAdapter(Context context, int itemLayoutL, List<OrderRecord> objects) {
        super(context, itemLayoutL, objects);
        itemLayout = itemLayoutL;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Cached child views of one row, stored as the row's tag so a recycled row avoids repeated
     * findViewById calls.
     */
    static class itemView {
        Button btn_cancel;
        TextView tv_status;
        TextView tv_dateTime;
        TextView tv_contents;
    }

    ;

    /**
     * Reuses convertView when one is given. Because rows are recycled, each call overwrites
     * status, contents and date, so no value from an earlier record stays visible.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        itemView viewHolder = null;
        final OrderRecord item = getItem(position);
        if (null == convertView) {
            convertView = inflater.inflate(itemLayout, null);
            viewHolder = new itemView();
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tv_dateTime = (TextView) convertView.findViewById(R.id.tv_dateTime);
            viewHolder.tv_contents = (TextView) convertView.findViewById(R.id.tv_contents);
            viewHolder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (itemView) convertView.getTag();
        }
        // Status codes 1 to 4 set a label; any other value clears the text of a recycled row.
        int status = item.getStatus();
        switch (status) {
            case 1:
                viewHolder.tv_status.setText("预约确认");
                break;
            case 2:
                viewHolder.tv_status.setText("预约婉拒");
                break;
            case 3:
                viewHolder.tv_status.setText("联合教学邀请");
                break;
            case 4:
                viewHolder.tv_status.setText("预约取消");
                break;
            default:
                viewHolder.tv_status.setText("");
                break;
        }
        // Contents and dateTime are shown exactly as the item returns them; no parsing or
        // formatting happens here.
        viewHolder.tv_contents.setText(item.getContents());
        viewHolder.tv_dateTime.setText(item.getDateTime());
        return convertView;
    }
}
