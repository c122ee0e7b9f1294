/*
 * Binds each price setting to a row showing its type text and money amount, reusing rows through a
 * holder stored in the view tag.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.SettingPrice;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class SettingPriceListViewAdapter extends ArrayAdapter<SettingPrice> {
    private int itemLayout;
    private LayoutInflater inflater;

    public SettingPriceListViewAdapter(Context context, int layout, List<SettingPrice> list) {
        super(context, layout, list);
        itemLayout = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView listItemView = null;
        SettingPrice bean = getItem(position);

        // Inflation and the two findViewById lookups happen only when there is no row to recycle.
        if(convertView == null)
        {
            // With a null parent, the layout_* attributes on the root of the item layout are not
            // resolved against the list.
            convertView = inflater.inflate(itemLayout, null);
            listItemView = new itemView();
            listItemView.tv_doctor_type = (TextView) convertView.findViewById(R.id.tv_doctor_type);
            listItemView.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(listItemView);
        }else{
            listItemView = (itemView)convertView.getTag();
        }

        listItemView.tv_doctor_type.setText(bean.getDoctorType());
        // The empty-string concatenation passes a String to setText, so a numeric amount is shown
        // as digits and not looked up as a resource ID.
        listItemView.tv_money.setText(bean.getMoney() + "");

        return convertView;
    }

    static class itemView
    {
        TextView tv_doctor_type;
        TextView tv_money;
    }
}
