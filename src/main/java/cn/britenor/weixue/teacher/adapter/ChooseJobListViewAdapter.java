/*
 * Shows Job items by name in single-TextView rows built from the layout given here. getView
 * inflates only when convertView is null. It keeps the text view in an itemView holder set as the
 * tag, and on each call writes the current job's name.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Job;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class ChooseJobListViewAdapter extends ArrayAdapter<Job> {

    private LayoutInflater inflater;
    private int itemLayout;

    /**
     * The layout must define a TextView with id tv_job; getView relies on it existing.
     */
    public ChooseJobListViewAdapter(Context context, int itemLayout, List<Job> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Job job = getItem(position);
        itemView oneView;

        if (convertView == null) {
            // Inflated without a parent, so the list attaches the returned row itself.
            convertView = inflater.inflate(itemLayout, null);
            // 获取item布局控件
            oneView = new itemView();
            oneView.tv_job = (TextView) convertView.findViewById(R.id.tv_job);

            // 设置控件集到convertView
            convertView.setTag(oneView);
        } else {
            oneView = (itemView) convertView.getTag();
        }
        // 设置内容
        oneView.tv_job.setText(job.getName());

        return convertView;
    }

    static class itemView {
        TextView tv_job;
    }
}
