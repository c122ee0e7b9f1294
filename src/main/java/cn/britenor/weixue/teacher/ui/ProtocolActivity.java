/*
 * Fetches an agreement text from the server and renders it as HTML in wv_protocol. When the views
 * are bound it posts type=1 to the agreement endpoint under a progress message. Code 0 loads the
 * returned contents into the WebView and tunes its settings, code 40001 goes to showExit, and
 * other codes show the server message. tv_back just closes the screen.
 */
package cn.britenor.weixue.teacher.ui;

import android.annotation.TargetApi;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.ProtocolResult;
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
import org.apache.http.protocol.HTTP;

/**
 * 服务协议
 */
@EActivity(R.layout.protocol)
public class ProtocolActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    WebView wv_protocol;

    @AfterViews
    void init() {
        getProtocol();
    }

    @Click({R.id.tv_back})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void getProtocol() {

        String url = "http://203.0.113.10:7959/api/param/getAgreement";
        Tools.print(url);

        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding(HTTP.UTF_8);
        // No token is sent with this request, unlike the other screens' requests.
        requestParams.put("type", 1);
        Tools.print(requestParams);

        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @TargetApi(11)
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Tools.print(response);

                ProtocolResult protocolResult = Tools.getGson().fromJson(response, ProtocolResult.class);

                if (protocolResult.getCode() == 0) {
                    wv_protocol.getSettings().setDefaultTextEncodingName("UTF-8");
                    // loadData takes the HTML string itself; the charset in the MIME type and the
                    // default text encoding above let non-ASCII text render, and the null encoding
                    // means the data is not treated as base64.
                    wv_protocol.loadData(protocolResult.getData().getContents(), "text/html; charset=UTF-8", null);

                    // 0 is a fully transparent ARGB colour, so the background behind the WebView
                    // shows through the page.
                    wv_protocol.setBackgroundColor(0); // 设置背景色
                    // LAYER_TYPE_SOFTWARE exists from API 11 on, hence the version check and the
                    // @TargetApi(11) on this method, which keep older devices from calling it.
                    if (Tools.getSDKVersionNumber() > 10) {
                        wv_protocol.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    wv_protocol.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    wv_protocol.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

                } else if (protocolResult.getCode() == 40001) {
                    showExit();
                } else {
                    showMessage(protocolResult.getMsg());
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
