/*
 * Lists system messages with title, contents and creation time, plus a read button shown only for
 * messages whose read status is not 1. Tapping that button forwards the row's position to the
 * Option callback given to the constructor. The adapter does not change the read status itself.
 * The button only disappears after the caller updates the item and refreshes the list.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.SystemMsg;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class SystemMsgListViewAdapter extends ArrayAdapter<SystemMsg> {
    /**
     * Set once in the constructor and called directly on each button click, so it must not be null
     * whenever a read button can be tapped.
     */
    private Option option = null;

    /**
     * Callback for the read button; it receives the adapter position of the tapped row.
     */
    public interface Option {
        void readMessage(int position);
    }

    private int itemLayout;
    private LayoutInflater inflater;
    public SystemMsgListViewAdapter(Context context, int layout, List<SystemMsg> list, Option option) {
        super(context, layout, list);
        this.itemLayout = layout;
        this.inflater = LayoutInflater.from(context);
        this.option = option;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        itemView listItemView = null;
        SystemMsg bean = getItem(position);

        // A new row is inflated with a null parent and gets its five views looked up once;
        // recycled rows reuse the holder stored in the tag.
        if(convertView == null)
        {
            convertView = inflater.inflate(itemLayout, null);
            listItemView = new itemView();
            listItemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            listItemView.tv_createTime = (TextView) convertView.findViewById(R.id.tv_createTime);
            listItemView.tv_contents = (TextView) convertView.findViewById(R.id.tv_contents);
            listItemView.btn_read = (Button) convertView.findViewById(R.id.btn_read);
            listItemView.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
            convertView.setTag(listItemView);
        }else{
            listItemView = (itemView)convertView.getTag();
        }

        listItemView.tv_title.setText(bean.getTitle());
        listItemView.tv_contents.setText(bean.getContents());
        listItemView.tv_createTime.setText(bean.getCreateTime());
        // A status of 1 hides the button; 0 or any other value shows it. Both branches set
        // visibility, so a recycled row does not keep the previous entry's button state.
        if(bean.getReadStatus() == 1){
            listItemView.btn_read.setVisibility(View.GONE);
        }else{
            listItemView.btn_read.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind because the holder is reused. The captured final
        // position is the one the row is bound to now. For example, a view first shown at position
        // 0 and later rebound at position 5 reports 5.
        listItemView.btn_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.readMessage(position);
            }
        });
        return convertView;
    }

    static class itemView
    {
        TextView tv_title;
        TextView tv_createTime;
        TextView tv_contents;
        Button btn_read;
        ImageView iv_flag;
    }
}
