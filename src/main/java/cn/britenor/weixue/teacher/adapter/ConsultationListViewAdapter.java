/*
 * Lists consultation invites, one row per Invite, showing the inviting doctor, the patient, a
 * reformatted date with its time slot, and a coloured status label. Rows are recycled through a
 * tagged holder, and the status label is chosen from readStatus first and then from status.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Invite;
import cn.britenor.weixue.library.entity.WhatTime;
import cn.britenor.weixue.teacher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ConsultationListViewAdapter extends ArrayAdapter<Invite> {

    private WhatTime whatTime;
    /**
     * Parses the invite's dateTime, which must begin with a hyphen-separated year, month and day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats the parsed date as a two-digit month and day followed by the 月 and 日 characters.
     */
    private SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日");

    public ConsultationListViewAdapter(Context context, int itemLayout, List<Invite> items, Option option) {
        super(context, itemLayout, items);
        this.itemLayout = itemLayout;
        this.option = option;
        inflater = LayoutInflater.from(context);
    }

    //静态类以减少findViewById的次数
    static class itemView {
        TextView tv_doctor;
        TextView tv_patient;
        TextView tv_time;
        TextView tv_status;
    }

    private int itemLayout;
    private LayoutInflater inflater;
    private Option option;
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Invite model = this.getItem(position);
        itemView holder;

        if (view == null) {
            view = inflater.inflate(this.itemLayout, null);

            holder = new itemView();
            holder.tv_doctor = (TextView) view.findViewById(R.id.tv_doctor);
            holder.tv_patient = (TextView) view.findViewById(R.id.tv_patient);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            view.setTag(holder);
        } else {
            holder = (itemView) view.getTag();
        }
        
        // The doctor's name is followed by fixed text saying the user is invited to joint
        // teaching.
        holder.tv_doctor.setText(model.getDoctor() + "邀请你联合教学");
        holder.tv_patient.setText(model.getPatient());
        try {
            // If dateTime cannot be parsed, the stack trace is printed and tv_time keeps whatever
            // text the recycled row held before.
            holder.tv_time.setText(sdf2.format(sdf.parse(model.getDateTime())) + " " + model.getPartTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // readStatus 0 shows an unread label in opaque red; readStatus 1 shows "unprocessed" in
        // red when status is 0 and "processed" in grey for any other status; any other readStatus
        // leaves the earlier label and colour.
        switch (model.getReadStatus()) {
            case 0:
                holder.tv_status.setText("未阅");
                holder.tv_status.setTextColor(0xFFFF0000);
                break;
            case 1:
                if(model.getStatus() ==0){
                    holder.tv_status.setText("未处理");
                    holder.tv_status.setTextColor(0xFFFF0000);
                }else {
                    holder.tv_status.setText("已处理");
                    holder.tv_status.setTextColor(0xFF888888);
                }
        }

        return view;
    }

    /**
     * Callbacks that take a row position; the owner supplies them to the constructor and they are
     * kept in option.
     */
    public interface Option {
        void sure(int position);

        void declined(int position);
    }
}
