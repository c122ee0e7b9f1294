/*
 * Shows a teacher's VIP patients and VIP applications in two tabs. Each tab is a pull-to-refresh
 * XListView with its own page counter, list and lazily built adapter. init starts both loads, and
 * each POST handler appends a page, advances its counter on code 0 and enables load-more only
 * after a full page. Row taps open PatientFilesActivity. Adapter callbacks accept or decline an
 * application through doVipApply, which on success drops the row, decrements the workbench count
 * and, on accept, reloads the patient list.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.GetWorkBenchData;
import cn.britenor.weixue.library.entity.VIPService;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.VIPServiceResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.VipPatientLVAdapter;
import cn.britenor.weixue.teacher.adapter.VipServiceLvAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;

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

/**
 * Implements both adapters' Option interfaces, so buttons inside rows call back into accept,
 * decline, sendMsg and remind below.
 */
@EActivity(R.layout.vip_service)
public class VipServiceActivity extends BaseActivity implements VipPatientLVAdapter.Option, VipServiceLvAdapter.Option {
    @ViewById
    TextView tv_back, tv_vip_patient, tv_service_apply, tv_setting_price;
    @ViewById
    LinearLayout ll_vip_patient, ll_service_apply;
    @ViewById
    ImageView iv_service_apply;
    @ViewById
    XListView lv_vip_patient, lv_service_apply;
    /**
     * page and page2 are the next page to request for the patient and application lists. Each
     * starts at 1, rises by one only on a code-0 reply and returns to 1 on refresh, so a failed
     * request asks for the same page again.
     */
    private int page = 1, page2 = 1, pagesize = 10;
    /**
     * Both lists are only cleared, appended to or removed from, never reassigned, and every change
     * is followed by notifyDataSetChanged on the matching adapter.
     */
    private List<VIPService> listPatient = null;
    private List<VIPService> listService = null;
    private VipPatientLVAdapter patientAdapter = null;
    private VipServiceLvAdapter serviceAdapter = null;
    /**
     * Set to false when a doVipApply request starts and to true only after a code-0 reply, so
     * onFinish knows whether to drop the handled row.
     */
    private boolean tag = false;
    /**
     * When true, the first patient reply with non-null data switches the screen to the application
     * tab. The flag is then cleared, so later loads leave the tab alone.
     */
    @Extra
    boolean isFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lists are created here rather than in init, so they exist before any refresh
        // listener or request callback touches them.
        super.onCreate(savedInstanceState);
        listPatient = new ArrayList<>();
        listService = new ArrayList<>();

    }

    @AfterViews
    void init() {
        // Listeners are attached before the first loads go out, and the two requests run
        // independently, so their replies may arrive in either order.
        initPullandPush();
        getVIPPatient();
        getVIPService();
    }

    @Click({R.id.tv_back, R.id.ll_vip_patient, R.id.ll_service_apply, R.id.tv_setting_price})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_vip_patient:
                // Resets both tabs, then highlights this one by showing indicator child 1, setting
                // the tab background and label colour, and leaving only its list visible.
                clearTabStyle();
                ll_vip_patient.getChildAt(1).setVisibility(View.VISIBLE);
                ll_vip_patient.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_service_apply.setBackgroundColor(getResources().getColor(R.color.white));
                tv_vip_patient.setTextColor(getResources().getColor(R.color.theme_title_bg));
                lv_vip_patient.setVisibility(View.VISIBLE);
                lv_service_apply.setVisibility(View.GONE);
                break;
            case R.id.tv_setting_price:
                PriceSettingActivity_.intent(this).start();
                break;
            case R.id.ll_service_apply:
                clearTabStyle();
                ll_service_apply.getChildAt(1).setVisibility(View.VISIBLE);
                ll_service_apply.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_vip_patient.setBackgroundColor(getResources().getColor(R.color.white));
                tv_service_apply.setTextColor(getResources().getColor(R.color.theme_title_bg));
                lv_service_apply.setVisibility(View.VISIBLE);
                lv_vip_patient.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Child 1 of each tab layout is treated as its indicator. Hiding both indicators and
     * blackening both labels lets a caller then highlight exactly one tab.
     */
    private void clearTabStyle() {
        ll_vip_patient.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_service_apply.getChildAt(1).setVisibility(View.INVISIBLE);
        tv_vip_patient.setTextColor(Color.BLACK);
        tv_service_apply.setTextColor(Color.BLACK);
    }

    private void initPullandPush() {
        // Load-more starts disabled for both lists and is switched on only after a reply returns a
        // full page.
        lv_vip_patient.setPullRefreshEnable(true);
        lv_vip_patient.setPullLoadEnable(false);
        lv_vip_patient.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and empties the list first, so the reply replaces the
                // rows instead of duplicating them.
                page = 1;
                listPatient.clear();
                if (patientAdapter != null) {
                    patientAdapter.notifyDataSetChanged();
                }
                getVIPPatient();
            }

            @Override
            public void onLoadMore() {
                // Load-more reuses the current page value, which the last successful reply has
                // already advanced.
                getVIPPatient();
            }
        });
        lv_service_apply.setPullRefreshEnable(true);
        lv_service_apply.setPullLoadEnable(false);
        lv_service_apply.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page2 = 1;
                listService.clear();
                if (serviceAdapter != null) {
                    serviceAdapter.notifyDataSetChanged();
                }
                getVIPService();
            }

            @Override
            public void onLoadMore() {
                getVIPService();
            }
        });
    }

    private void getVIPPatient() {
        String url = "http://203.0.113.10:7959/api/relationship/getVipPatients";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("page", page);
        params.put("pagesize", pagesize);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only a first-page reply updates the refresh time shown in the list header.
                if (page == 1) {
                    lv_vip_patient.setRefreshTime(Tools.getRefresh());
                }
                String result = new String(responseBody);
                Tools.print(result);
                try {
                    VIPServiceResult vipServiceResult = Tools.getGson().fromJson(result, VIPServiceResult.class);
                    // Code 0 appends the data, 40001 calls showExit, and any other code shows a
                    // retry message. A parse exception is only printed, and onFinish still stops
                    // the spinners.
                    if (vipServiceResult.getCode() == 0) {
                        page++;
                        if (vipServiceResult.getData() != null) {
                            listPatient.addAll(vipServiceResult.getData());
                            if (isFlag) {
                                clearTabStyle();
                                ll_service_apply.getChildAt(1).setVisibility(View.VISIBLE);
                                ll_service_apply.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                                ll_vip_patient.setBackgroundColor(getResources().getColor(R.color.white));
                                tv_service_apply.setTextColor(getResources().getColor(R.color.theme_title_bg));
                                lv_service_apply.setVisibility(View.VISIBLE);
                                lv_vip_patient.setVisibility(View.GONE);
                                isFlag = !isFlag;
                            }
                            // A full page means more rows may follow. With pagesize 10, a reply of
                            // 10 rows enables load-more and a reply of 7 disables it. When the
                            // total is an exact multiple, one more request returns fewer rows and
                            // then turns it off.
                            if (vipServiceResult.getData().size() >= pagesize) {
                                lv_vip_patient.setPullLoadEnable(true);
                            } else {
                                lv_vip_patient.setPullLoadEnable(false);
                            }
                        }
                        // The adapter and item listener are built on the first code-0 reply, even
                        // if its data is null. Later replies only notify the existing adapter.
                        if (patientAdapter == null) {
                            patientAdapter = new VipPatientLVAdapter(VipServiceActivity.this, R.layout.vip_patient_item, listPatient, VipServiceActivity.this);
                            lv_vip_patient.setAdapter(patientAdapter);
                            lv_vip_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle b = new Bundle();
                                    // the list header takes position 0
                                    b.putString("uid", "" + listPatient.get(position - 1).getUid());
                                    b.putBoolean("isFlag", true);
                                    Intent i = PatientFilesActivity_.intent(VipServiceActivity.this).get().putExtras(b);
                                    startActivity(i);
                                }
                            });
                        } else {
                            patientAdapter.notifyDataSetChanged();
                        }
                    } else if (vipServiceResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // onFinish runs after both success and failure, so the header and footer spinners
                // stop whatever the outcome.
                lv_vip_patient.stopRefresh();
                lv_vip_patient.stopLoadMore();
            }
        });
    }

    /**
     * Mirrors getVIPPatient for the application list, using page2, listService and
     * lv_service_apply.
     */
    private void getVIPService() {
        String url = "http://203.0.113.10:7959/api/user/vip/getVipApplyPatient";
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
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (page2 == 1) {
                    lv_service_apply.setRefreshTime(Tools.getRefresh());
                }
                String result = new String(responseBody);
                Tools.print(result);
                try {
                    VIPServiceResult vipServiceResult = Tools.getGson().fromJson(result, VIPServiceResult.class);
                    if (vipServiceResult.getCode() == 0) {
                        page2++;
                        if (vipServiceResult.getData() != null) {
                            listService.addAll(vipServiceResult.getData());
                            // The icon on the application tab is shown only while listService
                            // holds at least one row.
                            if (listService.size() > 0) {
                                iv_service_apply.setVisibility(View.VISIBLE);
                            } else {
                                iv_service_apply.setVisibility(View.GONE);
                            }
                            if (vipServiceResult.getData().size() >= pagesize) {
                                lv_service_apply.setPullLoadEnable(true);
                            } else {
                                lv_service_apply.setPullLoadEnable(false);
                            }
                        }
                        if (serviceAdapter == null) {
                            serviceAdapter = new VipServiceLvAdapter(VipServiceActivity.this, R.layout.vip_service_item, listService, VipServiceActivity.this);
                            lv_service_apply.setAdapter(serviceAdapter);
                            lv_service_apply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle b = new Bundle();
                                    // Applies the same header offset as the patient list: tapping
                                    // position 1 opens listService.get(0).
                                    b.putString("uid", "" + listService.get(position - 1).getUid());
                                    Intent i = PatientFilesActivity_.intent(VipServiceActivity.this).get().putExtras(b);
                                    startActivity(i);
                                }
                            });
                        } else {
                            serviceAdapter.notifyDataSetChanged();
                        }
                    } else if (vipServiceResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                lv_service_apply.stopRefresh();
                lv_service_apply.stopLoadMore();
            }
        });
    }

    /**
     * Performs the same reset as the patient list's pull-to-refresh handler, and doVipApply calls
     * it to reload patients after an accept.
     */
    public void refreshVipPatients() {
        page = 1;
        listPatient.clear();
        if (patientAdapter != null) {
            patientAdapter.notifyDataSetChanged();
        }
        getVIPPatient();
    }
    @Override
    public void accept(int position) {
        // Accept sends status 1 and decline sends status 2. Here position indexes listService
        // directly, without the header offset used by row clicks.
        doVipApply(listService.get(position).getVipApplyId(), 1, listService.get(position).getRealname(), position);
    }

    @Override
    public void decline(int position) {
        doVipApply(listService.get(position).getVipApplyId(), 2, listService.get(position).getRealname(), position);
    }

    private void doVipApply(int vipApplyId, final int status, final String nameStr, final int position) {
        // The row object is captured before the request, so onFinish removes that entry by object
        // rather than by a position that may no longer match.
        final VIPService apply = listService.get(position);
        String url = "http://203.0.113.10:7959/api/user/vip/disposeApply";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("vipApplyId", vipApplyId);
        params.put("token", getToken());
        params.put("status", status);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在操作中");
                // Clearing tag at start keeps a row from being removed after a failed or rejected
                // request.
                tag = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Tools.print(result);
                try {
                    BaseResult baseResult = Tools.getGson().fromJson(result, BaseResult.class);
                    if (baseResult.getCode() == 0) {
                        if (status == 1) {
                            showMessage("您接受了" + nameStr + "学生的会员申请");
                            // Only an accept reloads the patient list, starting again from page 1.
                            refreshVipPatients();
                        } else {
                            showMessage("您拒绝了" + nameStr + "学生的会员申请");
                        }
                        tag = true;
                    } else if (baseResult.getCode() == 40001) {
                        showExit();
                    } else {
                        // Any other code shows the server's own message instead of a fixed text.
                        showMessage(baseResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // After a code-0 reply, the handled application leaves the list, the icon follows
                // the new list size, and the shared workbench data is decremented when it has been
                // loaded.
                if (tag) {
                    listService.remove(apply);
                    if (listService.size() > 0) {
                        iv_service_apply.setVisibility(View.VISIBLE);
                    } else {
                        iv_service_apply.setVisibility(View.GONE);
                    }
                    serviceAdapter.notifyDataSetChanged();
                    GetWorkBenchData data = Global.getGetWorkBenchData();
                    if (data != null) {
                        data.vipServiceMinus();
                    }
                }
            }
        });
    }

    @Override
    public void sendMsg(int position) {
        Bundle b = new Bundle();
        // Here position indexes listPatient directly. The uid goes to the chat screen as a string
        // userId together with userType 1.
        b.putString("userId", "" + listPatient.get(position).getUid());
        b.putInt("userType", 1);
        Intent intent = new Intent(this, cn.britenor.weixue.teacher.easemob.activity.ChatActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void remind(int position) {
        // Opens the text editor for a new entry (isModify false) for this patient's uid, using
        // request code 1.
        Intent intent = new Intent(this, EditTextMatterActivity_.class);
        Bundle bundle = new Bundle();
        bundle.putInt("uid", listPatient.get(position).getUid());
        bundle.putBoolean("isModify", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }
}
