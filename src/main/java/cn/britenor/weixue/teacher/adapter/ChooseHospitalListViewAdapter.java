/*
 * Lists Hospital items by name, one TextView row each, built from the layout passed in. A row is
 * inflated only when the list supplies no reusable view. Its TextView is then kept in an itemView
 * holder attached as the tag, so later binds only replace the hospital name.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Hospital;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class ChooseHospitalListViewAdapter extends ArrayAdapter<Hospital> {

    private LayoutInflater inflater;
    private int itemLayout;

    /**
     * The layout must contain a TextView with id tv_hospital, since getView writes to it without a
     * null check.
     */
    public ChooseHospitalListViewAdapter(Context context, int itemLayout, List<Hospital> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hospital hospital = getItem(position);
        itemView oneView;

        if (convertView == null) {
            // A null root leaves the row unattached, as the list expects from getView; root-level
            // layout_* attributes are then ignored.
            convertView = inflater.inflate(itemLayout, null);
            // 获取item布局控件
            oneView = new itemView();
            oneView.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);

            // 设置控件集到convertView
            convertView.setTag(oneView);
        } else {
            oneView = (itemView) convertView.getTag();
        }
        // 设置内容
        oneView.tv_hospital.setText(hospital.getName());

        return convertView;
    }

    static class itemView {
        TextView tv_hospital;
    }
}
