/*
 * Lists Contact peers with a round avatar, a name and an unread-message count that
 * Tools.setImageRound draws with the avatar. For each row, getView reads the stored "uid" from the
 * MOVINGDOCTOR preferences. It then queries the ActiveAndroid Commnication table for messages from
 * that contact that are not yet read. The result size is written to the Contact's count field
 * before drawing.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Commnication;
import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import com.activeandroid.query.Select;

import java.util.List;
import java.util.Map;

public class PeerListViewAdapter extends ArrayAdapter<Contact> {

    /**
     * Static, so shared by all instances and reassigned by each constructor call.
     */
    protected static SharedPreferences preferences = null;
    protected static SharedPreferences.Editor editor = null;

    private LayoutInflater inflater;

    private int itemLayout;

    public PeerListViewAdapter(Context context, int itemLayoutL, List<Contact> objects) {
        super(context, itemLayoutL, objects);
        itemLayout = itemLayoutL;
        inflater = LayoutInflater.from(context);
        preferences = getContext().getSharedPreferences("MOVINGDOCTOR",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    static class itemView {
        ImageView iv_logo;
        TextView tv_title;
    }

    ;

    /* 用来标识选择的item */
    public static Map<Integer, Boolean> isSelected;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        itemView viewHolder = null;
        final Contact item = getItem(position);
        if (null == convertView) {
            convertView = inflater.inflate(itemLayout, null);
            viewHolder = new itemView();
            viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_peer_pic);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_peer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (itemView) convertView.getTag();
        }
        // A missing uid reads as 0, and the query then only matches rows stored with uid and toId
        // 0.
        int uid = preferences.getInt("uid", 0);
        // A row counts when it belongs to the current user, is addressed to that user, comes from
        // this contact and has isRead false. For example, two such rows give a badge of 2.
        List<Commnication> commnications = new Select()
                .from(Commnication.class)
                .where("uid = ? and toId = ? and fromId = ?  and isRead = ?", uid, uid, item.uid, false)
                .execute();
        item.count = commnications.size();
        Tools.setImageRound(item.headUrl, viewHolder.iv_logo, item.count);
        viewHolder.tv_title.setText(item.realname);
        return convertView;
    }
}
