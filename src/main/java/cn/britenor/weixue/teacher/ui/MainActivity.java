/*
 * Hosts the four-tab home screen and keeps the tab badge counts current. On first layout it
 * registers itself in Global, starts MyService, builds the tab fragments and adds a headless
 * ContactFragment. It then logs into the chat SDK with the user's uid and token, shows the first
 * tab and requests the pending-confirmation count. While resumed, it listens for the chat SDK's
 * new-message broadcast, recomputes the unread badge and refreshes the message fragment. The
 * server calls post the token and parse a JSON result: code 0 updates state and a badge, and code
 * 40001 calls showExit.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.HasNewArticleResult;
import cn.britenor.weixue.library.result.WaitCountResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.service.MyService;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;
import cn.britenor.weixue.teacher.views.CommnicationFragment;
import cn.britenor.weixue.teacher.views.ContactFragment;
import cn.britenor.weixue.teacher.views.ContactFragments;
import cn.britenor.weixue.teacher.views.MineFragment;
import cn.britenor.weixue.teacher.views.WorkstationFragment;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 主界面：工作站、消息、联系人、我的 四个标签
 */
@EActivity(R.layout.main)
public class MainActivity extends BaseActivity {
    @ViewById
    TextView tv_tab_work, tv_tab_message, tv_tab_contact, tv_tab_mine;
    @ViewById
    TextView tv_count_work, tv_count_message, tv_count_contact;

    /**
     * Indexed by tab: 0 workstation, 1 messages, 2 contacts, 3 mine. showTab and the broadcast
     * receiver rely on this order.
     */
    private Fragment[] fragments;
    /**
     * Kept separately so getNewArticle can call refreshNotice on the same instance that sits in
     * fragments[3].
     */
    private MineFragment mineFragment;

    /**
     * Registered only between onResume and onPause, so onResume recomputes the badge to cover
     * messages that arrived while paused.
     */
    private final BroadcastReceiver newMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            countUnread();
            // Refreshes only when the message fragment is attached, since it may not be the
            // visible tab.
            if (fragments[1].isAdded()) {
                ((CommnicationFragment) fragments[1]).refresh();
            }
        }
    };

    @AfterViews
    void init() {
        Global.setMainActivity(this);
        startService(new Intent(this, MyService.class));
        mineFragment = new MineFragment();
        fragments = new Fragment[]{new WorkstationFragment(), new CommnicationFragment(), new ContactFragments(), mineFragment};
        //同步好友到本地联系人表
        getSupportFragmentManager().beginTransaction().add(new ContactFragment(), "contact_sync").commit();
        // The int uid becomes a string by concatenation. The login outcome is only logged, and
        // nothing here waits on it.
        EMChatManager.getInstance().login(getUid() + "", getToken(), new EMCallBack() {
            @Override
            public void onSuccess() {
                Tools.print("chat login");
            }

            @Override
            public void onError(int code, String message) {
                Tools.print(message);
            }
        });
        showTab(0);
        // Fetches the contacts badge once per creation; onResume does not refresh it.
        getWaitCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each registration here is matched by the unregisterReceiver in onPause.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver.
        registerReceiver(newMessage, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()),
                Context.RECEIVER_NOT_EXPORTED);
        countUnread();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(newMessage);
        super.onPause();
    }

    private void countUnread() {
        int unread = 0;
        // Sums unread counts over every conversation the chat SDK holds. For example, 3 + 0 + 2
        // puts 5 on the messages badge.
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            unread += conversation.getUnreadMsgCount();
        }
        // Tab 2 in chageStatus's 1-based numbering is the messages badge.
        chageStatus(2, unread);
    }

    @Click({R.id.tv_tab_work, R.id.tv_tab_message, R.id.tv_tab_contact, R.id.tv_tab_mine})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_work:
                showTab(0);
                break;
            case R.id.tv_tab_message:
                showTab(1);
                break;
            case R.id.tv_tab_contact:
                showTab(2);
                break;
            case R.id.tv_tab_mine:
                showTab(3);
                break;
        }
    }

    private void showTab(int index) {
        // Tapping the tab already shown does nothing: neither the transaction nor the recolouring
        // runs.
        if (fragments[index].isAdded()) {
            return;
        }
        // replace swaps out whatever fragment is in fl_content. The fragment instances are reused,
        // so each keeps its Java fields between switches.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragments[index]).commit();
        TextView[] tabs = {tv_tab_work, tv_tab_message, tv_tab_contact, tv_tab_mine};
        for (int i = 0; i < tabs.length; i++) {
            // Only the chosen tab gets the theme colour; all the others are set back to black.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.theme_title_bg : R.color.black));
        }
    }

    /**
     * 显示标签上的数量，tab从1开始：1工作站 2消息 3联系人
     */
    public void chageStatus(int tab, int count) {
        TextView[] counts = {tv_count_work, tv_count_message, tv_count_contact};
        // tab is 1-based, so tab 1 maps to counts[0]; only values 1 to 3 are valid.
        TextView tv = counts[tab - 1];
        tv.setText(count + "");
        // A count of 0 or less hides the badge instead of showing 0.
        tv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 健康圈是否有新文章
     */
    public void getNewArticle() {
        String url = "http://203.0.113.10:7959/api/health/hasNewArticle";
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Decoded with the platform default charset.
                String json = new String(bytes);
                Tools.print(json);
                HasNewArticleResult result = Tools.getGson().fromJson(json, HasNewArticleResult.class);
                if (result.getCode() == 0 && result.getData() != null) {
                    // The flag is committed synchronously before mineFragment.refreshNotice runs.
                    editor.putBoolean("has_new_notice", result.getData().isHasNewArticle());
                    editor.commit();
                    mineFragment.refreshNotice();
                } else if (result.getCode() == 40001) {
                    showExit();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 联系人标签上待确认的数量
     */
    private void getWaitCount() {
        String url = "http://203.0.113.10:7959/api/relationship/getWaitToConfirmCount";
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                WaitCountResult result = Tools.getGson().fromJson(json, WaitCountResult.class);
                if (result.getCode() == 0 && result.getData() != null) {
                    // Kept in Global so other screens can reach it; NewPeerActivity lowers a
                    // WaitCount's doctorCount after handling a request.
                    Global.setWaitCount(result.getData());
                    // Badge 3 is the contacts tab.
                    chageStatus(3, result.getData().getCount());
                } else if (result.getCode() == 40001) {
                    showExit();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public void exit() {
        // Clears the reference that init stored in Global before the activity finishes.
        Global.setMainActivity(null);
        finish();
    }
}
