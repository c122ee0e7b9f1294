/*
 * Shows VIP service entries as simple rows with a head image loaded from the entry's URL and the
 * entry's real name. Rows are recycled through a holder kept in the view tag. There are no buttons
 * or callbacks, so a bind only refreshes the image and the text.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.VIPService;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.util.List;
import java.util.Map;

public class VipPatientListAdapter extends ArrayAdapter<VIPService> {
    private int itemLayout;
    private LayoutInflater inflater;
    public static Map<Integer, Boolean> isSelected;

    public VipPatientListAdapter(Context context, int layout, List<VIPService> list) {
        super(context, layout, list);
        itemLayout = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView listItemView = null;
        VIPService bean = getItem(position);
        // A new row is inflated with a null parent and its two views are looked up once; recycled
        // rows reuse the tagged holder.
        if(convertView == null)
        {
            convertView = inflater.inflate(itemLayout, null);
            listItemView = new itemView();
            // The holder field iv_img is bound to the view with ID iv_logo, so a layout passed to
            // this adapter must contain iv_logo and tv_name.
            listItemView.iv_img = (ImageView) convertView.findViewById(R.id.iv_logo);
            listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(listItemView);
        }else{
            listItemView = (itemView)convertView.getTag();
        }

        // The image is reset on every bind from the current entry's head URL, so a recycled row is
        // pointed at the new entry's URL.
        Tools.setImageRound(bean.getHeadUrl(), listItemView.iv_img);

        listItemView.tv_name.setText(bean.getRealname());

        return convertView;
    }

    static class itemView
    {
        ImageView iv_img;
        TextView tv_name;
    }
}
