package cn.britenor.weixue.teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that binds views, injects extras and wires clicks for VIPOrderActivity.
 * Intents must target this class for the annotations to take effect.
 */
public final class VIPOrderActivity_
    extends VIPOrderActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys must equal the names used by the IntentBuilder_ setters and by injectExtras_. A
     * mismatch silently leaves the field at its default.
     */
    public final static String HEAD_URL_EXTRA = "headUrl";
    public final static String TYPE_EXTRA = "type";
    public final static String REALNAME_EXTRA = "realname";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ goes to whatever notifier is current. Swapping in
        // this instance's notifier makes onViewChanged attach here, and the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate and before the layout is set, so init()
        // already sees headUrl and realname.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which binds the views, wires the clicks and
        // then calls init(). It must come after the notifier setup above.
        setContentView(R.layout.vip_order_lsit);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every setContentView overload notifies, so views are rebound whichever form is used.
     */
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

    public static VIPOrderActivity_.IntentBuilder_ intent(Context context) {
        return new VIPOrderActivity_.IntentBuilder_(context);
    }

    public static VIPOrderActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new VIPOrderActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout comes back null. The null checks below then skip wiring
        // its click.
        btn_declined = ((Button) hasViews.findViewById(R.id.btn_declined));
        rb_t3 = ((RadioButton) hasViews.findViewById(R.id.rb_t3));
        btn_consultation_invite = ((Button) hasViews.findViewById(R.id.btn_consultation_invite));
        iv_headurl = ((ImageView) hasViews.findViewById(R.id.iv_headurl));
        rb_t = ((RadioButton) hasViews.findViewById(R.id.rb_t));
        tv_back = ((TextView) hasViews.findViewById(R.id.tv_back));
        tv_realname = ((TextView) hasViews.findViewById(R.id.tv_realname));
        btn_sure = ((Button) hasViews.findViewById(R.id.btn_sure));
        rb_t2 = ((RadioButton) hasViews.findViewById(R.id.rb_t2));
        btn_recommend_doctor = ((Button) hasViews.findViewById(R.id.btn_recommend_doctor));
        // Every wired view forwards to the same click(View), which dispatches on the view id.
        if (tv_back!= null) {
            tv_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VIPOrderActivity_.this.click(view);
                }
            });
        }
        if (btn_sure != null) {
            btn_sure.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VIPOrderActivity_.this.click(view);
                }
            });
        }
        if (btn_declined != null) {
            btn_declined.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VIPOrderActivity_.this.click(view);
                }
            });
        }
        if (btn_recommend_doctor!= null) {
            btn_recommend_doctor.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VIPOrderActivity_.this.click(view);
                }
            });
        }
        if (btn_consultation_invite!= null) {
            btn_consultation_invite.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VIPOrderActivity_.this.click(view);
                }
            });
        }
        if (rb_t!= null) {
            rb_t.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VIPOrderActivity_.this.click(view);
                }
            });
        }
        if (rb_t2 != null) {
            rb_t2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VIPOrderActivity_.this.click(view);
                }
            });
        }
        if (rb_t3 != null) {
            rb_t3 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VIPOrderActivity_.this.click(view);
                }
            });
        }
        // init() is called last, once every field above is bound.
        init();
    }

    /**
     * With no extras bundle, or with a key absent, the field keeps its current value rather than
     * being reset.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = extras_.getString(TYPE_EXTRA);
            }
            if (extras_.containsKey(HEAD_URL_EXTRA)) {
                headUrl = extras_.getInt(HEAD_URL_EXTRA);
            }
            if (extras_.containsKey(REALNAME_EXTRA)) {
                realname = extras_.getString(REALNAME_EXTRA);
            }
        }
    }

    /**
     * A new intent refreshes the extra fields only. The views set in init() are not updated,
     * because init() is not called again here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<VIPOrderActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VIPOrderActivity_.class);
        }

        /**
         * Keeps the fragment so that results are delivered to it rather than to its host activity.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), VIPOrderActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // When built from a fragment, the start goes through the fragment so that the
            // fragment's onActivityResult receives the result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public VIPOrderActivity_.IntentBuilder_ type(String type) {
            return super.extra(TYPE_EXTRA, type);
        }

        /**
         * The value is later passed to setImageResource, so it is expected to be a drawable
         * resource id.
         */
        public VIPOrderActivity_.IntentBuilder_ headUrl(int headUrl) {
            return super.extra(HEAD_URL_EXTRA, headUrl);
        }

        public VIPOrderActivity_.IntentBuilder_ realname(String realname) {
            return super.extra(REALNAME_EXTRA, realname);
        }

    }

}
