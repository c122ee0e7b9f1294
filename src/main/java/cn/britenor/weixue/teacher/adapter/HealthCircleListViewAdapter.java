/*
 * Binds each HealthList post to a list row that shows a rounded avatar, the author name, an
 * optional title with its divider line, and the body text. getView inflates the row layout passed
 * to the constructor only when the list offers no recycled row. It caches the child views in an
 * itemView holder stored as the row's tag, so later binds skip the findViewById lookups. The
 * delete button shows only on posts whose uid matches the uid given at construction. A tap on it
 * hands the row position to the Operation callback, which does the actual removal.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.HealthList;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.util.List;

/**
 * 自定义健康圈listView适配器
 */
public class HealthCircleListViewAdapter extends ArrayAdapter<HealthList> {
    private LayoutInflater inflater;
    private int itemLayout;
    /**
     * Compared against each post's uid to decide whether that post's delete button shows; the
     * constructor always overwrites the -1 default.
     */
    private int uid = -1;
    /**
     * Must be non-null, because the delete listener calls it without a check.
     */
    private Operation operation = null;

    public HealthCircleListViewAdapter(Context context, int item, List<HealthList> objects, int uid, Operation operation) {
        super(context, item, objects);
        this.itemLayout = item;
        inflater = LayoutInflater.from(context);
        this.uid = uid;
        this.operation = operation;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HealthList healthList = getItem(position);
        itemView view = null;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            view.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            view.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            view.tv_contents = (TextView) convertView.findViewById(R.id.tv_contents);
            view.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
            view.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
            convertView.setTag(view);
        } else {
            view = (itemView) convertView.getTag();
        }
        Tools.setImageRound(healthList.getHeadUrl(), view.iv_headurl);
        view.tv_realname.setText(healthList.getRealname());
        view.tv_title.setText(healthList.getTitle());
        view.tv_contents.setText(healthList.getContents());
        String title = healthList.getTitle();
        // Both visibility branches are set every time, because a recycled row may still carry the
        // state of the post it showed before. An empty or null title hides the title and its line,
        // so a post whose title is "" shows only the name and contents.
        if (TextUtils.isEmpty(title)) {
            view.tv_title.setVisibility(View.GONE);
            view.iv_line.setVisibility(View.GONE);
        } else {
            view.tv_title.setVisibility(View.VISIBLE);
            view.iv_line.setVisibility(View.VISIBLE);
        }
        //判断删除按钮是否显示
        if (healthList.getUid() == uid) {
            view.btn_delete.setVisibility(View.VISIBLE);
        } else {
            view.btn_delete.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind so the captured position matches the post now
        // in this row, not the one a recycled row showed earlier.
        view.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operation.delete(position);
            }
        });
        return convertView;
    }

    static class itemView {
        ImageView iv_headurl;
        TextView tv_realname;
        TextView tv_title;
        TextView tv_contents;
        ImageView iv_line;
        Button btn_delete;
    }

    //删除操作
    public interface Operation {
        void delete(int position);
    }
}
