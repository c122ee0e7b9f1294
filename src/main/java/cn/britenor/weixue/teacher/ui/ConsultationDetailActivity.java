/*
 * Shows one teaching invite whose details arrive as intent extras, marks it as read on the server
 * as soon as the views are bound, and lets the user confirm it (status 1) or decline it with a
 * short reason (status 2) through the same dispose request. Both requests report back to the
 * caller through setResultData. That result carries the list position and readStatus, and
 * readStatus becomes 1 only after the read request succeeds. The tag field connects the dispose
 * callbacks: onStart clears it and only a code-0 reply sets it, so the screen closes by itself
 * only after a successful confirm or decline.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.GetWorkBenchData;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.ReservationResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.consultation_detail)
public class ConsultationDetailActivity extends BaseActivity {
    @ViewById TextView tv_back,tv_status,tv_patient,tv_name,tv_content,tv_time;
    @ViewById ImageView iv_head;
    @ViewById Button btn_send,btn_ok,btn_cancel;
    @ViewById EditText et_why;
    @ViewById LinearLayout ll_cancel;

    @Extra String patient,doctor;
    /**
     * position is the row index in the calling list, sent back unchanged so the caller can update
     * that row.
     */
    @Extra int doctorInviteId,position;
    @Extra String date,headUrl,time;
    @Extra int status;

    private boolean tag = false;
    /**
     * Starts at 0 and is set to 1 only by a successful read request, so a result built before that
     * reply reports 0.
     */
    private int readStatus = 0;

    @AfterViews
    void init() {
        tv_name.setText(doctor);
        tv_patient.setText(patient);
        Tools.setImageRound(headUrl,iv_head);
        tv_time.setText(date+" "+time);

        // The read request is sent on every open, whatever the invite's status, and runs alongside
        // any later dispose request.
        changeRead(doctorInviteId);

        // Status 0 keeps both action buttons. Any other value hides them and shows a label, where
        // 1 gets the confirmed text and every other nonzero value gets the declined text.
        if(status!=0){
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText(status==1?"已确认":"已婉拒");
            btn_ok.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
        }
    }

    @Click({R.id.tv_back,R.id.btn_cancel,R.id.btn_ok,R.id.btn_send})
    void click(View view) {
        switch (view.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_send:
                // Declining is sent only after the reason passes check, while btn_ok sends status
                // 1 with no check.
                if(check()){
                    send(2);
                }
                break;
            case R.id.btn_cancel:
                // The first tap only reveals the reason panel and relabels the button, and a
                // second tap hides it again; neither tap sends anything.
                if(ll_cancel.getVisibility()==View.GONE){
                    ll_cancel.setVisibility(View.VISIBLE);
                    btn_cancel.setText("取消婉拒");
                }else{
                    ll_cancel.setVisibility(View.GONE);
                    btn_cancel.setText("婉拒");
                }

                break;
            case R.id.btn_ok:
                send(1);
                break;
        }
    }

    private boolean check(){
        boolean b = true;

        String why = et_why.getText().toString().trim();
        // Length is counted after trimming, so 15 characters pass and 16 are rejected; an empty
        // reason also passes.
        if(why.length()>15){
            showMessage("字数不能超过15个字");
            b = false;
        }

        return b;
    }

    private void send(final int status){
        String url = "http://203.0.113.10:7959/api/invite/dispose";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("doctorInviteId",doctorInviteId);
        params.put("token",getToken());
        params.put("status",status);
        // rejectNote is added only for a decline, so a confirm never carries the reason text.
        if(status==2) {
            params.put("rejectNote",et_why.getText().toString().trim());
        }

        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Cleared at start so a success from an earlier request cannot close the screen
                // after this one fails.
                tag = false;
                showProgress("正在发送");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String json = new String(bytes);
                Tools.print(json);

                try {
                    ReservationResult result = Tools.getGson().fromJson(json, ReservationResult.class);
                    if (result.getCode() == 0) {

                        // The shared workbench data, when already loaded, drops its invite count
                        // by one because this invite is no longer pending.
                        GetWorkBenchData getWorkBenchData = Global.getGetWorkBenchData();
                        if (getWorkBenchData != null) {
                            getWorkBenchData.inviteCountMinus();
                        }

                        if (status == 2) {
                            showMessage("发送成功");
                        } else {
                            showMessage("确认教学邀请成功");
                        }

                        tag = true;

                    } else if(result.getCode() == 40001){
                        showExit();
                    }else {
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
                // onFinish runs after both success and failure, so this check is what limits
                // closing to a code-0 reply; the status passed along is the one that was sent.
                if(tag){
                    setResultData(true,status);
                    finish();
                }
            }
        });
    }

    // Marks the invite as read on the server
    private void changeRead(int doctorInviteId){
        String url = "http://203.0.113.10:7959/api/invite/updateReadStatus";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("doctorInviteId",doctorInviteId);
        params.put("token",getToken());
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);

                BaseResult result = Tools.getGson().fromJson(json,BaseResult.class);
                if(result.getCode()==0){
                    // readStatus is set before setResultData so that this result, and any later
                    // one, reports the invite as read.
                    readStatus = 1;
                    // flag false leaves the status key out, so the caller learns only that the row
                    // was read.
                    setResultData(false,-1);
                }else if(result.getCode() == 40001){
                    showExit();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    /**
     * Each call replaces the previous result under the result code READ_FLAG from
     * ConsultationActivity. For example, after a successful read and then a decline at position 3,
     * the caller receives position 3, readStatus 1 and status 2.
     */
    private void setResultData(boolean flag,int status) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("readStatus", readStatus);
        if (flag) {
            bundle.putInt("status", status);
        }
        intent.putExtras(bundle);
        setResult(ConsultationActivity.READ_FLAG, intent);
    }

}
