/*
 * Shows two paged consultation invite lists under two tabs, one for invites from peers (lv_peer)
 * and one for the user's own (lv_mine). After views are bound, init wires pull-to-refresh and
 * load-more on both lists and loads page one of each. getData and getMineData each post token,
 * page and pagesize. They append the returned items, advance their own page counter and enable
 * load-more only when a full page came back. Tapping a peer invite opens the detail screen for a
 * result, and onActivityResult writes its read status and status back into listPeer. Destroying
 * this screen starts MainActivity_.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Invite;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.InviteResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.ConsultationListViewAdapter;
import cn.britenor.weixue.teacher.adapter.ConsultationMineListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 会诊信息页面
 */
@EActivity(R.layout.consultation)
public class ConsultationActivity extends BaseActivity {

    /**
     * Sent as the request code when opening the detail screen, and compared with the result code
     * in onActivityResult.
     */
    public static final int READ_FLAG = 0x1;

    @ViewById
    XListView lv_peer;
    @ViewById
    XListView lv_mine;

    @ViewById
    LinearLayout ll_peer;
    @ViewById
    LinearLayout ll_mine;

    @ViewById
    TextView tv_peer;
    @ViewById
    TextView tv_mine;


    /**
     * page is the next page to fetch for the peer list and page2 for the own list. Both start at 1
     * and advance only after a response with code 0.
     */
    private int page = 1;
    private int page2 = 1;
    /**
     * A response holding at least this many items (10) is treated as full and enables load-more.
     */
    private int pagesize = 10;

    /**
     * Created in init and given to the adapters as their backing data, so items appended here
     * appear after notifyDataSetChanged.
     */
    private List<Invite> listPeer = null;
    private ConsultationListViewAdapter adapterPeer = null;

    private List<Invite> listMine = null;
    private ConsultationMineListViewAdapter adapterMine = null;

    @AfterViews
    void init() {
        listPeer = new ArrayList<Invite>();
        listMine = new ArrayList<Invite>();

        /**
         * 同行邀请
         */
        lv_peer.setPullRefreshEnable(true);
        // Load-more stays off until a response returns a full page.
        lv_peer.setPullLoadEnable(false);
        lv_peer.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh resets to page 1 and clears the list before fetching, so page one
                // replaces the rows instead of being appended. The adapter is null until the first
                // successful load, hence the check.
                page = 1;
                listPeer.clear();
                if (adapterPeer != null) {
                    adapterPeer.notifyDataSetChanged();
                }
                getData();
            }

