/*
 * Lists chat groups, each row with a round-cornered icon and the group name. A single teacher icon
 * is decoded from resources in the constructor and reused for every row, so getView only applies
 * the rounded bitmap and sets the name.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import com.easemob.chat.EMGroup;

import java.util.List;

public class GroupListViewAdapter extends ArrayAdapter<EMGroup> {

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final EMGroup emGroup = this.getItem(position);
        itemView holder;

        if (view == null) {
            view = inflater.inflate(this.itemLayout, null);

            holder = new itemView();
            holder.tv_name = (TextView) view.findViewById(R.id.name);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_logo);
            view.setTag(holder);
        } else {
            holder = (itemView) view.getTag();
        }

        // Every row gets the same decoded head bitmap, passed through Tools.toRoundCorner with 200
        // as its second argument.
        holder.avatar.setImageBitmap(Tools.toRoundCorner(head, 200));
        holder.tv_name.setText(emGroup.getGroupName());

        return view;
    }

    private int itemLayout;
    /**
     * Decoded in the constructor only after super, because getContext depends on the context that
     * ArrayAdapter stores.
     */
    private Bitmap head = null;
    private LayoutInflater inflater;

    //构造函数
    public GroupListViewAdapter(Context context, int itemLayout, List<EMGroup> items) {
        super(context, itemLayout, items);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
        // Decoding here rather than in getView means the resource is read once per adapter instead
        // of once per bind.
        head = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.teacher_icon);
    }

    //静态类以减少findViewById的次数
    static class itemView {
        ImageView avatar;
        TextView tv_name;
    }
}
