/*
 * Presents share choices in a popup-style screen that closes once a choice is handled or the user
 * touches outside the content. Touches that no view consumes reach onTouchEvent and end the
 * activity, while the detail panel consumes its own clicks and shows a hint instead. The first
 * three share rows delegate to the Share helpers, the message row launches an SMS composer, and
 * click finishes the activity after every case.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.sharesdk.onekeyshare.Share;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * @Title: SelectPopupWindowActivity.java
 * @Description: (调取分享的 popupWindow)
 */
@EActivity(R.layout.popup_window)
public class SelectPopupWindowActivity extends BaseActivity {
    @ViewById
    LinearLayout _ll_wechat;
    @ViewById
    LinearLayout ll_friend;
    @ViewById
    LinearLayout ll_qq;
    @ViewById
    LinearLayout ll_message;
    @ViewById
    LinearLayout ll_email;
    @ViewById
    LinearLayout ll_share_detail;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    /**
     * Activity.onTouchEvent is only called for touches that no view consumed, so a touch outside
     * the clickable panel closes the screen; returning true marks the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {// 弹出的对话框外部关闭
        finish();
        return true;
    }

    @AfterViews
    void init() {
        // 阻止事件往后传递
        ll_share_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage("提示：点击窗口外部关闭窗口！");
            }
        });
    }

    /**
     * @return void
     * @Title: click
     * @Description: (监听点击事件)
     */
    @Click({R.id.ll_wechat, R.id.ll_friend, R.id.ll_qq, R.id.ll_message, R.id.ll_email})
    void click(View v) {
        switch (v.getId()) {
            case R.id.ll_wechat:// 分享到微信好友
                Share.shareWechat(this);
                break;
            case R.id.ll_friend:// 分享到微信朋友圈
                Share.shareWechatCircle(this);
                break;
            case R.id.ll_qq:// 分享到qq
                Share.shareQQ(this);
                break;
            case R.id.ll_message:// 分享到短信
                // A "smsto:" URI with no number opens the messaging app with the recipient left
                // blank, and the sms_body extra pre-fills the text from a string resource.
                Uri smsToUri = Uri.parse("smsto:");
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                String content = getString(R.string.share_content_msg);
                mIntent.putExtra("sms_body", content);
                startActivity(mIntent);
                finish();
                break;
            case R.id.ll_email:// 分享到邮箱
                showMessage("mail");
                break;
        }
        // Runs after every case, so the popup closes whichever option was tapped.
        finish();
    }
}
