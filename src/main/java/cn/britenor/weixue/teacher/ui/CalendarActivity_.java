/*
 * Subclass of CalendarActivity that binds the calendar layout's views into the inherited fields
 * and routes their clicks to the inherited click method, using the AndroidAnnotations notifier
 * API. onCreate registers this activity as a view-change listener on a private notifier.
 * setContentView then inflates the layout and fires that notifier, which runs onViewChanged to
 * look up the views, attach the listeners and finally call init. The nested IntentBuilder_ builds
 * intents that open this activity from a Context or from a support Fragment.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalendarActivity_ extends CalendarActivity implements HasViews, OnViewChangedListener {

    /**
     * Private notifier owned by this instance; every setContentView overload fires it, so the view
     * fields are bound again whenever the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ attaches to whichever notifier is current, so this one
        // is swapped in first and the caller's notifier is put back afterwards. Without the swap
        // the listener would land on another notifier and onViewChanged would never run here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored, and it is this call that triggers
        // onViewChanged, so the view fields are still null during super.onCreate.
        setContentView(R.layout.calendar);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CalendarActivity_.IntentBuilder_ intent(Context context) {
        return new CalendarActivity_.IntentBuilder_(context);
    }

    public static CalendarActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CalendarActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews views) {
        CalendarActivity_ hasViews = this;
        // Any id missing from the current layout leaves its field null, which is why each listener
        // below is attached only after a null check.
        tv_realname = ((TextView) hasViews.findViewById(R.id.tv_realname));
        ll_patient_select = ((LinearLayout) hasViews.findViewById(R.id.ll_patient_select));
        ll_title = ((LinearLayout) hasViews.findViewById(R.id.ll_title));
        tv_title = ((TextView) hasViews.findViewById(R.id.tv_title));
        btn_complete = ((Button) hasViews.findViewById(R.id.btn_complete));
        tv_dateTime = ((TextView) hasViews.findViewById(R.id.tv_dateTime));
        tv_week = ((TextView) hasViews.findViewById(R.id.tv_week));
        tv_partTime = ((TextView) hasViews.findViewById(R.id.tv_partTime));
        et_remark = ((EditText) hasViews.findViewById(R.id.et_remark));
        tv_back = ((TextView) hasViews.findViewById(R.id.tv_back));
        cb_selector = ((CheckBox) hasViews.findViewById(R.id.cb_selector));
        iv_add_title = ((ImageView) hasViews.findViewById(R.id.iv_add_title));
        if (tv_back!= null) {
            // All seven clickable views share the one click handler, which tells them apart by the
            // view passed in.
            tv_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }
        if (tv_dateTime!= null) {
            tv_dateTime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }
        if (tv_partTime!= null) {
            tv_partTime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }
        if (btn_complete!= null) {
            btn_complete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }
        if (cb_selector!= null) {
            cb_selector.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }
        if (iv_add_title!= null) {
            iv_add_title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }

        if (ll_patient_select!= null) {
            ll_patient_select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }

        // Called last so that init sees every field bound and every listener attached.
        init();
    }

    public static class IntentBuilder_
         extends ActivityIntentBuilder<CalendarActivity_.IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CalendarActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment's host activity becomes the intent's context, so the fragment must be
            // attached when the builder is made.
            super(fragment.getActivity(), CalendarActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment the result is delivered to the fragment's onActivityResult;
            // otherwise the context is cast to Activity, which throws if the builder was made from
            // a Context that is not an Activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode);
            }
            return new PostActivityStarter(context);
        }

    }

}
