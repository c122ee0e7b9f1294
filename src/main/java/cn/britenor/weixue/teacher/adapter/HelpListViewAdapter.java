/*
 * Fills each row of a help list with one FAQ's title and contents. getView reuses a recycled row
 * when the list supplies one, reading its cached TextViews from the itemView holder in the row
 * tag. Otherwise it inflates the layout id given to the constructor and stores a new holder.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.FAQ;
import cn.britenor.weixue.teacher.R;

import java.util.List;

/**
 * 自定义帮助中心listview适配器
 */
public class HelpListViewAdapter extends ArrayAdapter<FAQ> {
    private LayoutInflater inflater;
    private int itemLayout;

    public HelpListViewAdapter(Context context, int itemLayout, List<FAQ> objects) {
        super(context, itemLayout, objects);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FAQ faq = getItem(position);
        itemView view = null;
        // The findViewById lookups run once per inflated row; a recycled row already carries its
        // holder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            view.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(view);
        } else {
            view = (itemView) convertView.getTag();
        }
        view.tv_title.setText(faq.getTitle());
        view.tv_content.setText(faq.getContents());
        return convertView;
    }

    static class itemView {
        TextView tv_title;
        TextView tv_content;
    }
}
