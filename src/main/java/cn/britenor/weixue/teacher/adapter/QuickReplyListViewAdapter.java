/*
 * Shows QuickReply messages as text rows with a delete icon. The icon's visibility depends on an
 * adapter-wide edit mode (optionFlag) and on each item's deleteFlag. Views are inflated once per
 * row, cached in an itemView tag and set again on each getView call.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.QuickReply;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class QuickReplyListViewAdapter extends ArrayAdapter<QuickReply> {

    private LayoutInflater inflater;

    private boolean optionFlag = false;

    public boolean isOptionFlag() {
        return optionFlag;
    }

    /**
     * Changing the flag does not refresh the list. Rows change only when getView runs again, for
     * example after notifyDataSetChanged.
     */
    public void setOptionFlag(boolean optionFlag) {
        this.optionFlag = optionFlag;
    }

    private int itemLayout;

    public QuickReplyListViewAdapter(Context context, int itemLayoutL, List<QuickReply> objects) {
        super(context, itemLayoutL, objects);
        itemLayout = itemLayoutL;
        inflater = LayoutInflater.from(context);
    }

    static class itemView {
        TextView tv_content;
        ImageView iv_delete;
    }

    ;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView viewHolder = null;
        final QuickReply item = getItem(position);
        if (null == convertView) {
            convertView = inflater.inflate(itemLayout, null);
            viewHolder = new itemView();
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (itemView) convertView.getTag();
        }
        viewHolder.tv_content.setText(item.messsage);
        // There are three cases. With the mode off, the icon is hidden and its space freed (GONE).
        // With the mode on and deleteFlag set, the delete drawable is shown. With the mode on and
        // no deleteFlag, the icon is hidden but keeps its space (INVISIBLE) and its bitmap is
        // cleared, so the text stays aligned with rows that show the icon.
        if (optionFlag) {
            if (item.deleteFlag) {
                viewHolder.iv_delete.setVisibility(View.VISIBLE);
                viewHolder.iv_delete.setImageResource(R.drawable.delect_icon);
            } else {
                viewHolder.iv_delete.setVisibility(View.INVISIBLE);
                viewHolder.iv_delete.setImageBitmap(null);
            }
        } else {
            viewHolder.iv_delete.setVisibility(View.GONE);
        }
        return convertView;
    }
}
