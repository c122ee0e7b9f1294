/*
 * Shows each RemindPatient as a row with a rounded head image, the real name and a checkbox that
 * mirrors the item's choose flag. getView inflates the row layout given to the constructor only
 * when the list offers no recycled view. It caches the three child views in an itemView holder
 * kept as the view's tag. Every call then rebinds all three from the current item.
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

public class AddRemindPatientListViewAdapter extends ArrayAdapter<RemindPatient> {

    private LayoutInflater inflater;
    private int itemLayout;

    /**
     * The layout id is both handed to ArrayAdapter and kept here, because getView inflates it
     * itself instead of using the base class's default row.
     */
    public AddRemindPatientListViewAdapter(Context context, int itemLayout, List<RemindPatient> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RemindPatient remindPatient = getItem(position);
        itemView oneView;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            oneView = new itemView();
            oneView.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            oneView.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            oneView.cb_selector = (CheckBox) convertView.findViewById(R.id.cb_selector);

            convertView.setTag(oneView);
        } else {
            oneView = (itemView) convertView.getTag();
        }
        // The checkbox only reflects isChoose(); no listener is attached here, so a changed flag
        // on the item appears after the list redraws this row.
        oneView.cb_selector.setChecked(remindPatient.isChoose());
        Tools.setImageRound(remindPatient.getHeadUrl(), oneView.iv_headurl);
        oneView.tv_realname.setText(remindPatient.getRealname());
        return convertView;
    }

    static class itemView {
        ImageView iv_headurl;
        TextView tv_realname;
        CheckBox cb_selector;
    }
}
