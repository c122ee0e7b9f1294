package cn.britenor.weixue.teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterDetailActivity_
    extends RegisterDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String PASSWORD_EXTRA = "password";
    public final static String ACCOUNT_EXTRA = "account";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.register_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tv_register = ((TextView) hasViews.findViewById(R.id.tv_register));
        et_sex = ((TextView) hasViews.findViewById(R.id.et_sex));
        iv_register_success = ((ImageView) hasViews.findViewById(R.id.iv_register_success));
        et_office = ((TextView) hasViews.findViewById(R.id.et_office));
        tv_city = ((TextView) hasViews.findViewById(R.id.tv_city));
        btn_confirm = ((Button) hasViews.findViewById(R.id.btn_confirm));
        iv_practisingpic = ((ImageView) hasViews.findViewById(R.id.iv_practisingpic));
        et_jobtitle = ((TextView) hasViews.findViewById(R.id.et_jobtitle));
        et_realname = ((EditText) hasViews.findViewById(R.id.et_realname));
        tv_success = ((TextView) hasViews.findViewById(R.id.tv_success));
        iv_headurl = ((ImageView) hasViews.findViewById(R.id.iv_headurl));
        et_practisingno = ((EditText) hasViews.findViewById(R.id.et_practisingno));
        if (tv_register!= null) {
            tv_register.setOnClickListener(new RegisterDetailClickListener(this));
        }
        if (btn_confirm!= null) {
            btn_confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (iv_headurl!= null) {
            iv_headurl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (iv_practisingpic!= null) {
            iv_practisingpic.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (et_sex!= null) {
            et_sex.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (tv_city!= null) {
            tv_city.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (et_office!= null) {
            et_office.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (et_jobtitle!= null) {
            et_jobtitle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PASSWORD_EXTRA)) {
                password = ((String) extras_.getString(PASSWORD_EXTRA));
            }
            if (extras_.containsKey(ACCOUNT_EXTRA)) {
                account = ((String) extras_.getString(ACCOUNT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegisterDetailActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegisterDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RegisterDetailActivity_.class);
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

        public RegisterDetailActivity_.IntentBuilder_ password(String password) {
            return super.extra(PASSWORD_EXTRA, password);
        }

        public RegisterDetailActivity_.IntentBuilder_ account(String account) {
            return super.extra(ACCOUNT_EXTRA, account);
        }

    }

}
