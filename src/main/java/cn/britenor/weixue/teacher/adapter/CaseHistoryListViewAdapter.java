/*
 * Shows each PatientBookList by its title alone, in a row built from the layout passed in. A row
 * is inflated only when no recycled view is given. Its title TextView is cached in an itemView
 * holder set as the tag, so reuse skips findViewById and only swaps the text.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.PatientBookList;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class CaseHistoryListViewAdapter extends ArrayAdapter<PatientBookList> {

    private LayoutInflater inflater;
    private int itemLayout;

    /**
     * The layout must contain a TextView with id tv_title, because getView casts that lookup and
     * writes to it with no null check.
     */
    public CaseHistoryListViewAdapter(Context context, int itemLayout, List<PatientBookList> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatientBookList patientBookList = getItem(position);

        itemView oneView;
        if (convertView == null) {
            // With a null root, the layout_* attributes on the row layout's top element are not
            // applied when it is inflated.
            convertView = inflater.inflate(itemLayout, null);
            // 获取item布局控件
            oneView = new itemView();
            oneView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

            // 设置控件集到convertView
            convertView.setTag(oneView);
        } else {
            oneView = (itemView) convertView.getTag();
        }
        // 设置内容
        oneView.tv_title.setText(patientBookList.getTitle());

        return convertView;
    }

    static class itemView {
        TextView tv_title;
    }
}
