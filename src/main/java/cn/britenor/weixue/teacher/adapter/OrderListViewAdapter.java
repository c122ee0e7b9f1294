/*
 * Binds OrderTime bookings to rows showing the requester's avatar, coloured name, description, VIP
 * badge and one tappable line per proposed time slot. getView inflates a row once, caches its
 * child views in an itemView tag and rebinds every field on each call. Taps on a time line, the
 * confirm and decline buttons and two linear layouts are not handled here: each is forwarded with
 * the row position to the Option given at construction. A tap on a time line also appends that
 * line's date to listDate, which getListDate exposes.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.OrderTime;
import cn.britenor.weixue.library.entity.WhatTime;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderListViewAdapter extends ArrayAdapter<OrderTime> {

    private LayoutInflater inflater;

    /**
     * Receiver of every row action. getView's click listeners call it without a null check, so the
     * constructor needs a non-null Option.
     */
    private Option option;

    /**
     * Starts with one entry per order present at construction, each holding today's date as
     * yyyy-MM-dd. Each tap on a time line appends another entry.
     */
    private List<String> listDate = null;

    private int itemLayout;

    public OrderListViewAdapter(Context context, int itemLayoutL, List<OrderTime> objects, Option option1) {
        super(context, itemLayoutL, objects);

        listDate = new ArrayList<String>();

        for (int i = 0; i < objects.size(); i++) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            listDate.add(sdf.format(new Date()));
        }
        itemLayout = itemLayoutL;
        option = option1;
        inflater = LayoutInflater.from(context);
    }

    public List<String> getListDate() {
        return listDate;
    }

    ;

    static class itemView {
        Button btn_sure;
        Button btn_declined;
        LinearLayout ll_correct_task;
        LinearLayout ll_recommend_teacher;

        ImageView iv_headurl;
        TextView tv_realname;
        TextView tv_intent;
        TextView tv_dateTime;
        TextView tv_week;
        TextView tv_sectionTime;
        LinearLayout ll_times;

        RadioGroup rg_datetime;

        ImageView iv_vip;
    }

    ;

    /**
     * Reuses convertView when the list supplies one, otherwise inflates itemLayout and caches its
     * views. Every visible field is then set again, because a recycled row still shows the
     * previous order's data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        itemView viewHolder = null;
        final OrderTime item = getItem(position);
        if (null == convertView) {
            convertView = inflater.inflate(itemLayout, null);
            viewHolder = new itemView();
            viewHolder.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            viewHolder.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            viewHolder.tv_dateTime = (TextView) convertView.findViewById(R.id.tv_dateTime);
            viewHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
            viewHolder.tv_sectionTime = (TextView) convertView.findViewById(R.id.tv_sectionTime);
            viewHolder.btn_sure = (Button) convertView.findViewById(R.id.btn_sure);
            viewHolder.btn_declined = (Button) convertView.findViewById(R.id.btn_declined);
            viewHolder.ll_correct_task = (LinearLayout) convertView.findViewById(R.id.ll_correct_task);
            viewHolder.ll_recommend_teacher = (LinearLayout) convertView.findViewById(R.id.ll_recommend_teacher);
            viewHolder.rg_datetime = (RadioGroup) convertView.findViewById(R.id.rg_datetime);
            viewHolder.tv_intent = (TextView) convertView.findViewById(R.id.tv_intent);
            viewHolder.ll_times = (LinearLayout) convertView.findViewById(R.id.ll_times);
            viewHolder.iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (itemView) convertView.getTag();
        }

        Tools.setImageRound(item.getHeadUrl(), viewHolder.iv_headurl);
        viewHolder.tv_realname.setText(Html.fromHtml("<font color=#4aa4b7>"+item.getRealname()+"</font> "));
        viewHolder.tv_intent.setText(item.getDescription());

        List<WhatTime> timeOrders = item.getDates();
        // Clearing first is needed because a recycled row still holds the time lines added for its
        // previous order. Without it, lines from several orders would pile up in one row.
        viewHolder.ll_times.removeAllViews();
        for (int i = 0; i < timeOrders.size(); i++) {
            WhatTime whatTime = timeOrders.get(i);
            final TextView textView = new TextView(getContext());
            // A missing week name is derived from the yyyy-MM-dd dateTime by
            // Tools.getWeekDayString and stored on the WhatTime, so later binds of the same item
            // skip this step.
            if (null == whatTime.getWeek()) {
                String dateTime = whatTime.getDateTime();
                whatTime.setDateTime(dateTime);
                String dateTimeFormat = "yyyy-MM-dd";
                whatTime.setWeek(Tools.getWeekDayString(dateTime, dateTimeFormat));
            }
            // The slot whose index equals item.getChooseDate() is drawn in the theme colour, with
            // the selected time appended. For example, with three slots and chooseDate 1, only the
            // second line is highlighted. A chooseDate outside 0 to size-1 highlights none.
            if (i == item.getChooseDate()) {
                textView.setTextColor(getContext().getResources().getColor(R.color.theme_title_bg));
                textView.setText(whatTime.getDateTime() + " " + whatTime.getWeek() + " " + whatTime.getSectionTime() + " " + item.getSelectTime());
            } else {
                textView.setTextColor(Color.BLACK);
                textView.setText(whatTime.getDateTime() + " " + whatTime.getWeek() + " " + whatTime.getSectionTime());
            }
            final int dateIndex = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each line's text starts with the date followed by a space, so the first
                    // token of a split on spaces is the date. That token is appended to listDate
                    // before the host is told which slot was tapped.
                    String content = "" + textView.getText();
                    String[] strArray = content.split(" ");
                    listDate.add(strArray[0]);
                    option.chooseTime(position, "" + textView.getText(), v, dateIndex);
                }
            });
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setMargins(10, 10, 10, 10);
            textView.setPadding(10, 10, 10, 10);
            viewHolder.ll_times.addView(textView, ll);
        }

        // Listeners are assigned again on every bind, so a recycled row reports its current
        // position and item rather than the ones it was first bound to.
        viewHolder.btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.sure(position, item.getSelectTime(), v);
            }
        });
        viewHolder.btn_declined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.declined(position);
            }
        });

        viewHolder.ll_recommend_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.recommendDoctor(position);
            }
        });
        viewHolder.ll_correct_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.peerConsultation(position);
            }
        });
        // Both branches set visibility, so a recycled row never keeps the badge of an earlier VIP
        // order.
        if (item.isVip()) {
            viewHolder.iv_vip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_vip.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Callbacks implemented by the host. Each receives the adapter position, which the host can
     * map back to an order with getItem.
     */
    public interface Option {
        public void sure(int position, String dateTime, View v);

        public void declined(int position);

        public void recommendDoctor(int position);

        public void peerConsultation(int position);

        public void chooseTime(int position, String dateTime, View v, int dateIndex);
    }
}
