/*
 * Lists the invites the user has sent, one row per Invite, with the doctor, the patient, a
 * reformatted date plus its time slot, and a status label. Rows are recycled through a tagged
 * holder, and status alone picks the label text and colour.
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

public class ConsultationMineListViewAdapter extends ArrayAdapter<Invite> {

    private WhatTime whatTime;
    /**
     * Reads the year-month-day value from the start of the invite's dateTime.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Writes the parsed date back out as month and day followed by the 月 and 日 characters.
     */
    private SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日");

    public ConsultationMineListViewAdapter(Context context, int itemLayout, List<Invite> items, Option option) {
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

        holder.tv_doctor.setText(model.getDoctor());
        holder.tv_patient.setText(model.getPatient());
        // On a ParseException nothing is set, so a recycled row keeps its previous time text.
        try {
            String date = sdf2.format(sdf.parse(model.getDateTime()));
            holder.tv_time.setText(date + " " + model.getPartTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // status 0 means awaiting confirmation and is shown in red; 1 means accepted and 2 means
        // declined, both shown in grey; any other value leaves the label from the row's earlier
        // item.
        switch (model.getStatus()) {
            case 0:
                holder.tv_status.setText("待确认");
                holder.tv_status.setTextColor(0xFFFF0000);
                break;
            case 1:
                    holder.tv_status.setText("已接受");
                    holder.tv_status.setTextColor(0xFF888888);
                break;
            case 2:
                holder.tv_status.setText("婉拒");
                holder.tv_status.setTextColor(0xFF888888);
                break;
        }

        return view;
    }

    /**
     * Row-position callbacks that the owner passes to the constructor; the adapter keeps them in
     * option.
     */
    public interface Option {
        void sure(int position);

        void declined(int position);
    }
}
