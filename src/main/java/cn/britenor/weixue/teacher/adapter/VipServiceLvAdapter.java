/*
 * Shows VIP service requests as rows with a head image loaded from the entry's URL, a real name,
 * and accept and decline buttons. Taps forward the row position to the Option callback given to
 * the constructor. Rows are recycled through a holder stored in the view tag, so each bind resets
 * the image, the name and both listeners.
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

public class VipServiceLvAdapter extends ArrayAdapter<VIPService> {
    private int itemLayout;
    private LayoutInflater inflater;
    public static Map<Integer, Boolean> isSelected;
    private Option option;

    /**
     * Callback pair for the two row buttons. Each method receives the adapter position of the
     * tapped row.
     */
    public interface Option{
        void accept(int position);
        void decline(int position);
    }

    /**
     * The option argument is used directly in the click handlers, so it must not be null whenever
     * the buttons can be tapped.
     */
    public VipServiceLvAdapter(Context context, int layout, List<VIPService> list, Option option) {
        super(context, layout, list);
        itemLayout = layout;
        inflater = LayoutInflater.from(context);
        this.option = option;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        itemView listItemView = null;
        VIPService bean = getItem(position);
        // Inflation and the four findViewById lookups happen only when there is no row to recycle;
        // recycled rows get their holder from the tag.
        if(convertView == null)
        {
            convertView = inflater.inflate(itemLayout, null);
            listItemView = new itemView();
            listItemView.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            listItemView.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            listItemView.btn_accept = (Button) convertView.findViewById(R.id.btn_accept);
            listItemView.btn_decline = (Button) convertView.findViewById(R.id.btn_decline);
            convertView.setTag(listItemView);
        }else{
            listItemView = (itemView)convertView.getTag();
        }

        // Tools.setImageRound receives the head URL and the target ImageView. It is called on
        // every bind, so a reused row is pointed at the current entry's URL.
        Tools.setImageRound(bean.getHeadUrl(), listItemView.iv_headurl);

        listItemView.tv_realname.setText(bean.getRealname());

        // A new listener is set on each bind. Because the holder is reused, the final position
        // captured here must be the row's current index, not the one it had at inflation.
        listItemView.btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.accept(position);
            }
        });

        // Follows the same per-bind replacement as accept, so decline receives the current
        // position.
        listItemView.btn_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.decline(position);
            }
        });

        return convertView;
    }

    static class itemView
    {
        ImageView iv_headurl;
        TextView tv_realname;
        Button btn_accept;
        Button btn_decline;
    }
}
