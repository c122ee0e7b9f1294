/*
 * Lets the user enter a whole-number price, checks that it lies between 0 and 5000, and posts it
 * with the session token to a price-setting endpoint. The click handler calls check first and then
 * setVIPPrice. The tag field is cleared when the request starts, set only on a code-0 reply, and
 * read in onFinish to decide whether to close the screen. A reply code of 40001 calls showExit,
 * and a network failure shows a retry message while leaving the screen open.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.custom_price)
public class CustomPriceActivity extends BaseActivity {

    @ViewById
    EditText et_custom;
    @ViewById
    Button btn_sure;
    @ViewById
    ImageView iv_delete;
    @ViewById
    TextView tv_back;
    /**
     * Cleared in onStart and set only when the server answers code 0, so onFinish closes the
     * screen only after a confirmed save.
     */
    private boolean tag=false;//判断数据是否设置成功
    private String coustom="";
    private static  int ISFRESH=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @AfterViews
    void  init(){
    }
    @Click({R.id.tv_back,R.id.btn_sure,R.id.iv_delete})
    void click(View v){
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_sure:
                // check shows its own message and returns false for blank or out-of-range input,
                // so no request is sent in those cases.
                if (check()){
                    // The parsed int is widened to double when it is passed to setVIPPrice.
                    int price=Integer.parseInt(et_custom.getText().toString());
                    setVIPPrice(price);
                }
                break;
            case R.id.iv_delete:
                et_custom.setText("");
                break;
        }
    }
    /**
     * Builds form parameters from the session token and the price and posts them. The outcome is
     * handled entirely in the callbacks below, after this method has returned.
     */
    private void setVIPPrice(double price){
        //获取地址
        String url= "http://203.0.113.10:7959/api/user/vip/setPrice";
        Tools.print(url);
        //实例化参数
        RequestParams requestParams=new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        requestParams.put("price", price);

        Tools.print(requestParams);

        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Clearing the flag here stops the result of an earlier request from closing the
                // screen.
                tag=false;
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json=new String(responseBody);
                Tools.print(json);

                try {
                    BaseResult result= Tools.getGson().fromJson(json, BaseResult.class);
                    // Any code other than 0 or 40001 falls through silently and leaves tag false,
                    // so the screen stays open.
                    if (result.getCode()==0){
                        showMessage("设置成功");
                        tag=true;
                    }else if(result.getCode()== 40001){
                        showExit();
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
                // onFinish runs after both success and failure, so this one check covers every
                // outcome.
                if (tag){
                    finish();
                }
            }
        });
    }
    /**
     * Returns true only for a non-empty trimmed value whose integer is within 0 to 5000 inclusive.
     * For example, "5000" passes, "5001" shows the range message, and "" or only spaces shows the
     * empty-price message. The trimmed text is also kept in coustom.
     */
    private boolean check(){
        boolean flag=false;
        coustom=et_custom.getText().toString().trim();
        if (TextUtils.isEmpty(coustom)){
            showMessage("价格不能为空");
        }else{
            if (Integer.parseInt(coustom)>=0&&Integer.parseInt(coustom)<=5000){
                flag=true;
            }else{
                showMessage("价格区间为0~5000");
            }
        }
        return  flag;
    }
}
