/*
 * Binds each quick-reply entry to a reusable list row that shows its message text and, while
 * option mode is on, a delete icon for that entry. Rows are recycled through a holder kept in the
 * view tag, so each call only rebinds data. The optionFlag field is read by every row. After
 * calling setOptionFlag, the caller must refresh the list, for example with notifyDataSetChanged,
 * before the visible rows show the new mode.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.RemindQuickReply;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class RemindQuickReplyListViewAdapter extends ArrayAdapter<RemindQuickReply> {
    private int itemLayout;
    private LayoutInflater inflater;
    /**
     * Starts as false, so a new adapter hides every delete icon until setOptionFlag(true) is
     * called.
     */
    private boolean optionFlag = false;

    public RemindQuickReplyListViewAdapter(Context context, int layout, List<RemindQuickReply> list) {
        super(context, layout, list);
        itemLayout = layout;
        inflater = LayoutInflater.from(context);
    }

    public boolean isOptionFlag() {
        return optionFlag;
    }

    public void setOptionFlag(boolean optionFlag) {
        this.optionFlag = optionFlag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView listItemView = null;
        RemindQuickReply bean = getItem(position);

        if(convertView == null)
        {
            convertView = inflater.inflate(itemLayout, null);
            listItemView = new itemView();
            listItemView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            listItemView.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            // The holder is stored in the tag so that a recycled row can skip the findViewById
            // lookups; the cast in the else branch depends on every row having been tagged here.
            convertView.setTag(listItemView);
        }else{
            listItemView = (itemView)convertView.getTag();
        }

        listItemView.tv_content.setText(bean.messsage);
        // There are three outcomes. With option mode off, the icon is GONE and takes no space.
        // With option mode on and deleteFlag false, the icon is INVISIBLE with its image cleared,
        // but its space is kept. With deleteFlag true, the icon is shown.
        if(optionFlag){
            if(bean.deleteFlag){
                listItemView.iv_delete.setVisibility(View.VISIBLE);
                listItemView.iv_delete.setImageResource(R.drawable.delect_icon);
            }else{
                listItemView.iv_delete.setVisibility(View.INVISIBLE);
                listItemView.iv_delete.setImageBitmap(null);
            }
        }else{
            listItemView.iv_delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class itemView
    {
        TextView tv_content;
        ImageView iv_delete;
    }
}
