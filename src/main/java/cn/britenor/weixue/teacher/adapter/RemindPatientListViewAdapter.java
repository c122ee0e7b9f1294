/*
 * Lists RemindPatient entries with a round avatar, the patient's name and a reminder tip count.
 * getView inflates each new row once and caches the three views in an itemView tag. It sets them
 * again on every call, so recycled rows show the current patient.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.RemindPatient;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class RemindPatientListViewAdapter extends ArrayAdapter<RemindPatient> {

    private LayoutInflater inflater;

    private int itemLayout;

    public RemindPatientListViewAdapter(Context context, int itemLayoutL, List<RemindPatient> objects) {
        super(context, itemLayoutL, objects);
        itemLayout = itemLayoutL;
        inflater = LayoutInflater.from(context);
    }

    static class itemView {
        ImageView iv_headurl;
        TextView tv_realname;
        TextView tv_tipCount;
    }

    ;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView viewHolder = null;
        final RemindPatient item = getItem(position);
        if (null == convertView) {
            convertView = inflater.inflate(itemLayout, null);
            viewHolder = new itemView();
            viewHolder.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            viewHolder.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            viewHolder.tv_tipCount = (TextView) convertView.findViewById(R.id.tv_tipCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (itemView) convertView.getTag();
        }
        Tools.setImageRound(item.getHeadUrl(),viewHolder.iv_headurl);
        viewHolder.tv_realname.setText(item.getRealname());
        // Appending "" turns the count into a String. If getTipCount returns an int, passing it
        // straight to setText(int) would treat it as a string resource id instead of showing the
        // number. For example, a count of 3 is shown as "3".
        viewHolder.tv_tipCount.setText(item.getTipCount() + "");
        return convertView;
    }
}
