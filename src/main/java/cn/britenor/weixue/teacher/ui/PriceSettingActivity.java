/*
 * Lets the teacher pick a monthly service price from templates the server provides. When the views
 * are bound it posts the token to two endpoints: one fills the template list shown in
 * lv_month_price, the other puts the current price into tv_money. Tapping a template makes it the
 * only chosen one and posts its price to the set-price endpoint, and a reply with code 0 closes
 * the screen. In every reply, code 40001 goes to showExit, and parse errors are caught and only
 * printed.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.PriceTemplate;
import cn.britenor.weixue.library.entity.VipPrice;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.PriceTemplateResult;
import cn.britenor.weixue.library.result.VipPriceResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.SettingPriceAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.apache.http.protocol.HTTP;

/**
 * 包月服务定价
 */
@EActivity(R.layout.setting_price)
public class PriceSettingActivity extends BaseActivity {

    @ViewById
    TextView tv_back, tv_money;

    @ViewById
    LinearLayout ll_custom;

    @Extra
    String price;

    @ViewById
    ListView lv_month_price;

    /**
     * Created on the first successful template reply and bound to list by reference, so later
     * changes to list only need notifyDataSetChanged.
     */
    private SettingPriceAdapter adapter = null;

    private List<PriceTemplate> list = null;

    /**
     * Set true only by a successful set-price reply and checked in that request's onFinish to
     * decide whether to close the screen; onStart resets it so an earlier success cannot carry
     * over.
     */
    private boolean tag = false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        list = new ArrayList<>();
    }

    @AfterViews
    void init() {
        // The two requests run independently, so either reply may arrive first; each one fills
        // different views.
        getVIPServiceLV();
        getMyVipPrice();
    }

    @Click({R.id.tv_back, R.id.ll_custom})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_custom:
                // The custom-price screen replaces this one, so going back from there does not
                // return here.
                CustomPriceActivity_.intent(this).start();
                finish();
                break;
            default:
                break;
        }
    }

    //包月服务列表数据
    private void getVIPServiceLV() {
        // Each request in this class sends the session token from getToken as a UTF-8 form
        // parameter, and the set call adds the price.
        String url = "http://203.0.113.10:7959/api/user/vip/getPriceTemplateList";
        Tools.print(url);

        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding(HTTP.UTF_8);
        requestParams.put("token", getToken());
        Tools.print(requestParams);

        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Tools.print(response);

                try {
                    PriceTemplateResult priceTemplateResult = Tools.getGson().fromJson(response, PriceTemplateResult.class);
                    // Code 0 means success; 40001 is passed to BaseActivity's showExit, and any
                    // other code shows a generic retry message.
                    if (priceTemplateResult.getCode() == 0) {

                        if (priceTemplateResult.getData() != null) {
                            // Templates are appended without clearing list, which works because
                            // the request is sent once, from init; a second call would add the
                            // same rows again.
                            list.addAll(priceTemplateResult.getData());
                        }

                        if (adapter == null) {
                            adapter = new SettingPriceAdapter(PriceSettingActivity.this, R.layout.setting_price_item, list);
                            lv_month_price.setAdapter(adapter);
                            lv_month_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Worked case: with three templates and the second chosen,
                                    // tapping the second reads b = true, clears all flags and sets
                                    // it back to false, so nothing stays chosen. Tapping the third
                                    // instead leaves only the third chosen. Either way the tapped
                                    // template's price is sent next.
                                    boolean b = list.get(position).isChoose();
                                    for (PriceTemplate priceTemplate : list) {
                                        priceTemplate.setChoose(false);
                                    }
                                    list.get(position).setChoose(!b);
                                    adapter.notifyDataSetChanged();

                                    setVIPPrice(list.get(position).getPrice());
                                }
                            });
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    } else if (priceTemplateResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP errors only show a message; onFinish still runs afterwards and
                // dismisses the progress.
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    //设置包月服务价格
    private void setVIPPrice(double price) {
        String url = "http://203.0.113.10:7959/api/user/vip/setPrice";
        Tools.print(url);

        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding(HTTP.UTF_8);
        requestParams.put("token", getToken());
        requestParams.put("price", price);
        Tools.print(requestParams);

        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                tag = false;
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Tools.print(response);
                try {
                    BaseResult baseResult = Tools.getGson().fromJson(response, BaseResult.class);
                    // Only code 0 counts as success; codes other than 0 and 40001 produce no
                    // message and leave the screen open.
                    if (baseResult.getCode() == 0) {
                        showMessage("设置成功");
                        tag = true;
                    } else if (baseResult.getCode() == 40001) {
                        showExit();
                    }
                } catch (Exception e) {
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

                // Closing here rather than in onSuccess lets the progress dismissal run first, and
                // a failure or non-zero code keeps the screen open for another try.
                if (tag) {
                    finish();
                }
            }
        });
    }

    //获取个人信息定价数据
    private void getMyVipPrice() {
        String url = "http://203.0.113.10:7959/api/user/vip/getMyVipPrice";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding(HTTP.UTF_8);
        params.put("token", getToken());
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Tools.print(response);
                try {
                    VipPriceResult vipPriceResult = Tools.getGson().fromJson(response, VipPriceResult.class);
                    if (vipPriceResult.getCode() == 0) {
                        VipPrice data = vipPriceResult.getData();
                        // Concatenating with an empty string turns the numeric price into text; if
                        // data is null the exception is caught below and tv_money keeps its
                        // previous text.
                        tv_money.setText(data.getPrice()+"");
                    } else if (vipPriceResult.getCode() == 40001) {
                        showExit();
                    } else {
                        // Unlike the template request, this one shows the server's own message for
                        // other codes.
                        showMessage(vipPriceResult.getMsg());
                    }
                } catch (Exception e) {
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
}
