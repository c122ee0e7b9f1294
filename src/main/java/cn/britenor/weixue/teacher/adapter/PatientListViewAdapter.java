/*
 * Renders Contact entries as rows with a round avatar loaded from the contact's headUrl and the
 * contact's realname as the title. getView inflates the layout once per new row and caches the
 * image and text views in an itemView tag. It then sets both again on each call.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.util.List;
import java.util.Map;

public class PatientListViewAdapter extends ArrayAdapter<Contact> {

    private LayoutInflater inflater;

    private int itemLayout;

    public PatientListViewAdapter(Context context, int itemLayoutL, List<Contact> objects) {
        super(context, itemLayoutL, objects);
        itemLayout = itemLayoutL;
        inflater = LayoutInflater.from(context);
    }

    static class itemView {
        ImageView iv_logo;
        TextView tv_title;
    }

    ;

    /* 用来标识选择的item */
    public static Map<Integer, Boolean> isSelected;

    /**
     * A recycled row takes its holder from the tag. Both fields are set every time, so no avatar
     * or name from an earlier contact stays visible. The row layout must contain the ids
     * iv_peer_pic and tv_peer.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        itemView viewHolder = null;
        final Contact item = getItem(position);
        if (null == convertView) {
            convertView = inflater.inflate(itemLayout, null);
            viewHolder = new itemView();
            viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_peer_pic);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_peer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (itemView) convertView.getTag();
        }
        Tools.setImageRound(item.headUrl, viewHolder.iv_logo);
        viewHolder.tv_title.setText(item.realname);
        return convertView;
    }
}
