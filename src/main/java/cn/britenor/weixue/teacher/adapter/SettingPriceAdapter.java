/*
 * Shows price templates as rows with a job title, a whole-number price and a checkbox whose state
 * mirrors the template's choose flag. Rows are recycled through a holder kept in the view tag.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.PriceTemplate;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class SettingPriceAdapter extends ArrayAdapter<PriceTemplate> {
    private int itemLayout;
    private LayoutInflater inflater;

    public SettingPriceAdapter(Context context, int layout, List<PriceTemplate> list) {
        super(context, layout, list);
        itemLayout = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView listItemView = null;
        PriceTemplate bean = getItem(position);

        // New rows are inflated with a null parent and get their views looked up once; recycled
        // rows reuse the tagged holder.
        if(convertView == null)
        {
            convertView = inflater.inflate(itemLayout, null);
            listItemView = new itemView();
            listItemView.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            listItemView.cb_select_month = (CheckBox) convertView.findViewById(R.id.cb_select_month);
            convertView.setTag(listItemView);
        }else{
            listItemView = (itemView)convertView.getTag();
        }

        // The checkbox is set from bean.isChoose() on every bind. No listener is registered here,
        // so a tap on the box is not written back to the template by this class.
        listItemView.cb_select_month.setChecked(bean.isChoose());

        listItemView.tv_name.setText(bean.getJobTitle());
        // The cast binds before the concatenation, so a fractional price such as 12.9 is shown as
        // "12", and -3.7 as "-3".
        listItemView.tv_money.setText((int) bean.getPrice() + "");

        return convertView;
    }

    static class itemView
    {
        TextView tv_name;
        TextView tv_money;
        CheckBox cb_select_month;
    }
}
