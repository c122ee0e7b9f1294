/*
 * Builds and runs the teacher's own profile screen inside MainActivity. The view is inflated and
 * wired once, then cached and reused each time the fragment is shown again. One onClick method
 * sends each tap to the right screen, a confirm-and-logout dialog or one of two pop-ups, which are
 * built on first use and kept. Every onResume reloads the name, avatar and work status, fetches
 * the VIP price from the server and asks MainActivity to check for new articles. Picking a work
 * status updates the label right away, then posts the new status id to the server.
 */
package cn.britenor.weixue.teacher.views;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.VipPrice;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.GetWorkBenchDataResult;
import cn.britenor.weixue.library.result.VipPriceResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.MyPop;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.AddChatActivity;
import cn.britenor.weixue.teacher.ui.AddFriendActivity_;
import cn.britenor.weixue.teacher.ui.AddGroupActivity;
import cn.britenor.weixue.teacher.ui.AppDownloadActivity_;
import cn.britenor.weixue.teacher.ui.BarCodeActivity_;
import cn.britenor.weixue.teacher.ui.HealthCircleActivity_;
import cn.britenor.weixue.teacher.ui.HelpAndFeedbackActivity_;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity;
import cn.britenor.weixue.teacher.ui.MyFilesActivity_;
import cn.britenor.weixue.teacher.ui.MyFilesEditActivity_;
import cn.britenor.weixue.teacher.ui.MyIntegralActivity_;
import cn.britenor.weixue.teacher.ui.MyQRCodeActivity_;
import cn.britenor.weixue.teacher.ui.PriceSettingActivity_;
import cn.britenor.weixue.teacher.ui.ScheduleActivity_;
import cn.britenor.weixue.teacher.ui.SelectPopupWindowActivity_;
import cn.britenor.weixue.teacher.ui.SettingActivity_;
import cn.britenor.weixue.teacher.utils.Global;
import cn.britenor.weixue.teacher.views.base.BaseFragment;

