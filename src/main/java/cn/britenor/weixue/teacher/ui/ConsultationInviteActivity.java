/*
 * Shows the user's teaching invites in a pull-to-refresh list that is fetched page by page and
 * appended into one shared list, which the adapter also displays. The adapter reports taps back
 * through sure and declined. sure confirms the invite here with a dispose request and removes its
 * row on success. declined opens a separate screen and waits for its result. The page counter is
 * advanced only by a successful fetch. A pull-to-refresh or a returned isRefresh flag resets it to
 * 1 and clears the list before fetching again, which keeps rows from being duplicated.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Invite;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.InviteResult;
import cn.britenor.weixue.library.result.ReservationResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.InviteListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.consultation_invite)
public class ConsultationInviteActivity extends BaseActivity implements InviteListViewAdapter.Option {
    /**
     * Used both as the request code when opening the decline screen and as the result code that
     * onActivityResult waits for.
     */
    public static final int REFRESH = 1;

    @ViewById XListView lv_consultation_invite;
    @ViewById TextView tv_back;

    private List<Invite> list = null;
    private InviteListViewAdapter adapter = null;

    /**
     * page is the next page to request, and pagesize also serves as the threshold for enabling
     * load-more.
     */
    private int page = 1;
    private int pagesize = 10;

    private boolean tag = false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {
        list = new ArrayList<>();
        adapter = new InviteListViewAdapter(this,R.layout.consultation_invite_item,list,this);
        lv_consultation_invite.setAdapter(adapter);
        lv_consultation_invite.setPullRefreshEnable(true);
        // Load-more stays off until a fetch returns a full page.
        lv_consultation_invite.setPullLoadEnable(false);
        lv_consultation_invite.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // The list is cleared first because getData appends; without this a refresh would
                // show page 1 twice.
                list.clear();
                adapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });

        getData();
    }

    @Click(R.id.tv_back)
    void click(View view) {
        switch (view.getId()){
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public void sure(int position) {
        // position indexes the same list object the adapter displays, so it matches the tapped
        // row.
        int doctorInviteId = list.get(position).getDoctorInviteId();
        send(doctorInviteId,position);
        // This only redraws the list right away; the row is removed later, when the server reply
        // arrives.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void declined(int position) {
        // The underscore class is the one AndroidAnnotations generates. The row's fields travel as
        // extras, and the screen is started with REFRESH so its reply reaches onActivityResult.
        Intent intent = new Intent(this,InviteDeclinedActivity_.class);

        Bundle bundle = new Bundle();
        bundle.putInt("doctorInviteId",list.get(position).getDoctorInviteId());
        bundle.putString("headUrl",list.get(position).getHeadUrl());
        bundle.putString("doctor",list.get(position).getDoctor());
        bundle.putString("patient",list.get(position).getPatient());
        bundle.putString("sectionTime",list.get(position).getSectionTime());
        bundle.putString("partTime",list.get(position).getPartTime());

        intent.putExtras(bundle);
        startActivityForResult(intent, REFRESH);
    }

    private void getData(){
        String url = "http://203.0.113.10:7959/api/invite/list";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token",getToken());
        params.put("page",page);
        params.put("pagesize",pagesize);
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                // The last-refreshed time is updated only for first-page replies, not for
                // load-more pages.
                if(page==1){
                    lv_consultation_invite.setRefreshTime(Tools.getRefresh());
                }

                String json = new String(bytes);
                Tools.print(json);

                try {
                    InviteResult result = Tools.getGson().fromJson(json, InviteResult.class);
                    if(result.getCode()==0){
                        // page advances only on code 0, so a failed page is requested again next
                        // time. For example, page 1 returning 10 rows moves page to 2 and enables
                        // load-more, while 7 rows disables it.
                        page++;
                        // When data is null the load-more state is left as it was, although page
                        // has already advanced.
                        if(result.getData()!=null){
                            list.addAll(result.getData());
                            if(result.getData().size()>=pagesize){
                                lv_consultation_invite.setPullLoadEnable(true);
                            }else{
                                lv_consultation_invite.setPullLoadEnable(false);
                            }
                        }

                        if(adapter==null){
                            adapter = new InviteListViewAdapter(ConsultationInviteActivity.this,R.layout.consultation_invite_item,list,ConsultationInviteActivity.this);
                            lv_consultation_invite.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }else if(result.getCode() == 40001){
                        showExit();
                    }else{
                        showMessage("获取数据失败，请重试");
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
                dismissProgress();
                // Both indicators are stopped whichever gesture started the fetch, and this runs
                // after success and after failure.
                lv_consultation_invite.stopRefresh();
                lv_consultation_invite.stopLoadMore();
            }
        });
    }

    private void send(int doctorInviteId,final int position){
        // The Invite object is captured rather than the index, so the later removal finds it even
        // if rows have shifted. If a refresh has cleared the list in the meantime, the removal
        // simply finds nothing.
        final Invite invite = list.get(position);
        String url = "http://203.0.113.10:7959/api/invite/dispose";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("doctorInviteId",doctorInviteId);
        params.put("token",getToken());
        // This path always sends status 1; declines with a reason go through the separate decline
        // screen.
        params.put("status",1);
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在发送");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String json = new String(bytes);
                Tools.print(json);

                try {
                    ReservationResult result = Tools.getGson().fromJson(json, ReservationResult.class);
                    if (result.getCode() == 0) {
                        list.remove(invite);
                        adapter.notifyDataSetChanged();
                        showMessage("发送成功");
                        tag = true;
                    } else if(result.getCode() == 40001){
                        showExit();
                    } else {
                        showMessage(result.getMsg());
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
                dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, and the list is reloaded from
        // page 1 only when the returned extras set isRefresh.
        if (data != null && resultCode == REFRESH) {
            if(data.getExtras().getBoolean("isRefresh")) {
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                getData();
            }
        }
    }

}
