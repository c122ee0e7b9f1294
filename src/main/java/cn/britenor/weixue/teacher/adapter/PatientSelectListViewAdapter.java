/*
 * Lists RemindPatient entries, each row showing a round avatar, a name and a checkbox that mirrors
 * the patient's isChoose flag. Rows are inflated once and their views cached in an itemView tag.
 * All three views are set again on every getView call.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.RemindPatient;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class PatientSelectListViewAdapter extends ArrayAdapter<RemindPatient> {

    private LayoutInflater inflater;

    private int itemLayout;

    public PatientSelectListViewAdapter(Context context, int itemLayoutL, List<RemindPatient> objects) {
        super(context, itemLayoutL, objects);
        itemLayout = itemLayoutL;
        inflater = LayoutInflater.from(context);
    }

    static class itemView {
        ImageView iv_headurl;
        TextView tv_realname;
        CheckBox cb_selector;
    }

    ;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        itemView viewHolder = null;
        final RemindPatient item = getItem(position);
        if (null == convertView) {
            convertView = inflater.inflate(itemLayout, null);
            viewHolder = new itemView();
            viewHolder.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            viewHolder.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            viewHolder.cb_selector = (CheckBox) convertView.findViewById(R.id.cb_selector);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (itemView) convertView.getTag();
        }
        // The checkbox only reflects isChoose; nothing in this adapter writes a tick back to the
        // item. A selection must therefore be stored on the RemindPatient elsewhere, and the list
        // refreshed, before it shows. Setting the box on every bind also stops a recycled row from
        // keeping the previous patient's tick.
        viewHolder.cb_selector.setChecked(item.isChoose());
        Tools.setImageRound(item.getHeadUrl(), viewHolder.iv_headurl);
        viewHolder.tv_realname.setText(item.getRealname());
        return convertView;
    }
}