import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Implements View.OnClickListener so that one onClick method handles every tapped row and icon by
 * switching on its view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    ImageView iv_headurl;
    TextView tv_realname, tv_id, tv_sure;
    LinearLayout ll_my_files, ll_person_files, ll_health_circle, ll_setting, ll_share,ll_vip_service, ll_app_download,ll_out,ll_share_detail,ll_my_s;
    ImageView iv_qr_code,iv_add,iv_notices;
    TextView tv_price;
    /**
     * Result code that onActivityResult checks for; when a returning screen reports 1, the "price"
     * extra it carries replaces the shown price.
     */
    public static int ISFRESH = 1;
    /**
     * Add-options pop-up, created on the first tap of iv_add and reused after that, so its content
     * view and listeners are set up only once.
     */
    private MyPop myPop=null;
    /**
     * Cached root view, so that later calls to onCreateView return the same widgets and do not
     * re-inflate them.
     */
    private View view = null;
    private TextView tv_status;
    /**
     * Status pop-up anchored to tv_status, built lazily and reused in the same way as myPop.
     */
    private MyPop statusPop = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a name or avatar changed on another screen shows when the user
        // comes back; the Fragment lifecycle runs onCreateView first, so the widgets are already
        // set.
        setUserInfo();
        tv_status.setText(getStatus());
        getMyVipPrice();
        // The host is cast to MainActivity, so this fragment only works inside that activity; the
        // null check skips the call when the fragment is detached.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).getNewArticle();
        }
    }

    private void setUserInfo() {
        Tools.setImage(getHeadUrl(), iv_headurl);
        tv_realname.setText(getRealname());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates the layout and runs init(); later calls skip both, so the
        // listeners and the header texts from init() are set once per fragment instance.
        if (view == null){
            view =inflater.inflate(R.layout.mine, null);
            ll_my_files = (LinearLayout) view.findViewById(R.id.ll_my_files);
            ll_person_files = (LinearLayout) view.findViewById(R.id.ll_person_files);
            ll_health_circle = (LinearLayout) view.findViewById(R.id.ll_health_circle);
            ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
            ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
            ll_app_download = (LinearLayout) view.findViewById(R.id.ll_app_download);
            ll_out = (LinearLayout) view.findViewById(R.id.ll_out);
            iv_qr_code=(ImageView) view.findViewById(R.id.iv_qr_code);
            iv_add=(ImageView)view.findViewById(R.id.iv_add);
            ll_share_detail=(LinearLayout)view.findViewById(R.id.ll_share_detail);
            iv_headurl = (ImageView) view.findViewById(R.id.iv_headurl);
            tv_realname = (TextView) view.findViewById(R.id.tv_realname);
            tv_id = (TextView) view.findViewById(R.id.tv_id);
            tv_sure = (TextView) view.findViewById(R.id.tv_sure);
            tv_status = (TextView) view.findViewById(R.id.tv_status);

            tv_status.setOnClickListener(this);
            ll_my_s = (LinearLayout) view.findViewById(R.id.ll_my_s);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            ll_vip_service = (LinearLayout) view.findViewById(R.id.ll_vip_service);
            iv_notices = (ImageView) view.findViewById(R.id.iv_notices);

            init();
        }
        // A cached view can still belong to the container from an earlier creation, and Android
        // refuses to add a child that already has a parent, so it is detached before being
        // returned.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        return view;
    }

    /**
     * Fills header values that onResume does not refresh (user id and verification mark) and
     * registers this fragment as the click listener for every tappable row and icon.
     */
    void init() {
        tv_realname.setText(getRealname());
        tv_id.setText(getUid() + "");
        // Only a check status of exactly 1 shows the verified label in R.color.mine_sure; any
        // other value, such as 0, shows the unverified label in red.
        tv_sure.setText(getCheckStatus() == 1 ? "（已认证）" : "（未认证）");
        tv_sure.setTextColor(getCheckStatus() == 1 ? getResources().getColor(R.color.mine_sure) : getResources().getColor(R.color.red));

        tv_status.setOnClickListener(this);
        ll_my_files.setOnClickListener(this);
        ll_person_files.setOnClickListener(this);
        ll_health_circle.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_out.setOnClickListener(this);
        iv_qr_code.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        ll_app_download.setOnClickListener(this);
        ll_my_s.setOnClickListener(this);
        ll_vip_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_out:
                // Logout only happens if the user confirms; the negative button just lets the
                // dialog close.
                new AlertDialog.Builder(getActivity()).setTitle("退出登录？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The login flag is cleared both in Global and in the stored "login"
                        // entry, and commit() writes it before the app leaves this screen.
                        Global.setIsLogin(false);
                        editor.putBoolean("login",false);
                        editor.commit();
                        // Also logs out of the chat service, if a chat manager instance exists.
                        EMChatManager em = EMChatManager.getInstance();
                        if (em != null) {
                            em.logout();
                        }
                        // Order matters: the login screen is started first, then
                        // MainActivity.exit() is called, and last all of this app's notifications
                        // are cancelled.
                        LoginActivity_.intent(getActivity()).start();
                        MainActivity activity = (MainActivity) getActivity();
                        activity.exit();
                        NotificationManager nManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        nManager.cancelAll();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /*弹框消失*/
                    }
                }).show();
                break;
            case R.id.iv_qr_code:
                MyQRCodeActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_setting:
                SettingActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_share:
                SelectPopupWindowActivity_.intent(getActivity()).start();

                break;
            case R.id.iv_add: {
                //自定义对话框
                if (myPop == null) {
                    // The pop-up content is inflated once; each option starts its screen and then
                    // dismisses myPop, which is safe because myPop is assigned below before any
                    // option can be tapped.
                    final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.workstation_option, null);
                    final LinearLayout ll_add_friend = (LinearLayout) contentView.findViewById(R.id.ll_add_friend);
                    final LinearLayout ll_sweep = (LinearLayout)contentView.findViewById(R.id.ll_sweep);
                    final LinearLayout ll_group_chat = (LinearLayout) contentView.findViewById(R.id.ll_group_chat);
                    final LinearLayout ll_user_response = (LinearLayout) contentView.findViewById(R.id.ll_user_response);
                    //点击添加好友
                    ll_add_friend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AddFriendActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });
                    //点击进入扫一扫页面
                    ll_sweep.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BarCodeActivity_.intent(getActivity()).start();
                              myPop.dismiss();
                        }
                    });
                    //点击添加群聊
                    ll_group_chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(getActivity(), AddGroupActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    //点击进入意见反馈页面
                    ll_user_response.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The feedback screen gets the boolean extra "isFlag" = true, merged
                            // into the intent that HelpAndFeedbackActivity_ builds.
                            Bundle bundle =new Bundle();
                            bundle.putBoolean("isFlag",true);
                            Intent intent = HelpAndFeedbackActivity_.intent(getActivity()).get().putExtras(bundle);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    final LinearLayout ll_sessionn=(LinearLayout)contentView.findViewById(R.id.ll_sessionn);
                    //点击进入发起会话
                    ll_sessionn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    myPop = new MyPop(contentView, getActivity(), iv_add);
                }
                    // Shown on every tap, whether the pop-up was just built or reused.
                    myPop.show();
            }
                break;
            case R.id.tv_status: {
                // Each status option follows the same steps: store the label and its id (1, 2 or
                // 3), update tv_status at once, post the id to the server, then close the pop-up.
                if (statusPop == null) {
                    final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.status_option, null);
                    final LinearLayout ll_free = (LinearLayout) contentView.findViewById(R.id.ll_free);
                    final LinearLayout ll_busy = (LinearLayout) contentView.findViewById(R.id.ll_busy);
                    final LinearLayout ll_vacation = (LinearLayout) contentView.findViewById(R.id.ll_vacation);
                    ll_free.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus("有空");
                            setStatusId(1);
                            tv_status.setText(getStatus());
                            // workStatus() reads getStatusId(), so setStatusId must run before it;
                            // for example, tapping the busy option posts workStatus=2.
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    ll_busy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus("忙碌");
                            setStatusId(2);
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    ll_vacation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus("休假中");
                            setStatusId(3);
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    // The main row of the status pop-up opens the start-chat screen instead of
                    // changing the status.
                    final LinearLayout ll_main = (LinearLayout) contentView.findViewById(R.id.ll_main);
                    ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            statusPop.dismiss();
                        }
                    });
                    statusPop = new MyPop(contentView, getActivity(), tv_status);
                }
                statusPop.show();
            }
                break;
            case R.id.ll_my_files: {
                //设置自己的人员档案
                MyFilesEditActivity_.intent(getActivity()).start();
                break;
            }
            case R.id.ll_vip_service: {
                PriceSettingActivity_.intent(getActivity()).start();
                break;
            }
            case R.id.ll_person_files:
                MyFilesActivity_.intent(getActivity()).start();

                break;
            case R.id.ll_health_circle:
                HealthCircleActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_my_s: {
                ScheduleActivity_.intent(getActivity()).start();
                break;
            }
            case R.id.ll_app_download:
                AppDownloadActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_my_integral:
                MyIntegralActivity_.intent(getActivity()).start();
                break;
            default:
                break;
        }
    }
    /**
     * 工作状态
     */
    private void workStatus() {
        // Posts the current status id with the user's token, so the server records the status
        // shown in tv_status.
        String url = "http://203.0.113.10:7959/api/user/updateWorkStatus";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("workStatus", getStatusId());
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    // Code 0 takes the success path, which does nothing further; code 40001 calls
                    // showExit(); any other code shows the server's message. Any exception while
                    // parsing or reading the result is caught and only printed.
                    GetWorkBenchDataResult data = Tools.getGson().fromJson(result, GetWorkBenchDataResult.class);
                    if (data.getCode() == 0) {
                        if (data.getData() != null) {

                        }
                    } else if (data.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(data.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On a network failure only a retry message appears; the label already changed on
                // screen keeps the new status.
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so dismissProgress() is called
                // whatever the outcome.
                dismissProgress();
            }
        });
    }
    /**
     * 获取会员价格
     */
    private void getMyVipPrice() {
        // Fetches this user's VIP price with the token; it is called from onResume, so the price
        // is reloaded every time the fragment is shown.
        String url = "http://203.0.113.10:7959/api/user/vip/getMyVipPrice";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                VipPriceResult data = Tools.getGson().fromJson(result, VipPriceResult.class);
                // On code 0 the price from data.getData() is shown, with + "" turning it into text
                // (a price of 30 shows "30"); code 40001 calls showExit(), and other codes show
                // the server message.
                if (data.getCode() == 0) {
                    VipPrice price= data.getData();
                    tv_price.setText(price.getPrice() + "");
                } else if (data.getCode() == 40001) {
                    showExit();
                } else {
                    showMessage(data.getMsg());
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when a result intent exists and its result code equals ISFRESH; the "price"
        // string extra is copied into tv_price, and if that extra is missing, + "" shows the text
        // "null".
        if (data != null) {
            if (resultCode == ISFRESH) {
                Bundle bundle = data.getExtras();
                String price=  bundle.getString("price");
                tv_price.setText(price + "");
            }
        }
    }
    /**
     * Public so other code can refresh the new-notice badge; if called before the view exists,
     * iv_notices is still null and nothing happens. A missing "has_new_notice" preference counts
     * as false, which hides the badge.
     */
    public void refreshNotice() {
        if (iv_notices != null) {
            if (preferences.getBoolean("has_new_notice", false)) {
                iv_notices.setVisibility(View.VISIBLE);
            } else {
                iv_notices.setVisibility(View.GONE);
            }
        }
    }
}
