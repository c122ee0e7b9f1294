/*
 * Binds each Invite to a row with a rounded avatar, doctor and patient names, section time and
 * part time, plus accept and decline buttons. Rows are inflated from the constructor's layout id
 * only when no recycled row is offered, and their child views are cached in an itemView holder in
 * the row tag. A tap on either button passes the row position to the Option callback supplied at
 * construction, which decides what accepting or declining means.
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

import cn.britenor.weixue.library.entity.Invite;
import cn.britenor.weixue.library.entity.WhatTime;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class InviteListViewAdapter extends ArrayAdapter<Invite> {
    private int itemLayout;
    private LayoutInflater inflater;
    private WhatTime whatTime;
    /**
     * Receives the button taps. It must be non-null, because both listeners call it without a
     * check.
     */
    private Option option;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public InviteListViewAdapter(Context context, int item, List<Invite> objects, Option option) {
        super(context, item, objects);
        this.itemLayout = item;
        this.option = option;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Invite invite = getItem(position);
        itemView view = null;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            view = new itemView();
            view.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
            view.tv_doctor = (TextView) convertView.findViewById(R.id.tv_doctor);
            view.tv_patient = (TextView) convertView.findViewById(R.id.tv_patient);
            view.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
            view.tv_sectionTime = (TextView) convertView.findViewById(R.id.tv_sectionTime);
            view.tv_partTime = (TextView) convertView.findViewById(R.id.tv_partTime);
            view.btn_sure = (Button) convertView.findViewById(R.id.btn_sure);
            view.btn_declined = (Button) convertView.findViewById(R.id.btn_declined);
            convertView.setTag(view);
        }else{
            view = (itemView)convertView.getTag();
        }
        Tools.setImageRound(invite.getHeadUrl(), view.iv_headurl);
        view.tv_doctor.setText(invite.getDoctor());
        view.tv_patient.setText(invite.getPatient());
        view.tv_sectionTime.setText(invite.getSectionTime());
        view.tv_partTime.setText(invite.getPartTime());
        // Listeners are replaced on each bind so the captured position belongs to the invite now
        // in this row; a recycled row would otherwise report the position it had before.
        view.btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.sure(position);
            }
        });
        view.btn_declined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.declined(position);
            }
        });
        return convertView;
    }

    static class itemView {
        ImageView iv_headurl;
        TextView tv_doctor;
        TextView tv_patient;
        TextView tv_week;
        TextView tv_sectionTime;
        TextView tv_partTime;
        Button btn_sure;
        Button btn_declined;
    }

    /**
     * Callback through which the adapter's owner handles accept and decline. Both methods receive
     * the adapter position of the tapped row, which indexes the list given to the constructor as
     * long as that list has not changed since the bind.
     */
    public interface Option {
        void sure(int position);

        void declined(int position);
    }
}
