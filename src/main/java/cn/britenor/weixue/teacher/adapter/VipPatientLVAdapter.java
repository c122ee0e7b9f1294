/*
 * Shows VIP service entries as rows with a head image loaded from the entry's URL, a real name,
 * and send-message and remind buttons. Button taps forward the row position to the Option callback
 * passed to the constructor. Rows are recycled through a holder in the view tag, and each bind
 * resets the image, the text and both listeners.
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

import cn.britenor.weixue.library.entity.VIPService;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.util.List;
import java.util.Map;

public class VipPatientLVAdapter extends ArrayAdapter<VIPService> {
    private int itemLayout;
    private LayoutInflater inflater;
    public static Map<Integer, Boolean> isSelected;
    private Option option;

    /**
     * Callbacks for the two row buttons. Each method receives the adapter position of the row
     * whose button was tapped.
     */
    public interface Option{
        void sendMsg(int position);
        void remind(int position);
    }

    /**
     * The option argument is called directly on button clicks, so it must not be null while rows
     * with buttons are on screen.
     */
    public VipPatientLVAdapter(Context context, int layout, List<VIPService> list, Option option) {
        super(context, layout, list);
        itemLayout = layout;
        inflater = LayoutInflater.from(context);
        this.option = option;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        itemView listItemView = null;
        VIPService bean = getItem(position);
        // Only a missing convertView triggers inflation with a null parent and the four
        // findViewById lookups; otherwise the holder comes back from the tag.
        if(convertView == null)
        {
            convertView = inflater.inflate(itemLayout, null);
            listItemView = new itemView();
            listItemView.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            listItemView.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            listItemView.btn_send_msg = (Button) convertView.findViewById(R.id.btn_send_msg);
            listItemView.btn_remind = (Button) convertView.findViewById(R.id.btn_remind);
            convertView.setTag(listItemView);
        }else{
            listItemView = (itemView)convertView.getTag();
        }

        // Tools.setImageRound receives the entry's head URL and the target ImageView and fills
        // that view. It is called on every bind, so a recycled row is pointed at the current
        // entry's URL.
        Tools.setImageRound(bean.getHeadUrl(), listItemView.iv_headurl);

        listItemView.tv_realname.setText(bean.getRealname());

        // The listener is replaced on each bind because the view may be reused. The captured final
        // position is the index this row holds now.
        listItemView.btn_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.sendMsg(position);
            }
        });

        // Uses the same per-bind replacement as the send button, so remind is called with the
        // current position.
        listItemView.btn_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.remind(position);
            }
        });

        return convertView;
    }

    static class itemView
    {
        ImageView iv_headurl;
        TextView tv_realname;
        Button btn_send_msg;
        Button btn_remind;
    }
}
