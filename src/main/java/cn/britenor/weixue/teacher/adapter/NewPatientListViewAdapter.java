/*
 * Shows each Request as a row with a rounded avatar, the real name, and pass and ignore buttons.
 * Child views are cached in an itemView holder on the row tag, so recycled rows are rebound
 * without lookups. Button taps only forward the row position to the Option callback given at
 * construction. This adapter does not call notifyDataSetChanged itself, so a callback that changes
 * the list must trigger the refresh.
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

import cn.britenor.weixue.library.entity.Request;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.util.List;
import java.util.Map;

/**
 * 自定义新学员listView布局
 */
public class NewPatientListViewAdapter extends ArrayAdapter<Request> {
    private LayoutInflater inflater;
    private int itemLayout;
    private Option option = null;

    /**
     * Public and static, so one map is shared by all instances and can be reached without an
     * adapter reference.
     */
    public static Map<Integer, Boolean> isSelected;

    public NewPatientListViewAdapter(Context context, int item, List<Request> objects,Option option) {
        super(context, item, objects);
        this.itemLayout = item;
        this.option = option;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Request request = getItem(position);
        itemView view = null;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            view.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            view.btn_pass = (Button) convertView.findViewById(R.id.btn_pass);
            view.btn_ignore = (Button) convertView.findViewById(R.id.btn_ignore);
            convertView.setTag(view);
        }else{
            view = (itemView)convertView.getTag();
        }

        Tools.setImageRound(request.getHeadUrl(),view.iv_logo);

        // Listeners are replaced on each bind so a recycled row reports the position of the
        // request it now shows, not the one it held before.
        view.btn_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.pass(position);
            }
        });
        view.btn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.ignore(position);
            }
        });
        view.tv_title.setText(request.getRealname());
        return convertView;
    }
    static class itemView {
        ImageView iv_logo;
        TextView tv_title;
        Button btn_pass;
        Button btn_ignore;
    }
    /**
     * Callback for the two buttons. Each method gets the adapter position of the tapped row, and
     * option must be non-null because the listeners call it unchecked.
     */
    public interface Option {
        void pass(int position);
        void ignore(int position);
    }

}
