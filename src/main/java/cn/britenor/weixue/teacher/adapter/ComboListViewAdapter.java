/*
 * Shows each Combo as a row with its number and its money amount as text. Views are inflated once
 * per row and cached in an itemView holder set as the tag. Each bind converts both values to
 * strings and writes them into the two TextViews.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Combo;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class ComboListViewAdapter extends ArrayAdapter<Combo> {

    private LayoutInflater inflater;
    private int itemLayout;

    /**
     * The layout must contain TextViews with ids tv_number and tv_money; getView writes to both
     * unchecked.
     */
    public ComboListViewAdapter(Context context, int itemLayout, List<Combo> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Combo combo = getItem(position);
        itemView oneView;

        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            // 获取item布局控件
            oneView = new itemView();
            oneView.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            oneView.tv_money = (TextView) convertView.findViewById(R.id.tv_money);

            // 设置控件集到convertView
            convertView.setTag(oneView);
        } else {
            oneView = (itemView) convertView.getTag();
        }
        // 设置内容
        oneView.tv_number.setText(combo.getNumber() + "");
        // If getMoney returns a fractional value, the int cast drops the fraction before display;
        // for example, 19.9 shows as "19".
        oneView.tv_money.setText((int)combo.getMoney()+ "");

        return convertView;
    }

    static class itemView {
        TextView tv_number;
        TextView tv_money;
    }
    
}
