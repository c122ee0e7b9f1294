/*
 * Lists contact people by real name and phone number, reusing recycled rows through a tagged
 * holder that caches the two TextViews.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.ContactPeople;
import cn.britenor.weixue.teacher.R;

import java.util.List;

/**
 * The item layout must contain tv_realname and tv_phone_number; if either is missing, findViewById
 * returns null and the first setText throws.
 */
public class ContactPeopleListViewAdapter extends ArrayAdapter<ContactPeople> {

    private int itemLayout;
    private LayoutInflater inflater;
    
    public ContactPeopleListViewAdapter(Context context, int itemLayout,List<ContactPeople> items) {
        super(context, itemLayout, items);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }
    
    //静态类以减少findViewById的次数
    static class itemView{
        TextView tv_phone_number;
        TextView tv_realname;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ContactPeople model = this.getItem(position);
        itemView holder;

        if(view == null){
            view = inflater.inflate(this.itemLayout, null);

            holder = new itemView();
            holder.tv_realname = (TextView) view.findViewById(R.id.tv_realname);
            holder.tv_phone_number = (TextView) view.findViewById(R.id.tv_phone_number);
            
            view.setTag(holder);
        }else{
            holder = (itemView) view.getTag();
        }

        // Both texts are set on every bind, so a recycled row never shows the previous person's
        // data.
        holder.tv_realname.setText(model.getRealname());
        holder.tv_phone_number.setText(model.getPhone());

        return view;
    }
}