            @Override
            public void onLoadMore() {
                // Uses the current page value, which already points one past the last page loaded.
                getData();
            }
        });

        /**
         * 我的邀请
         */
        lv_mine.setPullRefreshEnable(true);
        lv_mine.setPullLoadEnable(false);
        // Mirrors the peer listener, using page2, listMine and getMineData.
        lv_mine.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page2 = 1;
                listMine.clear();
                if (adapterMine != null) {
                    adapterMine.notifyDataSetChanged();
                }
                getMineData();
            }

            @Override
            public void onLoadMore() {
                getMineData();
            }
        });
        // Both first pages are requested at once; the two requests share no state.
        getData();
        getMineData();

    }

    @ItemClick(R.id.lv_peer)
    void itemClick(int position) {
        Bundle bundle = new Bundle();
        // The click position is one ahead of the list index, so position 1 reads listPeer index 0.
        // That index travels as "position" so onActivityResult can update the same entry.
        Invite invite = listPeer.get(position - 1);
        bundle.putString("doctor", invite.getDoctor());
        bundle.putString("patient", invite.getPatient());
        bundle.putString("date", invite.getDateTime());
        bundle.putString("time", invite.getPartTime());
        bundle.putString("headUrl", invite.getHeadUrl());
        bundle.putInt("doctorInviteId", invite.getDoctorInviteId());
        bundle.putInt("status",invite.getStatus());
        bundle.putInt("position", position - 1);
        // The detail intent comes from its builder and the invite fields are added as plain
        // extras.
        Intent intent = ConsultationDetailActivity_.intent(ConsultationActivity.this).get().putExtras(bundle);
        startActivityForResult(intent, READ_FLAG);
        Tools.print("position:" + (position - 1));
    }

    @Click({R.id.tv_back, R.id.ll_peer, R.id.ll_mine})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_peer:
                clearTabStyle();
                // The second child of each tab is shown only for the selected tab; clearTabStyle
                // first hides both.
                ll_peer.getChildAt(1).setVisibility(View.VISIBLE);
                ll_peer.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_mine.setBackgroundColor(getResources().getColor(R.color.white));
                tv_peer.setTextColor(getResources().getColor(R.color.theme_title_bg));

                lv_peer.setVisibility(View.VISIBLE);
                // Only one list is visible at a time; GONE drops the hidden list from layout.
                lv_mine.setVisibility(View.GONE);
                break;
            case R.id.ll_mine:
                clearTabStyle();
                ll_mine.getChildAt(1).setVisibility(View.VISIBLE);
                ll_mine.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_peer.setBackgroundColor(getResources().getColor(R.color.white));
                tv_mine.setTextColor(getResources().getColor(R.color.theme_title_bg));

                lv_mine.setVisibility(View.VISIBLE);
                lv_peer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hides both tabs' second children with INVISIBLE, so they keep their space, and resets both
     * labels to black before the chosen tab is styled.
     */
    private void clearTabStyle() {
        ll_mine.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_peer.getChildAt(1).setVisibility(View.INVISIBLE);
        tv_mine.setTextColor(Color.BLACK);
        tv_peer.setTextColor(Color.BLACK);
    }

    private void getData() {
        String url = "http://203.0.113.10:7959/api/invite/list";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        // The token comes from BaseActivity's getToken.
        params.put("token", getToken());
        params.put("page", page);
        params.put("pagesize", pagesize);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // page is read when the response arrives, before the increment below, so the
                // refresh time is set only for a page-one response.
                if (page == 1) {
                    lv_peer.setRefreshTime(Tools.getRefresh());
                }
                // Decodes the body with the platform default charset.
                String jsonstr = new String(bytes);
                Tools.print(jsonstr);

                try {
                    // A parse error, or a null result from an empty body, is caught below and only
                    // logged; the list and page stay unchanged.
                    InviteResult result = Tools.getGson().fromJson(jsonstr, InviteResult.class);
                    if (result.getCode() == 0) {
                        // The page advances on any code 0, even when data is null.
                        page++;

                        if (result.getData() != null) {
                            listPeer.addAll(result.getData());

                            // With pagesize 10, a page of 10 items enables load-more and a page of
                            // 7 disables it.
                            if (result.getData().size() >= pagesize) {
                                lv_peer.setPullLoadEnable(true);
                            } else {
                                lv_peer.setPullLoadEnable(false);
                            }
                        }
                        // The adapter is created on the first successful load and reused after
                        // that.
                        if (adapterPeer == null) {
                            adapterPeer = new ConsultationListViewAdapter(ConsultationActivity.this, R.layout.consultation_item, listPeer, null);
                            lv_peer.setAdapter(adapterPeer);
                        } else {
                            adapterPeer.notifyDataSetChanged();
                        }
                    } else {
                        // Code 40001 calls showExit; any other non-zero code shows a retry
                        // message.
                        if (result.getCode() == 40001) {
                            showExit();
                        } else {
                            showMessage("获取数据失败，请重试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure the list and page stay unchanged, so the next refresh or load-more
                // asks for the same page again.
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // onFinish runs after both success and failure, so the refresh and load-more
                // indicators are stopped either way.
                lv_peer.stopRefresh();
                lv_peer.stopLoadMore();
            }
        });
    }

    /**
     * Same flow as getData for the own-invite list, using page2, listMine, adapterMine and
     * lv_mine.
     */
    private void getMineData() {
        String url = "http://203.0.113.10:7959/api/invite/myInvitelist";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("page", page2);
        params.put("pagesize", pagesize);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // page2 is read before the increment below, so only a page-one response updates
                // the refresh time.
                if (page2 == 1) {
                    lv_mine.setRefreshTime(Tools.getRefresh());
                }
                String jsonstr = new String(bytes);
                Tools.print(jsonstr);

                try {
                    InviteResult result = Tools.getGson().fromJson(jsonstr, InviteResult.class);
                    if (result.getCode() == 0) {
                        // As with the peer list, page2 advances on any code 0 response.
                        page2++;

                        if (result.getData() != null) {
                            listMine.addAll(result.getData());

                            if (result.getData().size() >= pagesize) {
                                lv_mine.setPullLoadEnable(true);
                            } else {
                                lv_mine.setPullLoadEnable(false);
                            }
                        }
                        if (adapterMine == null) {
                            // Built only on the first successful load, like the peer adapter.
                            adapterMine = new ConsultationMineListViewAdapter(ConsultationActivity.this, R.layout.consultation_mine_item, listMine, null);
                            lv_mine.setAdapter(adapterMine);
                        } else {
                            adapterMine.notifyDataSetChanged();
                        }
                    } else {
                        if (result.getCode() == 40001) {
                            showExit();
                        } else {
                            showMessage("获取数据失败，请重试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();

                lv_mine.stopRefresh();
                // Stops both indicators whatever the outcome.
                lv_mine.stopLoadMore();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only when the returned result code equals READ_FLAG and data is present. "position"
        // is the listPeer index sent by itemClick; "status" is applied only if the detail screen
        // included it.
        if (resultCode == READ_FLAG && data != null) {
            Bundle bundle = data.getExtras();
            int position = bundle.getInt("position");
            int readStatus = bundle.getInt("readStatus");
            listPeer.get(position).setReadStatus(readStatus);
            if(bundle.containsKey("status")){
                listPeer.get(position).setStatus(bundle.getInt("status"));
            }
            adapterPeer.notifyDataSetChanged();
            Tools.print("position:" + position);
        }

        // Refreshes the peer list after any returned result, skipping the call if the adapter is
        // not yet created.
        if(adapterPeer != null){
            adapterPeer.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Starts MainActivity_ whenever this activity is destroyed, including after finish() from
        // tv_back.
        MainActivity_.intent(ConsultationActivity.this).start();
    }
}
