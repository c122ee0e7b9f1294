/*
 * Shows the signed-in user's contacts in two swipeable tabs, patients first and peers second,
 * backed by a local ActiveAndroid Contact table that caches the server's friend list. onCreateView
 * inflates and caches one root view, and init builds both tabs and starts loading. getPeerData
 * reads cached rows of userType 2; when there are none, or a refresh is forced, it posts to the
 * getFriends endpoint and replaces all of this user's cached contacts. In both cases it then hands
 * off to getPatientData, which does the same for userType 1. The header buttons open an action
 * popup and a work-status popup, and status choices are posted back through workStatus.
 */
package cn.britenor.weixue.teacher.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.entity.Request;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.GetWorkBenchDataResult;
import cn.britenor.weixue.library.result.RequestsResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.MyPop;
import cn.britenor.weixue.library.widget.ViewPagerIndicatorView;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.PatientListViewAdapter;
import cn.britenor.weixue.teacher.adapter.PeerListViewAdapter;
import cn.britenor.weixue.teacher.ui.AddChatActivity;
import cn.britenor.weixue.teacher.ui.AddFriendActivity_;
import cn.britenor.weixue.teacher.ui.AddGroupActivity;
import cn.britenor.weixue.teacher.ui.BarCodeActivity_;
import cn.britenor.weixue.teacher.ui.DoctorFilesActivity_;
import cn.britenor.weixue.teacher.ui.HelpAndFeedbackActivity_;
import cn.britenor.weixue.teacher.ui.MyPatientActivity_;
import cn.britenor.weixue.teacher.ui.NewPatientActivity_;
import cn.britenor.weixue.teacher.ui.NewPeerActivity_;
import cn.britenor.weixue.teacher.ui.PatientFilesActivity_;
import cn.britenor.weixue.teacher.views.base.BaseFragment;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Serves as the click listener for iv_add and tv_status; both are routed through onClick below.
 */
