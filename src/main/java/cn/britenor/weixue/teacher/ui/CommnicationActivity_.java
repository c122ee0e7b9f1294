/*
 * Binds the views, extras and click handlers of CommnicationActivity. In onCreate it installs its
 * own notifier, registers itself as listener and reads the intent extras, runs the superclass
 * onCreate, restores the previous notifier and then sets the layout. Each setContentView override
 * fires the notifier, which calls onViewChanged. That method looks up the view fields, attaches
 * click listeners and finally calls init(). IntentBuilder_ writes extras under the same keys that
 * injectExtras_ reads back, so both sides must stay in step.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommnicationActivity_
    extends CommnicationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; init_ registers the listener on it only because it is the current
     * notifier while init_ runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * These keys are shared by the IntentBuilder_ setters and injectExtras_; renaming one side
     * breaks the hand-off of groupName, isGroup and uid.
     */
    public final static String GROUP_NAME_EXTRA = "groupName";
    public final static String IS_GROUP_EXTRA = "isGroup";
    public final static String UID_EXTRA = "uid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap confines listener registration to this instance's notifier during init_ and
        // super.onCreate; the saved notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so groupName, isGroup and uid already hold
        // intent values when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation happens after the notifier is restored, and the override below then fires
        // onViewChanged, so every view field stays null until this line.
        setContentView(R.layout.communicate_patient);
    }

    private void init_(Bundle savedInstanceState) {
        // The static registration goes to whichever notifier is current, which is
        // onViewChangedNotifier_ because of the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the superclass has set the content means lookups run on real views.
        // Calling any setContentView again re-runs onViewChanged, re-binding the fields and
        // calling init() a second time.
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

    /**
     * Builder entry points: the Context form needs an Activity for startForResult, and the
     * Fragment form sends the result back to that fragment.
     */
    public static CommnicationActivity_ .IntentBuilder_ intent(Context context) {
        return new CommnicationActivity_ .IntentBuilder_(context);
    }

    public static CommnicationActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new CommnicationActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets HasViews callers look views up directly on this activity.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews views) {
        CommnicationActivity_ hasViews = this;
        // Each cast assumes the layout's view has that type, or a ClassCastException is thrown; an
        // id missing from the layout leaves its field null.
        rl_emo = ((RelativeLayout) hasViews.findViewById(R.id.rl_emo));
        iv_pic = ((ImageView) hasViews.findViewById(R.id.iv_pic));
        ll_emo_point = ((LinearLayout) hasViews.findViewById(R.id.ll_emo_point));
        btn_send = ((Button) hasViews.findViewById(R.id.btn_send));
        mic_image = ((ImageView) hasViews.findViewById(R.id.mic_image));
        vp_emo = ((ViewPager) hasViews.findViewById(R.id.vp_emo));
        et_content = ((EditText) hasViews.findViewById(R.id.et_content));
        btn_press_to_speak = ((LinearLayout) hasViews.findViewById(R.id.btn_press_to_speak));
        iv_takephoto = ((ImageView) hasViews.findViewById(R.id.iv_takephoto));
        iv_voice = ((ImageView) hasViews.findViewById(R.id.iv_voice));
        iv_menu = ((ImageView) hasViews.findViewById(R.id.iv_menu));
        lv_commnication = ((ListView) hasViews.findViewById(R.id.lv_commnication));
        tv_medical_records = ((TextView) hasViews.findViewById(R.id.tv_medical_records));
        ll_menu = ((LinearLayout) hasViews.findViewById(R.id.ll_menu));
        iv_quick_reply = ((ImageView) hasViews.findViewById(R.id.iv_quick_reply));
        tv_back = ((TextView) hasViews.findViewById(R.id.tv_back));
        tv_patient_name = ((TextView) hasViews.findViewById(R.id.tv_patient_name));
        recordingContainer = ((RelativeLayout) hasViews.findViewById(R.id.recording_container));
        {
            // Each block skips a null view, so an id absent from the layout just gets no listener.
            // All eight listeners route to click(view), which must tell them apart by the view it
            // receives; iv_emo gets a listener but has no field.
            View view = hasViews.findViewById(R.id.iv_menu);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CommnicationActivity_ .this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.tv_back);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CommnicationActivity_ .this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_quick_reply);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CommnicationActivity_ .this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_pic);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CommnicationActivity_ .this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_takephoto);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CommnicationActivity_ .this.click(view);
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
                        CommnicationActivity_ .this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_emo);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CommnicationActivity_ .this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_voice);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CommnicationActivity_ .this.click(view);
                    }

                }
                );
            }
        }
        // init() runs last, once every field and listener is in place, so it can use any bound
        // view.
        init();
    }

    private void injectExtras_() {
        // With no extras the Bundle is null and all three fields keep their defaults. Each key is
        // read only if present, so an absent key never overwrites a field with a default.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(GROUP_NAME_EXTRA)) {
                groupName = extras_.getString(GROUP_NAME_EXTRA);
            }
            if (extras_.containsKey(IS_GROUP_EXTRA)) {
                isGroup = extras_.getBoolean(IS_GROUP_EXTRA);
            }
            if (extras_.containsKey(UID_EXTRA)) {
                uid = extras_.getString(UID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injects so the fields follow the new intent; a key missing from it leaves the old
        // value in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; it decides who starts the activity and receives
         * the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CommnicationActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses fragment.getActivity() as the context, so the fragment must be attached or the
            // context is null.
            super(fragment.getActivity(), CommnicationActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From a fragment the result arrives in the fragment's onActivityResult. Otherwise the
            // context is cast to Activity, which throws if a non-Activity Context was given.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode);
            }
            // Returned so callers can chain post-start steps on the same context.
            return new PostActivityStarter(context);
        }

        public CommnicationActivity_ .IntentBuilder_ groupName(String groupName) {
            // Setters return the builder for chaining, e.g. intent(ctx).uid("u1").isGroup(false)
            // stores both extras for injectExtras_ to read.
            return super.extra(GROUP_NAME_EXTRA, groupName);
        }

        public CommnicationActivity_ .IntentBuilder_ isGroup(boolean isGroup) {
            return super.extra(IS_GROUP_EXTRA, isGroup);
        }

        public CommnicationActivity_ .IntentBuilder_ uid(String uid) {
            return super.extra(UID_EXTRA, uid);
        }

    }

}
