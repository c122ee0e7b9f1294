/*
 * Shows Province items by their province name, one row each, inflated from the layout handed in.
 * Rows are created only when convertView is null. The name TextView is kept in an itemView holder
 * stored as the tag, so a recycled row is rebound by replacing its text alone.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Province;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class ChooseProvinceListViewAdapter extends ArrayAdapter<Province> {

    private LayoutInflater inflater;
    private int itemLayout;

    /**
     * The layout must contain a TextView with id tv_province, because getView uses that lookup
     * without a null check.
     */
    public ChooseProvinceListViewAdapter(Context context, int itemLayout, List<Province> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Province province = getItem(position);
        itemView oneView;

        if (convertView == null) {
            // Inflated with no parent, so the view returned to the list is not yet attached
            // anywhere.
            convertView = inflater.inflate(itemLayout, null);
            // 获取item布局控件
            oneView = new itemView();
            oneView.tv_province = (TextView) convertView.findViewById(R.id.tv_province);

            // 设置控件集到convertView
            convertView.setTag(oneView);
        } else {
            oneView = (itemView) convertView.getTag();
        }
        // 设置内容
        oneView.tv_province.setText(province.getProName());

        return convertView;
    }

    static class itemView {
        TextView tv_province;
    }

}
