/*
 * Shows doctor contacts as rows with a round-cornered logo and the contact's real name. The logo
 * is a drawable resource whose id comes from DoctorContact.getBitmap, and it is decoded again on
 * every bind before Tools.toRoundCorner processes it.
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

import cn.britenor.weixue.library.entity.DoctorContact;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.util.List;

public class ContactListViewAdapter extends ArrayAdapter<DoctorContact> {

    private int itemLayout;
    private LayoutInflater inflater;
    //构造函数
	public ContactListViewAdapter(Context context, int itemLayout,List<DoctorContact> items) {
		super(context, itemLayout, items);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
	}
	
	//静态类以减少findViewById的次数
	static class itemView{
		ImageView iv_logo;
		TextView tv_realname;
	}

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final DoctorContact doctorContact = this.getItem(position);
        itemView holder;

        if(view == null){
            view = inflater.inflate(this.itemLayout, null);

            holder = new itemView();
            holder.iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
            holder.tv_realname = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        }else{
            holder = (itemView) view.getTag();
        }

        // decodeResource returns null when the resource cannot be decoded as a bitmap; the null
        // check then skips the image, so a recycled row keeps the previous contact's logo.
        Bitmap src = BitmapFactory.decodeResource( getContext().getResources(), doctorContact.getBitmap() );
        //圆角
        if( src != null )
        {
            holder.iv_logo.setImageBitmap(Tools.toRoundCorner( src, 0 ));
        }
        // The name is set on every bind, so recycled rows always show the current contact's name.
        holder.tv_realname.setText(doctorContact.getRealname());

        return view;
    }
}
