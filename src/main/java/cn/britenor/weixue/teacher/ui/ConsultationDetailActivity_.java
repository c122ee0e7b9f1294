package cn.britenor.weixue.teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConsultationDetailActivity_
    extends ConsultationDetailActivity
    implements HasViews, OnViewChangedListener
{

    public final static String PATIENT_EXTRA = "patient";
    public final static String DOCTOR_EXTRA = "doctor";
    public final static String DOCTOR_INVITE_ID_EXTRA = "doctorInviteId";
    public final static String POSITION_EXTRA = "position";
    public final static String DATE_EXTRA = "date";
    public final static String HEAD_URL_EXTRA = "headUrl";
    public final static String TIME_EXTRA = "time";
    public final static String STATUS_EXTRA = "status";
    private final OnViewChangedNotifier onViewChangedNotifier_12 = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_12);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.consultation_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_12 .notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_12 .notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_12 .notifyViewChanged(this);
    }

    public static ConsultationDetailActivity_ .IntentBuilder_ intent(Context context) {
        return new ConsultationDetailActivity_ .IntentBuilder_(context);
    }

    public static ConsultationDetailActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ConsultationDetailActivity_ .IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        btn_ok = ((Button) hasViews.findViewById(R.id.btn_ok));
        iv_head = ((ImageView) hasViews.findViewById(R.id.iv_head));
        tv_time = ((TextView) hasViews.findViewById(R.id.tv_time));
        et_why = ((EditText) hasViews.findViewById(R.id.et_why));
        tv_status = ((TextView) hasViews.findViewById(R.id.tv_status));
        btn_cancel = ((Button) hasViews.findViewById(R.id.btn_cancel));
        ll_cancel = ((LinearLayout) hasViews.findViewById(R.id.ll_cancel));
        tv_patient = ((TextView) hasViews.findViewById(R.id.tv_patient));
        tv_back = ((TextView) hasViews.findViewById(R.id.tv_back));
        tv_content = ((TextView) hasViews.findViewById(R.id.tv_content));
        btn_send = ((Button) hasViews.findViewById(R.id.btn_send));
        tv_name = ((TextView) hasViews.findViewById(R.id.tv_name));
        {
            View view = hasViews.findViewById(R.id.tv_back);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConsultationDetailActivity_.this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_ok);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConsultationDetailActivity_.this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_cancel);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConsultationDetailActivity_.this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_send);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConsultationDetailActivity_.this.click(view);
                    }

                }
                );
            }
        }
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PATIENT_EXTRA)) {
                patient = extras_.getString(PATIENT_EXTRA);
            }
            if (extras_.containsKey(DOCTOR_EXTRA)) {
                doctor = extras_.getString(DOCTOR_EXTRA);
            }
            if (extras_.containsKey(DOCTOR_INVITE_ID_EXTRA)) {
                doctorInviteId = extras_.getInt(DOCTOR_INVITE_ID_EXTRA);
            }
            if (extras_.containsKey(POSITION_EXTRA)) {
                position = extras_.getInt(POSITION_EXTRA);
            }
            if (extras_.containsKey(DATE_EXTRA)) {
                date = extras_.getString(DATE_EXTRA);
            }
            if (extras_.containsKey(HEAD_URL_EXTRA)) {
                headUrl = extras_.getString(HEAD_URL_EXTRA);
            }
            if (extras_.containsKey(TIME_EXTRA)) {
                time = extras_.getString(TIME_EXTRA);
            }
            if (extras_.containsKey(STATUS_EXTRA)) {
                status = extras_.getInt(STATUS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConsultationDetailActivity_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConsultationDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ConsultationDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public ConsultationDetailActivity_ .IntentBuilder_ patient(String patient) {
            return super.extra("patient", patient);
        }

        public ConsultationDetailActivity_ .IntentBuilder_ doctor(String doctor) {
            return super.extra("doctor", doctor);
        }

        public ConsultationDetailActivity_ .IntentBuilder_ doctorInviteId(int doctorInviteId) {
            return super.extra("doctorInviteId", doctorInviteId);
        }

        public ConsultationDetailActivity_ .IntentBuilder_ position(int position) {
            return super.extra("position", position);
        }

        public ConsultationDetailActivity_ .IntentBuilder_ date(String date) {
            return super.extra("date", date);
        }

        public ConsultationDetailActivity_ .IntentBuilder_ headUrl(String headUrl) {
            return super.extra("headUrl", headUrl);
        }

        public ConsultationDetailActivity_ .IntentBuilder_ time(String time) {
            return super.extra("time", time);
        }

        public ConsultationDetailActivity_ .IntentBuilder_ status(int status) {
            return super.extra("status", status);
        }

    }

}
