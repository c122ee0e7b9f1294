/*
 * Lists quick decline replies, each row showing the reply's message, with an edit mode switched by
 * optionFlag. In edit mode, items whose deleteFlag is set show a delete icon, and the others keep
 * an empty slot where the icon would be. Outside edit mode the icon is removed from the layout.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.DeclinedQuickReply;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class DeclinedQuickReplayListViewAdapter extends ArrayAdapter<DeclinedQuickReply> {
    /**
     * Edit-mode switch; a change affects rows only when they are next bound, for example after
     * notifyDataSetChanged.
     */
    private boolean optionFlag = false;

    public boolean isOptionFlag() {
        return optionFlag;
    }

    public void setOptionFlag(boolean optionFlag) {
        this.optionFlag = optionFlag;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final DeclinedQuickReply declinedQuickReply = this.getItem(position);
        itemView holder;

        if(view == null){
            view = inflater.inflate(this.itemLayout, null);

            holder = new itemView();
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            view.setTag(holder);
        }else{
            holder = (itemView) view.getTag();
        }

        holder.tv_content.setText(declinedQuickReply.messsage);
        // Outside edit mode the icon is GONE and takes no space; in edit mode a row that cannot be
        // deleted is made INVISIBLE with its bitmap cleared, so it keeps the icon's space and
        // lines up with deletable rows.
        if(this.optionFlag){
            if(declinedQuickReply.deleteFlag){
                holder.iv_delete.setVisibility(View.VISIBLE);
                holder.iv_delete.setImageResource(R.drawable.delect_icon);
            }else{
                holder.iv_delete.setVisibility(View.INVISIBLE);
                holder.iv_delete.setImageBitmap(null);
            }
        }else{
            holder.iv_delete.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Layout resource inflated once for each new row view.
     */
    private int itemLayout;
    private LayoutInflater inflater;

    //构造函数
    public DeclinedQuickReplayListViewAdapter(Context context, int itemLayout, List<DeclinedQuickReply> items) {
        super(context, itemLayout, items);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    //静态类以减少findViewById的次数
    static class itemView{
        TextView tv_content;
        ImageView iv_delete;
    }

}
