/*
 * Shows District items by their district name, one row each, inflated from the layout handed to
 * the constructor. Recycled rows keep their TextView in an itemView holder set as the tag. Each
 * getView call therefore only writes the current district's name, and a fresh row is inflated only
 * when convertView is null.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.District;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class ChooseDistrictListViewAdapter extends ArrayAdapter<District> {

    private LayoutInflater inflater;
    private int itemLayout;

    /**
     * The layout must include a TextView with id tv_district; the cast and setText in getView
     * assume it exists.
     */
    public ChooseDistrictListViewAdapter(Context context, int itemLayout, List<District> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        District district = getItem(position);
        itemView oneView;

        if (convertView == null) {
            // Passing null as the root returns the inflated row unattached, which is what an
            // adapter must hand back to the list.
            convertView = inflater.inflate(itemLayout, null);
            // 获取item布局控件
            oneView = new itemView();
            oneView.tv_district = (TextView) convertView.findViewById(R.id.tv_district);

            // 设置控件集到convertView
            convertView.setTag(oneView);
        } else {
            oneView = (itemView) convertView.getTag();
        }
        // 设置内容
        oneView.tv_district.setText(district.getDisName());

        return convertView;
    }

    static class itemView {
        TextView tv_district;
    }

}
