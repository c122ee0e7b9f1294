/*
 * Lists follow-up records, each with an optional picture, its creation day, optional text and a
 * delete button. Tapping the picture opens PhotoViewActivity_ with the picture URL under the key
 * url, and the delete button hands the row position to the Option given to the constructor. Both
 * listeners are replaced on every bind, so they act on the record the row shows at that moment.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.FollowRecord;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.PhotoViewActivity_;

import java.util.List;

public class FollowRecordListViewAdapter extends ArrayAdapter<FollowRecord> {

    /**
     * The delete button calls this without a null check, so callers must pass a non-null Option.
     */
    private Option option = null;

    public FollowRecordListViewAdapter(Context context, int itemLayout, List<FollowRecord> items, Option option) {
        super(context, itemLayout, items);
        this.itemLayout = itemLayout;
        this.option = option;
        inflater = LayoutInflater.from(context);
    }

    //静态类以减少findViewById的次数
    static class itemView {
        ImageView iv_picUrl;
        TextView tv_createTime;
        TextView tv_contents;
        Button btn_delete;
    }

    private int itemLayout;
    private LayoutInflater inflater;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final FollowRecord followRecord = this.getItem(position);
        itemView holder;

        if (view == null) {
            view = inflater.inflate(this.itemLayout, null);

            holder = new itemView();
            holder.iv_picUrl = (ImageView) view.findViewById(R.id.iv_picUrl);
            holder.tv_createTime = (TextView) view.findViewById(R.id.tv_createTime);
            holder.tv_contents = (TextView) view.findViewById(R.id.tv_contents);
            holder.btn_delete = (Button) view.findViewById(R.id.btn_delete);
            view.setTag(holder);
        } else {
            holder = (itemView) view.getTag();
        }

        // Tools.setImage is called even when picUrl is null; the visibility check further down
        // then hides the view.
        Tools.setImage(followRecord.getPicUrl(), holder.iv_picUrl);

        holder.iv_picUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL travels in a Bundle under the key url for the photo activity to read.
                Bundle bundle = new Bundle();
                bundle.putString("url", followRecord.getPicUrl());

                Intent intent = PhotoViewActivity_.intent(getContext()).get().putExtras(bundle);
                getContext().startActivity(intent);
            }
        });

        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter of this bind, so it matches the shown row as
                // long as the adapter's data has not changed since.
                option.delete(position);
            }
        });

        // The record's own day: the date part of its createTime (yyyy-MM-dd HH:mm:ss).
        String dateTime = followRecord.getCreateTime().substring(0, 10);
        // The substring above needs a non-null createTime at least ten characters long; otherwise
        // it throws before the row is filled.
        holder.tv_createTime.setText(dateTime);
        holder.tv_contents.setText(followRecord.getContents());

        // Only a null picUrl hides the picture; an empty string still counts as present.
        if (followRecord.getPicUrl() == null) {
            holder.iv_picUrl.setVisibility(View.GONE);
        } else {
            holder.iv_picUrl.setVisibility(View.VISIBLE);
        }

        // TextUtils.isEmpty treats both null and an empty string as having no contents.
        if (TextUtils.isEmpty(followRecord.getContents())) {
            holder.tv_contents.setVisibility(View.GONE);
        } else {
            holder.tv_contents.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Implemented by the owner to remove the record at the given row position.
     */
    public interface Option {
        public void delete(int position);
    }
}
