/*
 * Shows another user's profile, fetched from the server by the uid extra, and lets the viewer
 * follow or unfollow that user, delete them as a friend, or open a chat. Each action posts the
 * session token and uid to its own endpoint through HttpUtil and shows a progress dialog from
 * onStart to onFinish. Reply code 0 counts as success and 40001 calls showExit. The isAttention
 * flag is first set from the fetched profile, decides whether the follow button follows or
 * unfollows, and is flipped by each successful call. A successful follow change sets result code 1
 * with an extra for the caller, and a confirmed friend removal also deletes the matching local
 * Contact row before closing.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.entity.UserInfo;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.UserInfoResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.easemob.activity.ChatActivity;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.doctor_files)
public class DoctorFilesActivity extends BaseActivity {

    /**
     * AndroidAnnotations binds each of these fields to the layout view whose id matches the field
     * name.
     */
    @ViewById
    Button btn_remark,btn_send_msg,btn_delete,btn_attention;
    @ViewById
    TextView tv_publish,tv_fans,tv_realname
            ,tv_uid,tv_hospital,tv_job
            ,tv_office,tv_ability,tv_honor,tv_back,tv_checkstatus;
    @ViewById
    ImageView iv_headurl;
    /**
     * Starts false and is overwritten by the fetched profile; the follow button branches on it, so
     * a tap before the profile arrives sends a follow request.
     */
    private boolean isAttention=false;//判断是否关注
    /**
     * Holds the profile from the last successful fetch.
     */
    private UserInfo userInfo=null;
    /**
     * Cleared when the removal request starts and set on code 0, so onFinish deletes the local
     * contact and closes only after the server confirms.
     */
    private boolean isRemoved=false;//删除好友
    /**
     * Shared by the follow and unfollow requests. Each clears it when it starts and sets it on
     * success, and each onFinish sets the activity result only when it is true.
     */
    private boolean isChanged=false;//判断数据是否发现变化
    /**
     * uid identifies the viewed user and is sent with every request here.
     */
    @Extra
    String uid;
    /**
     * userType is only forwarded to the chat screen and is never sent to the server.
     */
    @Extra
    int userType;
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init(){
        getData();

    }
    @Click({R.id.tv_back,R.id.btn_delete,R.id.btn_remark,R.id.btn_send_msg,R.id.btn_attention})
    void click( View view){
        switch (view.getId()){
            case R.id.tv_back:
                finish();
                break;
            // The confirm button calls removeFriend; the cancel button does nothing beyond closing
            // the dialog.
            case R.id.btn_delete:
                new AlertDialog.Builder(this).setTitle("删除好友？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeFriend();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

                break;
            case  R.id.btn_remark:
                // Only shows a message; no remark is stored or sent.
                showMessage("备注");
                break;
            case R.id.btn_attention :
                // Branches on the locally tracked state instead of fetching again, and isAttention
                // is always updated together with the button label, so the action matches what the
                // label shows.
                if (isAttention){//取消关注
                    unAttention();
                }else{//关注
                    attention();
                }
                break;
            case  R.id.btn_send_msg:
                // The chat screen gets userId and userType as extras. This screen finishes so that
                // going back from the chat does not return here.
                Bundle bundle=new Bundle();
                bundle.putString("userId", uid);
                bundle.putInt("userType", userType);
                Intent intent=new Intent(this,ChatActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
        }
    }
    /**
     * Fetches the profile for uid and fills every view from it; it is called once, from init.
     */
    private void getData(){
        //获取地址
        String url= "http://203.0.113.10:7959/api/user/info";
        Tools.print(url);
        //设置参数
        RequestParams requestParams=new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        //添加uid
        requestParams.put("uid", uid);
        requestParams.put("token", getToken());
        Tools.print(requestParams);

        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is closed in onFinish, which runs after both success and failure.
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json=new String(responseBody);
                Tools.print(json);

                try {
                    UserInfoResult result= Tools.getGson().fromJson(json, UserInfoResult.class);
                    if (result.getCode()==0){
                        //操作数据
                        UserInfo data=result.getData();
                        userInfo=data;
                        Tools.setTeacherImageRound(data.getHeadUrl(),iv_headurl);
                        tv_realname.setText(data.getRealname());
                        // Shows the uid extra rather than a value from the response.
                        tv_uid.setText(""+uid);
                        tv_fans.setText(""+data.getFans());
                        tv_publish.setText(""+data.getPublish());
                        tv_hospital.setText(data.getHospital());
                        tv_job.setText(data.getJobTitle());
                        tv_office.setText(data.getOffice());
                        tv_ability.setText(data.getAbility());
                        tv_honor.setText(data.getHonor());
                        // The flag and the button label come from the same value, so later taps
                        // act on what the label shows.
                        isAttention=data.isAttention();
                        btn_attention.setText(data.isAttention()?"取消关注" : "关注");
                        // A check status of 1 gives the certified label in the mine_sure colour;
                        // any other value gives the uncertified label in red.
                        tv_checkstatus.setText(data.getCheckStatus()==1 ?"（已认证）"
                                :"（未认证）");

                        tv_checkstatus.setTextColor(data.getCheckStatus()==1?getResources().getColor(R.color.mine_sure):getResources().getColor(R.color.red));
                    }else if(result.getCode()== 40001){
                        showExit();
                    }else{
                        // Other codes show the server's own message text.
                        showMessage(result.getMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }
    //取消关注
    public void unAttention(){
        String url="http://203.0.113.10:7959/api/relationship/removeAttention";
        Tools.print(url);
        RequestParams params=new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("uid",uid);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Reset at the start so a success from an earlier follow or unfollow is not
                // reported again.
                isChanged=false;
                showProgress("正在取消关注");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String json=new String(responseBody);
                Tools.print(json);
                try {
                    BaseResult result=Tools.getGson().fromJson(json, BaseResult.class);
                    if (result.getCode()==0) {
                        showMessage("取消关注成功");
                        btn_attention.setText("关注");
                        isAttention=false;
                        isChanged=true;
                    }else if(result.getCode()==40001){
                        showExit();
                    }else{
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                showMessage("请求失败，请重试");
            }
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Sets result code 1 with isRefresh true only when the server confirmed; otherwise
                // any earlier result is left as it was.
                if (isChanged){
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putBoolean("isRefresh", true);
                    intent.putExtras(bundle);
                    setResult(1, intent);
                }
            }
        });
    }
    //加关注
    public void attention(){
        String url="http://203.0.113.10:7959/api/relationship/addAttention";
        Tools.print(url);
        RequestParams params=new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("uid", uid);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
               // Reset at the start so a success from an earlier call is not reported again.
               isChanged=false;
                showProgress("正在关注");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String json=new String(responseBody);
                Tools.print(json);
                try {
                    BaseResult result=Tools.getGson().fromJson(json, BaseResult.class);
                    if (result.getCode()==0) {
                        showMessage("关注成功");
                        btn_attention.setText("取消关注");
                        isAttention =true;
                        isChanged=true;
                    }else if(result.getCode()==40001){
                        showExit();
                    }else{
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                showMessage("请求失败，请重试");
            }
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                if (isChanged){
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    // The extra key here is isFree rather than the isRefresh used after an
                    // unfollow, so a caller has to check both keys to notice either change.
                    bundle.putBoolean("isFree", true);
                    intent.putExtras(bundle);
                    setResult(1, intent);
                }
            }
        });
    }
    //删除好友
    private void removeFriend(){
        //获取地址
        String url="http://203.0.113.10:7959/api/relationship/remove";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.put("token", getToken());
        params.put("uid", uid);
        params.setContentEncoding("UTF-8");
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                isRemoved=false;
                showProgress("正在删除好友");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                String json = new String(responseBody);
                Tools.print(json);
                try {
                    BaseResult result = Tools.getGson().fromJson(
                            json, BaseResult.class);
                    // 获取成功
                    if (result.getCode() == 0) {
                        //提示
                        showMessage("删除好友成功");
                        isRemoved=true;
                    }else if(result.getCode()== 40001){
                        showExit();
                    }else {
                        showMessage(result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // The stack trace is printed before the retry message is shown.
                error.printStackTrace();
                showMessage("删除失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Local data changes only after the server confirms, so a failed request leaves
                // both the Contact row and the screen in place.
                if (isRemoved){
                    //删除表记录
                    try {
                        // Matches the row by the viewed uid and the signed-in user's id from
                        // getUid, turned into a string. If no row matches, the exception from
                        // delete is caught and the screen still closes.
                        Contact contact =new Select().from(Contact.class)
                                .where("uid=? and userid=?",uid,getUid()+"").executeSingle();
                        contact.delete();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Closes even if the local delete failed, because the server has already
                    // confirmed the removal.
                    finish();
                }
            }
        });
    }
}
