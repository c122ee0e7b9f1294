/*
 * Shows a splash screen: the welcome image plays a fade animation, and when the animation ends the
 * login screen opens and this screen closes.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;

@EActivity(R.layout.welcome)
@Fullscreen
public class WelcomeActivity extends BaseActivity implements Animation.AnimationListener {
    @ViewById
    ImageView iv_welcome;
    @AnimationRes
    Animation welcome_alpha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init() {
        Tools.print("Welcome");
        iv_welcome.setImageResource(R.drawable.welcome_bg);
        // Fill-after keeps the image at the animation's final state instead of snapping back
        // before the login screen appears.
        welcome_alpha.setFillEnabled(true);
        welcome_alpha.setFillAfter(true);
        // setAnimation starts with the next draw. The listener is attached before that draw, so
        // onAnimationEnd still fires.
        iv_welcome.setAnimation(welcome_alpha);
        welcome_alpha.setAnimationListener(this);
        Tools.print("Welcome");
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LoginActivity_.intent(this).start();
        // Finishing removes the splash from the back stack, so going back from login does not
        // return here.
        finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keys are ignored while the splash runs
        return false;
    }
}
