/*
 * Shows each Request as a row with a rounded avatar, name, office, ability text and a check box
 * that mirrors whether the request is chosen. Rows are recycled through the itemView holder stored
 * in the view tag, so each bind must overwrite every field from the current Request. The adapter
 * only copies isChoose into the box and attaches no listener to it.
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

/**
 * 自定义listview适配器
 */
public class InviteDetailListViewAdapter extends ArrayAdapter<Request> {
    private int itemLayout;
    private LayoutInflater inflater;

    public InviteDetailListViewAdapter(Context context, int item, List<Request> objects) {
        super(context, item, objects);
        this.itemLayout = item;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Request request = getItem(position);
        itemView view = null;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            view.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            view.cb_invite = (CheckBox) convertView.findViewById(R.id.cb_invite);
            view.tv_office = (TextView) convertView.findViewById(R.id.tv_office);
            view.tv_ability = (TextView) convertView.findViewById(R.id.tv_ability);
            convertView.setTag(view);
        } else {
            view = (itemView) convertView.getTag();
        }
        // Set on every bind, checked or not, so a recycled row never keeps the tick of the request
        // it showed earlier.
        view.cb_invite.setChecked(request.isChoose());
        Tools.setTeacherImageRound(request.getHeadUrl(), view.iv_headurl);
        view.tv_realname.setText(request.getRealname());
        view.tv_office.setText(request.getOffice());
        view.tv_ability.setText(request.getAbility());
        return convertView;
    }

    static class itemView {
        ImageView iv_headurl;
        TextView tv_realname;
        CheckBox cb_invite;
        TextView tv_office;
        TextView tv_ability;
    }
}