public class ContactFragment extends BaseFragment implements View
        .OnClickListener {
    private ViewPagerIndicatorView indicate_view;
    private ImageView iv_add;
    /**
     * Shows the current work-status label and opens the status popup when tapped.
     */
    private TextView tv_status;
    /**
     * Tab descriptors for indicate_view: each map holds a "name" title and a "view" page. It is
     * filled once in init, which uses its emptiness as the first-run guard.
     */
    private List<Map<String, Object>> viewList = null;
    private XListView lv_peer = null;
    private XListView lv_patient = null;
    /**
     * Raw records from the last peer fetch. It is cleared before each fill and on pull-to-refresh,
     * and is only used to write Contact rows.
     */
    private List<Request> listPeer = new ArrayList<>();
    private PeerListViewAdapter adapterPeer = null;
    private PatientListViewAdapter adapterPatient = null;
    /**
     * Peer rows read from the Contact table. It is reassigned on every load and indexed by the
     * peer list's click handler, so it has to match what the adapter shows.
     */
    private List<Contact> listDBPeer = null;
    /**
     * The one list instance handed to adapterPatient. getPatientData clears and refills it in
     * place and then calls notifyDataSetChanged, so the adapter sees the new rows.
     */
    private List<Contact> listDBPatient = null;
    private LinearLayout ll_new_patient;
    private LinearLayout ll_new_patient2;
    private LinearLayout ll_new_peer;
    private LinearLayout ll_vip_patient;
    private LinearLayout ll_star_patient;
    /**
     * Root view kept across onCreateView calls, so init builds the tabs only once per fragment
     * instance.
     */
    private View view = null;
    /**
     * Sent as the page parameter. It is reset to 1 on pull-to-refresh and decides whether the
     * list's refresh time is stamped.
     */
    private int page = 1;
    /**
     * Load-more is disabled on both lists, so each request asks for up to 1000 records in one page
     * and nothing here fetches a second page.
     */
    private int pagesize = 1000;
    /**
     * Both popups are built on the first tap of their control and reused afterwards.
     */
    private MyPop myPop = null;
    private MyPop statusPop = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView runs, because init reads its size.
        viewList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing true forces a server fetch on every resume. The peer fetch then chains into
        // getPatientData(true), so both lists are reloaded from getFriends and the cache is
        // rewritten.
        getPeerData(true);
        // tv_status exists by now because onCreateView runs before onResume. The label comes from
        // the stored status set through the status popup.
        tv_status.setText(getStatus());
    }

    /**
     * Both calls pass false, so a request is made only for a type that has no cached rows. Because
     * getPeerData also ends in getPatientData, the patient list is loaded twice here.
     */
    public void refreshData() {
        getPatientData(false);
        getPeerData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        // Inflating only when no cached root exists keeps the tabs, adapters and listeners from
        // being rebuilt when the fragment's view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.contact, null);
            indicate_view = (ViewPagerIndicatorView) view.findViewById(R.id
                    .indicate_view);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_status.setOnClickListener(this);
            // init uses indicate_view and iv_add, so it has to run after the lookups above.
            init();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Builds both tab pages and wires their rows and lists only while viewList is empty; only the
     * iv_add listener is set on every call.
     */
    void init() {
        if (viewList.size() == 0) {
            // The patient page is added to viewList first, so it becomes the first tab and the
            // peer page the second.
            View patientView = LayoutInflater.from(getActivity()).inflate(R
                    .layout.patient_list, null);
            View peerView = LayoutInflater.from(getActivity()).inflate(R
                    .layout.peer_list, null);
            lv_peer = (XListView) peerView.findViewById(R.id.lv_peers);
            ll_new_patient = (LinearLayout) patientView.findViewById(R.id
                    .ll_new_patient);
            ll_new_patient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = NewPatientActivity_.intent(getActivity())
                            .get();
                    Bundle bundle = new Bundle();
                    // The two patient entries differ only in their target activity and the boolean
                    // "flag" extra, which is true here and false below; both start with request
                    // code 1.
                    bundle.putBoolean("flag", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            });
            ll_new_patient2 = (LinearLayout) patientView.findViewById(R.id
                    .ll_new_patient2);
            ll_new_patient2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = MyPatientActivity_.intent(getActivity())
                            .get();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("flag", false);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            });
            ll_new_peer = (LinearLayout) peerView.findViewById(R.id
                    .ll_new_peer);
            ll_new_peer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewPeerActivity_.intent(getActivity()).start();
                }
            });
            lv_patient = (XListView) patientView.findViewById(R.id
                    .lv_patients);
            Map<String, Object> map_patient = new HashMap<>();
            map_patient.put("name", getString(R.string.tv_patient));
            map_patient.put("view", patientView);
            viewList.add(map_patient);

            Map<String, Object> map_peer = new HashMap<>();
            map_peer.put("name", getString(R.string.tv_peer));
            map_peer.put("view", peerView);
            viewList.add(map_peer);

            // Both tab maps are added to viewList before the indicator is laid out from it.
            indicate_view.setupLayout(viewList);

            lv_peer.setPullRefreshEnable(true);
            // Load-more is turned off and onLoadMore is empty, so only pull-to-refresh reloads
            // this list.
            lv_peer.setPullLoadEnable(false);
            lv_peer.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh returns to the first page and forces a server fetch. Since
                    // getPeerData chains into getPatientData(true), pulling the peer list also
                    // refetches patients.
                    page = 1;
                    listPeer.clear();
                    getPeerData(true);
                }

                @Override
                public void onLoadMore() {
                }
            });
            lv_peer.setOnItemClickListener(new AdapterView
                    .OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int
                        position, long id) {
                    Intent intent = new Intent(getActivity(),
                            DoctorFilesActivity_.class);
                    Bundle bundle = new Bundle();
                    // One is subtracted from position to index listDBPeer, so position 1 maps to
                    // the first peer at index 0.
                    bundle.putString("uid", listDBPeer.get(position - 1).uid);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }

            });
            // Initial load with cache allowed: cached peers are shown if present, and getPeerData
            // then starts the patient load.
            getPeerData(false);

            lv_patient.setPullRefreshEnable(true);
            lv_patient.setPullLoadEnable(false);
            lv_patient.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    // Unlike the peer refresh, this forces only the patient fetch; listDBPatient
                    // is cleared inside getPatientData.
                    page = 1;
                    getPatientData(true);
                }

                @Override
                public void onLoadMore() {
                }
            });
            lv_patient.setOnItemClickListener(new AdapterView
                    .OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int
                        position, long id) {
                    Intent intent = new Intent(getActivity(),
                            PatientFilesActivity_.class);
                    Bundle bundle = new Bundle();
                    // Uses the same one-off offset as the peer list: position 1 reads
                    // listDBPatient index 0.
                    bundle.putString("uid", listDBPatient.get(position - 1).uid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            ll_vip_patient = (LinearLayout) patientView.findViewById(R.id
                    .ll_vip_patient);
            ll_vip_patient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The VIP and starred patient rows only call showMessage with their label;
                    // neither opens a screen.
                    showMessage("vip学生");
                }
            });
            ll_star_patient = (LinearLayout) patientView.findViewById(R.id
                    .ll_star_patient);
            ll_star_patient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessage("加星学生");
                }
            });
            listDBPatient = new ArrayList<Contact>();
            listDBPeer = new ArrayList<Contact>();
        }
        // Set outside the guard, so this listener is attached again on every init call.
        iv_add.setOnClickListener(this);
    }

    /**
     * With flag true the cache is skipped and the server is always asked; with flag false cached
     * peers are used when any exist. Either way it ends with getPatientData(flag), which the
     * network path calls only once the request has finished. Example: with flag false and 3 cached
     * peers, they are shown at once and getPatientData(false) runs without a request.
     */
    private void getPeerData(final boolean flag) {
        // userType 2 selects peers and userid limits rows to the signed-in user; patients come
        // from the same table with userType 1.
        listDBPeer = new Select().from(Contact.class).where("userType = ? and " +
                "userid = ?", 2, getUid()).execute();
        if (listDBPeer.size() != 0 && !flag) {
            // The adapter is created once and later refilled with clear and addAll, so the
            // ListView keeps the same adapter.
            if (adapterPeer == null) {
                adapterPeer = new PeerListViewAdapter(getActivity(), R.layout
                        .peer_list_item, listDBPeer);
                lv_peer.setAdapter(adapterPeer);
            } else {
                adapterPeer.clear();
                adapterPeer.addAll(listDBPeer);
            }
            getPatientData(flag);
        } else {
            String url = "http://203.0.113.1:7959/api/relationship/getFriends";
            Tools.print(url);
            RequestParams params = new RequestParams();
            // Sent as form fields: token, page and pagesize.
            params.setContentEncoding("UTF-8");
            params.put("token", getToken());
            params.put("page", page);
            params.put("pagesize", pagesize);
            Tools.print(params);

            // The callbacks arrive asynchronously. onStart shows progress and onSuccess or
            // onFailure handles the result. onFinish runs last, stops the refresh spinner and
            // starts the patient load.
            HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress("正在获取数据");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[]
                        responseBody) {
                    if (page == 1) {
                        // Only a first-page load stamps the pull header's last-refresh time.
                        lv_peer.setRefreshTime(Tools.getRefresh());
                    }
                    // The body is decoded with the platform default charset and parsed by Gson
                    // into RequestsResult.
                    String respstr = new String(responseBody);
                    Tools.print(respstr);
                    RequestsResult result = Tools.getGson().fromJson(respstr,
                            RequestsResult.class);

                    // Code 0 is success and 40001 goes to showExit. Any other code shows a retry
                    // message and leaves the cache untouched.
                    if (result.getCode() == 0) {
                        // 获取数据成功
                        listPeer.clear();
                        if (result.getData() != null) {
                            listPeer.addAll(result.getData());
                        }

                        // Deletes every Contact row of this user, patients as well as peers,
                        // before the whole response is reinserted; the typed select below then
                        // picks out the peers. If the response has no data, the user's cache ends
                        // up empty.
                        new Delete().from(Contact.class).where("userid = ?",
                                getUid()).execute();
                        if (listPeer != null) {
                            // The inserts run in one transaction. endTransaction in finally
                            // commits only if setTransactionSuccessful was reached, so an
                            // exception from save rolls back every insert of this batch.
                            ActiveAndroid.beginTransaction();
                            try {
                                for (Request data : listPeer) {

                                    Contact contact = new Contact();
                                    // Concatenating with an empty string turns the server uid into
                                    // the String column value.
                                    contact.uid = "" + data.getUid();
                                    contact.token = data.getToken();
                                    contact.mobile = data.getMobile();
                                    contact.nickname = data.getNickname();
                                    contact.sex = data.getSex();
                                    contact.userType = data.getUserType();
                                    contact.realname = data.getRealname();
                                    contact.headUrl = data.getHeadUrl();
                                    // Tags each row with the current user so the userid filters in
                                    // both loaders find it.
                                    contact.userid = "" + getUid();
                                    contact.save();
                                }
                                ActiveAndroid.setTransactionSuccessful();
                            } finally {
                                ActiveAndroid.endTransaction();
                            }
                        }

                        // Reading back from the table, rather than using listPeer, yields the same
                        // form as the cached path, filtered to userType 2.
                        listDBPeer = new Select().from(Contact.class).where
                                ("userType = ? and userid = ?", 2,
                                        getUid()).execute();
                        if (adapterPeer == null) {
                            adapterPeer = new PeerListViewAdapter(getActivity
                                    (), R.layout.peer_list_item, listDBPeer);
                            lv_peer.setAdapter(adapterPeer);
                        } else {
                            adapterPeer.clear();
                            adapterPeer.addAll(listDBPeer);
                        }
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[]
                        responseBody, Throwable error) {
                    // On network failure the cache and the list stay as they were, and onFinish
                    // still runs and chains to getPatientData.
                    showMessage("请求失败，请重试");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgress();
                    lv_peer.stopRefresh();
                    // Called here so the patient load starts only after the peer request has
                    // ended, whether it succeeded or failed.
                    getPatientData(flag);
                }
            });
        }
    }

    /**
     * flag works as in getPeerData. listDBPatient is emptied and the adapter notified first, so
     * the list is blank while a fetch is pending. It is then refilled in place, so adapterPatient,
     * which holds this same list, shows the new rows.
     */
    private void getPatientData(final boolean flag) {
        if (listDBPatient == null) {
            listDBPatient = new ArrayList<Contact>();
        } else {
            listDBPatient.clear();
            if (adapterPatient != null) {
                adapterPatient.notifyDataSetChanged();
            }
        }
        // userType 1 selects the current user's patients.
        List<Contact> tPatientList = new Select().from(Contact.class).where
                ("userType = ? and userid = ?", 1, getUid()).execute();
        // The cache is used only when it has rows and no refresh was forced; for example, an empty
        // table with flag false still goes to the server.
        if (tPatientList.size() != 0 && !flag) {
            //有缓存
            if (tPatientList.size() != 0) {
                listDBPatient.addAll(tPatientList);
            }
            if (adapterPatient == null) {
                adapterPatient = new PatientListViewAdapter(getActivity(),
                        R.layout.peer_list_item, listDBPatient);
                lv_patient.setAdapter(adapterPatient);
            } else {
                adapterPatient.notifyDataSetChanged();
            }
        } else {
            String url = "http://203.0.113.1:7959/api/relationship/getFriends";
            Tools.print(url);
            RequestParams params = new RequestParams();
            params.setContentEncoding("UTF-8");
            params.put("token", getToken());
            params.put("page", page);
            params.put("pagesize", pagesize);
            Tools.print(params);
            HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress("正在获取数据");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[]
                        responseBody) {
                    if (page == 1) {
                        lv_patient.setRefreshTime(Tools.getRefresh());
                    }
                    String respstr = new String(responseBody);
                    Tools.print(respstr);
                    RequestsResult result = Tools.getGson().fromJson(respstr,
                            RequestsResult.class);

                    if (result.getCode() == 0) {
                        // 获取数据成功
                        List<Request> listPatient = result.getData();
                        // When data is null nothing is deleted or inserted, and listDBPatient
                        // stays empty from the clear at the top.
                        if (listPatient != null) {
                            new Delete().from(Contact.class).where("userid = ?",
                                    getUid()).execute();
                            ActiveAndroid.beginTransaction();
                            try {
                                for (Request data : listPatient) {
                                    Contact contact = new Contact();
                                    contact.uid = "" + data.getUid();
                                    contact.token = data.getToken();
                                    contact.mobile = data.getMobile();
                                    contact.nickname = data.getNickname();
                                    contact.sex = data.getSex();
                                    contact.userType = data.getUserType();
                                    contact.realname = data.getRealname();
                                    contact.headUrl = data.getHeadUrl();
                                    contact.userid = "" + getUid();
                                    contact.save();
                                }
                                ActiveAndroid.setTransactionSuccessful();
                            } finally {
                                ActiveAndroid.endTransaction();
                            }

                            // This local shadows the outer tPatientList and holds the rows just
                            // written from this response.
                            List<Contact> tPatientList = new Select().from
                                    (Contact.class).where("userType = ? and " +
                                    "userid = ?", 1, getUid()).execute();
                            if (tPatientList.size() != 0) {
                                listDBPatient.addAll(tPatientList);
                            }
                            if (adapterPatient == null) {
                                adapterPatient = new PatientListViewAdapter
                                        (getActivity(), R.layout
                                                .peer_list_item, listDBPatient);
                                lv_patient.setAdapter(adapterPatient);
                            } else {
                                adapterPatient.notifyDataSetChanged();
                            }
                            // If the fragment currently in R.id.fl_content is a ContactFragments,
                            // its getData() is called after the cache has been rewritten.
                            Fragment shown = getFragmentManager().findFragmentById(R.id.fl_content);
                            if (shown instanceof ContactFragments) {
                                ((ContactFragments) shown).getData();
                            }
                        }
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[]
                        responseBody, Throwable error) {
                    showMessage("请求失败，请重试");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgress();
                    // Stops the pull-to-refresh header whatever the outcome; unlike the peer
                    // loader, nothing is chained after this.
                    lv_patient.stopRefresh();
                }
            });

        }
    }

    /**
     * Each popup is built on its first tap and reused afterwards, so its row listeners are wired
     * only once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add: {
                if (myPop == null) {
                    View view = LayoutInflater.from(getActivity()).inflate(R
                            .layout.workstation_option, null);
                    LinearLayout ll_add_friend = (LinearLayout) view
                            .findViewById(R.id.ll_add_friend);
                    LinearLayout ll_sweep = (LinearLayout) view.findViewById
                            (R.id.ll_sweep);
                    LinearLayout ll_group_chat = (LinearLayout) view
                            .findViewById(R.id.ll_group_chat);
                    LinearLayout ll_user_response = (LinearLayout) view
                            .findViewById(R.id.ll_user_response);
                    LinearLayout ll_sessionn = (LinearLayout) view
                            .findViewById(R.id.ll_sessionn);
                    ll_add_friend.setOnClickListener(new View.OnClickListener
                            () {
                        @Override
                        public void onClick(View v) {
                            AddFriendActivity_.intent(getActivity()).start();
                            // myPop is assigned below before the popup is first shown, so it is
                            // set by the time any row can be tapped.
                            myPop.dismiss();
                        }
                    });
                    ll_sweep.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BarCodeActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });
                    ll_group_chat.setOnClickListener(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    AddGroupActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    ll_user_response.setOnClickListener(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // Help and feedback opens with the "isFlag" extra set to true.
                            bundle.putBoolean("isFlag", true);
                            Intent intent = HelpAndFeedbackActivity_.intent(getActivity()).get().putExtras(bundle);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    ll_sessionn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    AddChatActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    myPop = new MyPop(view, getActivity(), iv_add);
                }
                myPop.show();
            }
            break;
            case R.id.tv_status: {
                if (statusPop == null) {
                    View view = LayoutInflater.from(getActivity()).inflate(R
                            .layout.status_option, null);
                    LinearLayout ll_free = (LinearLayout) view.findViewById(R
                            .id.ll_free);
                    LinearLayout ll_busy = (LinearLayout) view.findViewById(R
                            .id.ll_busy);
                    LinearLayout ll_vacation = (LinearLayout) view.findViewById
                            (R.id.ll_vacation);
                    ll_free.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each status row stores a label and id pair (有空 1, 忙碌 2, 休假中 3),
                            // updates tv_status from the stored value, posts it through workStatus
                            // and closes the popup.
                            setStatus("有空");
                            setStatusId(1);
                            tv_status.setText(getStatus());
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


                    LinearLayout ll_main = (LinearLayout) view.findViewById(R
                            .id.ll_main);
                    // Tapping ll_main in the status popup opens AddChatActivity, the same screen
                    // as the session entry in the action popup.
                    ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    AddChatActivity.class);
                            startActivity(intent);
                            statusPop.dismiss();
                        }
                    });
                    statusPop = new MyPop(view, getActivity(), tv_status);
                }
                statusPop.show();
            }
            break;
        }
    }

    /**
     * 改变工作状态
     */
    private void workStatus() {
        // Posts the id stored by setStatusId as workStatus, together with the token. A successful
        // reply's data is not used; only the response code is checked.
        String url = "http://203.0.113.1:7959/api/user/updateWorkStatus";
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
            public void onSuccess(int statusCode, Header[] headers, byte[]
                    responseBody) {
                String respstr = new String(responseBody);
                Tools.print(respstr);
                // Parsing and the code checks sit inside try/catch, so a malformed body is printed
                // and otherwise ignored. Code 40001 goes to showExit and any other code is
                // ignored.
                try{

                GetWorkBenchDataResult result = Tools.getGson().fromJson(respstr,
                        GetWorkBenchDataResult.class);

                if (result.getCode() == 0) {
                    // 获取数据成功
                    if (result.getData() != null) {

                    }
                } else if (result.getCode() == 40001) {
                    showExit();
                } }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Network failures are ignored here; tv_status already shows the new status locally.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[]
                    responseBody, Throwable error) {



            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides any progress indicator once the request ends.
                dismissProgress();
            }
        });




    }
}
