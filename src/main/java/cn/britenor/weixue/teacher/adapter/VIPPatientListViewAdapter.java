/*
 * Shows patients as rows with an avatar decoded from a drawable resource, a real name, and accept
 * and decline buttons. Button taps forward the row position to the Option callback passed to the
 * constructor. Rows are recycled through a holder stored in the view tag, so each bind resets the
 * avatar, the name and both listeners.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.VIPPatient;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.util.List;
import java.util.Map;

public class VIPPatientListViewAdapter extends ArrayAdapter<VIPPatient> {
    private int itemLayout;
    private LayoutInflater inflater;
    public static Map<Integer, Boolean> isSelected;
    private Option option;

    /**
     * Callback pair for the two buttons. Each method receives the adapter position of the tapped
     * row.
     */
    public interface Option{
        void accept(int position);
        void decline(int position);
    }

    /**
     * The option argument is used directly in the click handlers, so it must not be null while the
     * buttons can be tapped.
     */
    public VIPPatientListViewAdapter(Context context, int layout, List<VIPPatient> list, Option option) {
        super(context, layout, list);
        itemLayout = layout;
        inflater = LayoutInflater.from(context);
        this.option = option;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        itemView listItemView = null;
        VIPPatient bean = getItem(position);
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

        // getBitmap() is passed to decodeResource as a drawable resource ID, and the decode runs
        // on every bind, including for recycled rows. decodeResource returns null when the
        // resource cannot be decoded as a bitmap.
        Bitmap b = BitmapFactory.decodeResource(getContext().getResources(), bean.getBitmap());
        // When decoding yields null, the ImageView is not touched, so a recycled row keeps the
        // image it last displayed.
        if(b != null) {
            // The decoded bitmap goes through Tools.toRoundCorner with 0.0f as the second
            // argument, and the returned bitmap is what the row displays.
            Bitmap output = Tools.toRoundCorner(b, 0.0f);
            listItemView.iv_headurl.setImageBitmap(output);
        }
        listItemView.tv_realname.setText(bean.getRealname());

        // Listeners are set on each bind so that a reused row reports its current position, not
        // the one it had when it was inflated.
        listItemView.btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.accept(position);
            }
        });

        // Works the same way as accept: the final position captured here is the row's current
        // index in the adapter.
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
