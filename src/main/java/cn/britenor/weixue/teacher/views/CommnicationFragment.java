package cn.britenor.weixue.teacher.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.GetWorkBenchDataResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.MyPop;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.ChatHistoryAdapter;
import cn.britenor.weixue.teacher.adapter.ChatHistoryPeerAdapter;
import cn.britenor.weixue.teacher.adapter.RecetlyListViewAdapter;
import cn.britenor.weixue.teacher.easemob.activity.ChatActivity;
import cn.britenor.weixue.teacher.ui.AddChatActivity;
import cn.britenor.weixue.teacher.ui.AddFriendActivity_;
import cn.britenor.weixue.teacher.ui.AddGroupActivity;
import cn.britenor.weixue.teacher.ui.BarCodeActivity_;
import cn.britenor.weixue.teacher.ui.HelpAndFeedbackActivity_;
import cn.britenor.weixue.teacher.ui.PatientRequestActivity_;
import cn.britenor.weixue.teacher.ui.PeerRecommendPatientActivity_;
import cn.britenor.weixue.teacher.ui.PeerRequestActivity_;
import cn.britenor.weixue.teacher.views.base.BaseFragment;

import com.activeandroid.query.Select;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

public class CommnicationFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_add;
    private TextView tv_status;
    private LinearLayout ll_patient;
    private LinearLayout ll_group;
    private LinearLayout ll_peer;
    private ImageView iv_patient;
    private ImageView iv_group;
    private ImageView iv_peer;
    private XListView lv_patients;
    private XListView lv_peer;
    private XListView lv_groups;
    private LinearLayout ll_peer_request;
    private LinearLayout ll_peer_recommend_patient;
    private LinearLayout ll_patient_request;
    private MyPop myPop=null;
    private RecetlyListViewAdapter patientAdapter=null;
    private RecetlyListViewAdapter doctorAdapter=null;
    private RecetlyListViewAdapter groupAdapter=null;
    private List<EMConversation> patientList=null;
    private List<EMConversation> doctorList=null;
    private List<EMConversation> groupList=null;
    private MyPop statusPop=null;
    private View view=null;



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(view==null) {
            view = inflater.inflate(R.layout.commnication, null);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            ll_patient = (LinearLayout) view.findViewById(R.id.ll_patient);
            ll_group = (LinearLayout) view.findViewById(R.id.ll_group);
            ll_peer = (LinearLayout) view.findViewById(R.id.ll_peer);
            tv_status.setOnClickListener(this);
            iv_patient = (ImageView) view.findViewById(R.id.iv_patient);
            iv_group = (ImageView) view.findViewById(R.id.iv_group);
            iv_peer = (ImageView) view.findViewById(R.id.iv_peer);
            lv_patients = (XListView) view.findViewById(R.id.lv_patients);
            lv_patients.setPullRefreshEnable(false);
            lv_patients.setPullLoadEnable(false);
            lv_peer = (XListView) view.findViewById(R.id.lv_doctors);
            lv_peer.setPullRefreshEnable(false);
            lv_peer.setPullLoadEnable(false);
            lv_groups = (XListView) view.findViewById(R.id.lv_groupss);
            lv_groups.setPullRefreshEnable(false);
            lv_groups.setPullLoadEnable(false);
            ll_peer_request = (LinearLayout) view.findViewById(R.id.ll_peer_request);
            ll_peer_recommend_patient = (LinearLayout) view.findViewById(R.id.ll_peer_recommend_patient);
            ll_patient_request = (LinearLayout) view.findViewById(R.id.ll_patient_request);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            tv_patient = (TextView) view.findViewById(R.id.tv_patient);
            tv_peer = (TextView) view.findViewById(R.id.tv_peer);
            tv_group = (TextView) view.findViewById(R.id.tv_group);
            init();
        }
        ViewGroup viewGroup= (ViewGroup) view.getParent();
        if(viewGroup!=null){
            viewGroup.removeView(view);
        }

        return view;
    }

    private List<EMConversation> loadConversationsWithRecentChat(int type) {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<EMConversation> conversationList = new ArrayList<EMConversation>();
        List<Contact> contacts=null;
        if(type==3){
            contacts=new ArrayList<Contact>();
            List<EMGroup> listGroup= EMGroupManager.getInstance().getAllGroups();
            for (EMGroup group:listGroup) {
                Contact con=new Contact();
                con.uid = group.getGroupId();
                contacts.add(con);
            }
        }else{
            contacts = new Select().from(Contact.class).where("userType = ? and userid = ?",type,getUid()).execute();
        }


        switch (type){
            case 1:
                patientCount=0;
                break;
            case 2:
                peerCount=0;
                break;
            case 3:
                groupCount=0;
                break;
        }
        // 过滤掉msgCount为0的conversation
        Set<String> keys = conversations.keySet();
        for (String key:keys) {
            for (Contact contact:contacts) {
                String id=contact.uid;
                if (key.equals(id)) {
                    EMConversation conversation = conversations.get(key);
                    switch (type){
                        case 1:
                            patientCount +=conversation.getUnreadMsgCount();
                            break;
                        case 2:
                            peerCount +=conversation.getUnreadMsgCount();
                            break;
                        case 3:
                            groupCount +=conversation.getUnreadMsgCount();
                            break;
                    }
                    if (conversation.getAllMessages().size() != 0) {
                        conversationList.add(conversation);
                        break;
                    }
                }
            }
        }
        sortConversationByLastChatTime(conversationList);
        return conversationList;
    }

    private void setCount(){
        if(patientCount>0){
            iv_patient.setVisibility(View.VISIBLE);
        }else{
            iv_patient.setVisibility(View.GONE);
        }
        if(groupCount>0){
            iv_group.setVisibility(View.VISIBLE);
        }else{
            iv_group.setVisibility(View.GONE);
        }
        if(peerCount>0){
            iv_peer.setVisibility(View.VISIBLE);
        }else{
            iv_peer.setVisibility(View.GONE);
        }
    }

    /**
     * 按照最后说话的时间排序
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        Collections.sort(conversationList, new Comparator<EMConversation>(){
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {

                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if(con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()){
                    return 0;
                }
                else if(con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()){
                    return 1;
                }
                else{
                    return -1;
                }
            }
        });
    }

    private Handler handler=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            doctorList = loadConversationsWithRecentChat(2);

            adapterPeer=new ChatHistoryPeerAdapter(getActivity(),R.layout.row_chat_history,doctorList);
            lv_peer.setAdapter(adapterPeer);
            lv_peer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EMConversation conversation=adapterPeer.getItem(position-1);
                    String userName = conversation.getUserName();

                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userName);
                    bundle.putInt("userType", 2);
                    Intent intent=new Intent(getActivity(), ChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            patientList = loadConversationsWithRecentChat(1);
            adapterPatient=new ChatHistoryAdapter(getActivity(),R.layout.row_chat_history,patientList);
            lv_patients.setAdapter(adapterPatient);
            lv_patients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EMConversation conversation=adapterPatient.getItem(position-1);
                    String userName = conversation.getUserName();

                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userName);
                    bundle.putInt("userType", 1);
                    Intent intent=new Intent(getActivity(), ChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            groupList = loadConversationsWithRecentChat(3);
            adapterGroup=new ChatHistoryAdapter(getActivity(),R.layout.row_chat_history,groupList);
            lv_groups.setAdapter(adapterGroup);
            lv_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EMConversation conversation=adapterGroup.getItem(position-1);
                    String userName = conversation.getUserName();

                    Bundle bundle = new Bundle();
                    bundle.putString("groupId", userName);
                    bundle.putInt("chatType", 2);
                    Intent intent=new Intent(getActivity(), ChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            setCount();
            return false;
        }
    });
    private ChatHistoryPeerAdapter adapterPeer=null;
    private ChatHistoryAdapter adapterPatient=null;
    private ChatHistoryAdapter adapterGroup=null;
    void init(){
        Tools.print("init()");
        ll_peer_request.setOnClickListener(this);
        ll_peer_recommend_patient.setOnClickListener(this);
        ll_patient_request.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        ll_patient.setOnClickListener(this);
        ll_group.setOnClickListener(this);
        ll_peer.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private int type=1;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_patient:
                type=1;
                clearTabStyle();
                ll_patient.getChildAt(1).setVisibility(View.VISIBLE);
                ll_patient.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_peer.setBackgroundColor(getResources().getColor(R.color.white));
                ll_group.setBackgroundColor(getResources().getColor(R.color.white));
                tv_patient.setTextColor(getResources().getColor(R.color.theme_title_bg));
                lv_patients.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_peer:
                type=2;
                clearTabStyle();
                ll_peer.getChildAt(1).setVisibility(View.VISIBLE);
                ll_peer.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_patient.setBackgroundColor(getResources().getColor(R.color.white));
                ll_group.setBackgroundColor(getResources().getColor(R.color.white));
                tv_peer.setTextColor(getResources().getColor(R.color.theme_title_bg));
                lv_peer.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_add:
                if(myPop==null){
                    View view= LayoutInflater.from(getActivity()).inflate(R.layout.workstation_option, null);
                    LinearLayout ll_add_friend= (LinearLayout) view.findViewById(R.id.ll_add_friend);
                    LinearLayout ll_sweep= (LinearLayout) view.findViewById(R.id.ll_sweep);
                    LinearLayout ll_group_chat= (LinearLayout) view.findViewById(R.id.ll_group_chat);
                    LinearLayout ll_user_response= (LinearLayout) view.findViewById(R.id.ll_user_response);
                    ll_add_friend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AddFriendActivity_.intent(getActivity()).start();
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
                    ll_group_chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(getActivity(), AddGroupActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    ll_user_response.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle=new Bundle();
                            bundle.putBoolean("isFlag",true);
                            Intent intent=HelpAndFeedbackActivity_.intent(getActivity()).get().putExtras(bundle);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    LinearLayout ll_sessionn=(LinearLayout) view.findViewById(R.id.ll_sessionn);
                    ll_sessionn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    myPop=new MyPop(view,getActivity(),iv_add);
                }
                myPop.show();
                break;
            case R.id.tv_status:
                if(statusPop==null){
                    View view= LayoutInflater.from(getActivity()).inflate(R.layout.status_option, null);
                    LinearLayout ll_free=(LinearLayout) view.findViewById(R.id.ll_free);
                    LinearLayout ll_busy=(LinearLayout) view.findViewById(R.id.ll_busy);
                    LinearLayout ll_vacation=(LinearLayout) view.findViewById(R.id.ll_vacation);
                    ll_free.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                    LinearLayout ll_main=(LinearLayout) view.findViewById(R.id.ll_main);
                    ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            statusPop.dismiss();
                        }
                    });
                    statusPop=new MyPop(view,getActivity(),tv_status);
                }
                statusPop.show();
                break;
            case R.id.ll_peer_request:
                PeerRequestActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_peer_recommend_patient:
                PeerRecommendPatientActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_patient_request:
                PatientRequestActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_group:
                type=3;
                clearTabStyle();
                ll_group.getChildAt(1).setVisibility(View.VISIBLE);
                ll_group.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_patient.setBackgroundColor(getResources().getColor(R.color.white));
                ll_peer.setBackgroundColor(getResources().getColor(R.color.white));
                tv_group.setTextColor(getResources().getColor(R.color.theme_title_bg));
                lv_groups.setVisibility(View.VISIBLE);
                break;
        }
    }
    private TextView tv_patient;
    private TextView tv_peer;
    private TextView tv_group;
    private void clearTabStyle(){
        ll_patient.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_group.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_peer.getChildAt(1).setVisibility(View.INVISIBLE);
        tv_patient.setTextColor(Color.BLACK);
        tv_group.setTextColor(Color.BLACK);
        tv_peer.setTextColor(Color.BLACK);
        lv_peer.setVisibility(View.GONE);
        lv_groups.setVisibility(View.GONE);
        lv_patients.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        tv_status.setText(getStatus());
        refresh();
    }

    private void workStatus(){
        String url= "http://203.0.113.10:7959/api/user/updateWorkStatus";
        Tools.print(url);
        RequestParams params=new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("workStatus",getStatusId());
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result=new String(bytes);
                Tools.print(result);
                try {
                    GetWorkBenchDataResult getWorkBenchDataResult= Tools.getGson().fromJson(result,GetWorkBenchDataResult.class);

                    if(getWorkBenchDataResult.getCode()==0){
                        if(getWorkBenchDataResult.getData()!=null){

                        }
                    }else if(getWorkBenchDataResult.getCode()==40001){
                        showExit();
                    }
                }catch (Exception e){
                    e.printStackTrace();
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
    public void refresh() {
        handler.sendEmptyMessage(1);
    }

    int patientCount=-1;
    int groupCount=-1;
    int peerCount=-1;
}
