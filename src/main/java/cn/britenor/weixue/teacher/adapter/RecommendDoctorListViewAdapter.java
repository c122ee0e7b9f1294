/*
 * Lists Request entries as rows with a round teacher avatar, name, office, ability text and an
 * invite checkbox set from the item's isChoose flag. getView inflates each new row once and keeps
 * its five views in an itemView tag. It sets all of them again on each call, so recycled rows show
 * only the current request.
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

import cn.britenor.weixue.library.entity.Request;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class RecommendDoctorListViewAdapter extends ArrayAdapter<Request> {

    private LayoutInflater inflater;

    private int itemLayout;

    public RecommendDoctorListViewAdapter(Context context, int itemLayoutL, List<Request> objects) {
        super(context, itemLayoutL, objects);
        itemLayout = itemLayoutL;
        inflater = LayoutInflater.from(context);
    }

    static class itemView {
        ImageView iv_headurl;
        TextView tv_realname;
        TextView tv_office;
        TextView tv_ability;
        CheckBox cb_invite;
    }

    ;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        itemView viewHolder = null;
        final Request item = getItem(position);
        if (null == convertView) {
            convertView = inflater.inflate(itemLayout, null);
            viewHolder = new itemView();
            viewHolder.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            viewHolder.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            viewHolder.cb_invite = (CheckBox) convertView.findViewById(R.id.cb_invite);
            viewHolder.tv_office = (TextView) convertView.findViewById(R.id.tv_office);
            viewHolder.tv_ability = (TextView) convertView.findViewById(R.id.tv_ability);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (itemView) convertView.getTag();
        }
        // The checkbox only mirrors isChoose; no listener here writes a user's tick back. The
        // selection must be kept on the Request elsewhere and the list redrawn to show it.
        viewHolder.cb_invite.setChecked(item.isChoose());
        // The avatar is loaded with Tools.setTeacherImageRound, not the setImageRound call the
        // other avatar rows in this package use.
        Tools.setTeacherImageRound(item.getHeadUrl(), viewHolder.iv_headurl);
        viewHolder.tv_realname.setText(item.getRealname());
        viewHolder.tv_office.setText(item.getOffice());
        viewHolder.tv_ability.setText(item.getAbility());
        return convertView;
    }
}
