package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.RecommendDoctor;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.util.List;

/**
 * Lists RecommendDoctor entries with a rounded head image, name, office, ability and a cancel
 * button per row. The adapter does not act on a cancel tap itself. It forwards the row's position
 * to the Option callback given to the constructor, so the owning screen decides what cancelling
 * does and how the list changes. Rows reuse their views through an itemView holder stored as the
 * tag.
 */
public class AttentionDoctorListViewAdapter extends ArrayAdapter<RecommendDoctor> {

    private LayoutInflater inflater;
    private int itemLayout;
    /**
     * Set once by the constructor and called from every cancel button; a null option would throw
     * as soon as a cancel button is tapped.
     */
    private Option option = null;


    public AttentionDoctorListViewAdapter(Context context, int itemLayout, List<RecommendDoctor> list, Option option) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
        this.option = option;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecommendDoctor doctor = getItem(position);
        itemView oneView;

        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            // 获取item布局控件
            oneView = new itemView();
            oneView.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            oneView.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            oneView.tv_office = (TextView) convertView.findViewById(R.id.tv_office);
            oneView.tv_ability = (TextView) convertView.findViewById(R.id.tv_ability);
            oneView.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);

            // 设置控件集到convertView
            convertView.setTag(oneView);
        } else {
            oneView = (itemView) convertView.getTag();
        }
        // 设置内容
        Tools.setImageRound(doctor.getHeadUrl(), oneView.iv_headurl);
        oneView.tv_realname.setText(doctor.getRealname());
        oneView.tv_office.setText(doctor.getOffice());
        oneView.tv_ability.setText(doctor.getAbility());

        // A fresh listener replaces the one from the row's earlier use on each bind, and it
        // captures the final position. For example, a recycled row now showing item 3 reports 3,
        // not the index it was first built for.
        oneView.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.cancle(position);
            }
        });
        return convertView;
    }

    static class itemView {
        ImageView iv_headurl;
        TextView tv_realname;
        TextView tv_office;
        TextView tv_ability;
        Button btn_cancel;
    }

    /**
     * Implemented by the owner to handle a cancel tap; the position indexes this adapter's list as
     * it was when the row was bound.
     */
    public interface Option {
        public void cancle(int position);
    }
}
