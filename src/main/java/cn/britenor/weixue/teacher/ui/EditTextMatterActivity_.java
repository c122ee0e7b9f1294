/*
 * Extends EditTextMatterActivity with the setup its fields need: it copies intent extras into
 * them, looks up its views, wires their clicks and then runs init(). In onCreate it makes its own
 * notifier current, registers itself and reads extras, calls the parent onCreate, restores the old
 * notifier and then sets the edittext_matter layout. Each setContentView call fires that notifier,
 * which calls onViewChanged to bind the view fields, send every click to click(View) and call
 * init(). The nested IntentBuilder_ writes extras under the same keys that injectExtras_ reads,
 * and can start the screen from a context or from a support fragment.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Context;
import android.content.Intent;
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

public final class EditTextMatterActivity_
    extends EditTextMatterActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are used both by injectExtras_ for reading and by IntentBuilder_ for writing, so
     * a value set through the builder lands in the field of the same name.
     */
    public final static String DATE_TIME_STR_EXTRA = "dateTimeStr";
    public final static String IS_MODIFY_EXTRA = "isModify";
    public final static String PART_TIME_STR_EXTRA = "partTimeStr";
    public final static String PERIOD_TYPE_EXTRA = "periodType";
    public final static String REMARK_STR_EXTRA = "remarkStr";
    public final static String REMIND_ME_EXTRA = "remindMe";
    public final static String REMIND_STR_EXTRA = "remindStr";
    public final static String SCHEDULE_ID_STR_EXTRA = "scheduleIdStr";
    public final static String TIMES_STR_EXTRA = "timesStr";
    public final static String TITLE_STR_EXTRA = "titleStr";
    public final static String UID_EXTRA = "uid";
    /**
     * The activity owns this notifier. It is made current during onCreate so that the registration
     * in init_ attaches to it, and each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier stays current only through init_ and super.onCreate, and the
        // previous one is then put back, so listeners registered in that span attach to this
        // activity alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so extras are already injected by the time
        // onViewChanged binds the views and calls init().
        setContentView(R.layout.edittext_matter);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate, so the parent class already sees the intent
        // values in its fields during its own onCreate.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload fires the notifier once the content is in place. That runs onViewChanged,
        // so every call rebinds the views and calls init() again.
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

    public static EditTextMatterActivity_ .IntentBuilder_ intent(Context context) {
        return new EditTextMatterActivity_ .IntentBuilder_(context);
    }

    public static EditTextMatterActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new EditTextMatterActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked, so asking for the wrong view type fails with a
        // ClassCastException at the caller when the result is used.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews views) {
        // A view that is not in the layout comes back null. Its field then stays null and no
        // listener is attached to it.
        EditTextMatterActivity_ hasViews = this;
        tv_partTime = ((TextView) hasViews.findViewById(R.id.tv_partTime));
        tv_back = ((TextView) hasViews.findViewById(R.id.tv_back));
        cb_selector = ((CheckBox) hasViews.findViewById(R.id.cb_selector));
        ll_dateTime = ((LinearLayout) hasViews.findViewById(R.id.ll_dateTime));
        ll_partTime = ((LinearLayout) hasViews.findViewById(R.id.ll_partTime));
        tv_week = ((TextView) hasViews.findViewById(R.id.tv_week));
        ll_title = ((LinearLayout) hasViews.findViewById(R.id.ll_title));
        et_times = ((EditText) hasViews.findViewById(R.id.et_times));
        tv_title = ((TextView) hasViews.findViewById(R.id.tv_title));
        tv_weeks = ((TextView) hasViews.findViewById(R.id.tv_weeks));
        et_remark = ((EditText) hasViews.findViewById(R.id.et_remark));
        btn_reply = ((Button) hasViews.findViewById(R.id.btn_reply));
        tv_date_type = ((TextView) hasViews.findViewById(R.id.tv_date_type));
        ll_times = ((LinearLayout) hasViews.findViewById(R.id.ll_times));
        iv_add_title = ((ImageView) hasViews.findViewById(R.id.iv_add_title));
        tv_dateTime = ((TextView) hasViews.findViewById(R.id.tv_dateTime));
        btn_complete = ((Button) hasViews.findViewById(R.id.btn_complete));
        ll_week = ((LinearLayout) hasViews.findViewById(R.id.ll_week));
        // Every clickable view goes to the one click(View) method, which has to tell them apart by
        // view id.
        if (tv_back!= null) {
            tv_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditTextMatterActivity_.this.click(view);
                }

            }
            );
        }
        if (ll_title!= null) {
            ll_title.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditTextMatterActivity_.this.click(view);
                }

            }
            );
        }
        if (ll_dateTime!= null) {
            ll_dateTime.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditTextMatterActivity_.this.click(view);
                }

            }
            );
        }
        if (ll_partTime!= null) {
            ll_partTime.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditTextMatterActivity_.this.click(view);
                }

            }
            );
        }
        if (cb_selector!= null) {
            cb_selector.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditTextMatterActivity_.this.click(view);
                }

            }
            );
        }
        if (btn_complete!= null) {
            btn_complete.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditTextMatterActivity_.this.click(view);
                }

            }
            );
        }
        if (ll_week!= null) {
            ll_week.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditTextMatterActivity_.this.click(view);
                }

            }
            );
        }
        if (btn_reply!= null) {
            btn_reply.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditTextMatterActivity_.this.click(view);
                }

            }
            );
        }
        // init() runs last, so it sees every view field bound and every extra injected.
        init();
    }

    private void injectExtras_() {
        // When there are no extras at all, every field keeps its existing value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked first, so a missing key keeps the field's current value instead
            // of a type default.
            if (extras_.containsKey(REMIND_ME_EXTRA)) {
                remindMe = extras_.getBoolean(REMIND_ME_EXTRA);
            }
            if (extras_.containsKey(DATE_TIME_STR_EXTRA)) {
                dateTimeStr = extras_.getString(DATE_TIME_STR_EXTRA);
            }
            if (extras_.containsKey(SCHEDULE_ID_STR_EXTRA)) {
                // This extra is read with getInt, so the sender must store an int, as the
                // builder's scheduleIdStr(int) does. A value stored as another type makes getInt
                // return 0.
                scheduleIdStr = extras_.getInt(SCHEDULE_ID_STR_EXTRA);
            }
            if (extras_.containsKey(REMARK_STR_EXTRA)) {
                remarkStr = extras_.getString(REMARK_STR_EXTRA);
            }
            if (extras_.containsKey(PERIOD_TYPE_EXTRA)) {
                periodType = extras_.getString(PERIOD_TYPE_EXTRA);
            }
            if (extras_.containsKey(IS_MODIFY_EXTRA)) {
                isModify = extras_.getBoolean(IS_MODIFY_EXTRA);
            }
            if (extras_.containsKey(PART_TIME_STR_EXTRA)) {
                partTimeStr = extras_.getString(PART_TIME_STR_EXTRA);
            }
            if (extras_.containsKey(TITLE_STR_EXTRA)) {
                titleStr = extras_.getString(TITLE_STR_EXTRA);
            }
            if (extras_.containsKey(REMIND_STR_EXTRA)) {
                // This extra is read as a boolean, which matches the builder's remindStr(boolean).
                remindStr = extras_.getBoolean(REMIND_STR_EXTRA);
            }
            if (extras_.containsKey(UID_EXTRA)) {
                uid = extras_.getInt(UID_EXTRA);
            }
            if (extras_.containsKey(TIMES_STR_EXTRA)) {
                timesStr = extras_.getInt(TIMES_STR_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are read again from the new intent. Keys missing from it leave the values from
        // the earlier intent in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * A fluent builder that gathers extras under the keys above and starts this activity. Each
     * setter returns the builder, so calls can be chained.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditTextMatterActivity_ .IntentBuilder_>
    {

        /**
         * This is set only by the fragment constructor. When it is present, the result of the
         * started activity goes to the fragment instead of its host activity.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditTextMatterActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must be attached when
            // the builder is made, or the context is null.
            super(fragment.getActivity(), EditTextMatterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Without a fragment the context is cast to Activity, so a builder made from a
            // non-Activity context cannot start for a result.
            if (fragmentSupport_ == null) {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode);
            } else {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Example: intent(ctx).remindMe(true).uid(5) stores "remindMe"=true and "uid"=5, and
         * injectExtras_ later copies them into remindMe and uid.
         */
        public EditTextMatterActivity_ .IntentBuilder_ remindMe(boolean remindMe) {
            return super.extra(REMIND_ME_EXTRA, remindMe);
        }

        public EditTextMatterActivity_ .IntentBuilder_ dateTimeStr(String dateTimeStr) {
            return super.extra(DATE_TIME_STR_EXTRA, dateTimeStr);
        }

        public EditTextMatterActivity_ .IntentBuilder_ scheduleIdStr(int scheduleIdStr) {
            return super.extra(SCHEDULE_ID_STR_EXTRA, scheduleIdStr);
        }

        public EditTextMatterActivity_ .IntentBuilder_ remarkStr(String remarkStr) {
            return super.extra(REMARK_STR_EXTRA, remarkStr);
        }

        public EditTextMatterActivity_ .IntentBuilder_ periodType(String periodType) {
            return super.extra(PERIOD_TYPE_EXTRA, periodType);
        }

        public EditTextMatterActivity_ .IntentBuilder_ isModify(boolean isModify) {
            return super.extra(IS_MODIFY_EXTRA, isModify);
        }

        public EditTextMatterActivity_ .IntentBuilder_ partTimeStr(String partTimeStr) {
            return super.extra(PART_TIME_STR_EXTRA, partTimeStr);
        }

        public EditTextMatterActivity_ .IntentBuilder_ titleStr(String titleStr) {
            return super.extra(TITLE_STR_EXTRA, titleStr);
        }

        public EditTextMatterActivity_ .IntentBuilder_ remindStr(boolean remindStr) {
            return super.extra(REMIND_STR_EXTRA, remindStr);
        }

        public EditTextMatterActivity_ .IntentBuilder_ uid(int uid) {
            return super.extra(UID_EXTRA, uid);
        }

        /**
         * timesStr is also carried as an int, to match the getInt read in injectExtras_.
         */
        public EditTextMatterActivity_ .IntentBuilder_ timesStr(int timesStr) {
            return super.extra(TIMES_STR_EXTRA, timesStr);
        }

    }

}
