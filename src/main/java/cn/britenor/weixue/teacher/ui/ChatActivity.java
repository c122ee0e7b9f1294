/*
 * Screen with a menu bar that can be shown or hidden; its buttons open the quick-reply and
 * group-chat screens, and the back control closes this screen.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.chat)
public class ChatActivity extends BaseActivity {

    @ViewById
    TextView tv_back;
    @ViewById
    ImageView iv_menu;

    @ViewById
    LinearLayout ll_menu;
    @ViewById
    ImageView iv_quick_reply,iv_chat;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

    }

    @AfterViews
    void init() {

    }

    @Click({R.id.iv_menu, R.id.iv_quick_reply, R.id.tv_back,R.id.iv_chat})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_quick_reply:
                // Started with no extras, and finish is not called, so this screen stays
                // underneath on the back stack.
                QuickReplyActivity_.intent(this).start();
                break;
            case R.id.iv_chat:
                QunChatActivity_.intent(this).start();
                break;
            case R.id.iv_menu:
                // Each tap flips between the two states; GONE is used rather than INVISIBLE, so
                // the hidden menu takes no layout space.
                if (ll_menu.getVisibility() == View.VISIBLE) {
                    ll_menu.setVisibility(View.GONE);
                } else {
                    ll_menu.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
