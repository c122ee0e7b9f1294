/*
 * Shows the contacts screen, with three tabs (peers, patients and chat groups), a status picker
 * and an add menu. Peer and patient rows are read from the local Contact table and sorted by the
 * first pinyin letter of each name. Fixed menu rows are then put at the head of each list, and a
 * letter index is built so the side letter bar can jump to a section. Adapters are installed
 * later, through messages to a main-thread Handler. A server call for pending-confirmation counts
 * stores them in Global, which triggers a reload that redraws the badge icons on the menu rows and
 * the tab markers.
 */
package cn.britenor.weixue.teacher.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.entity.WaitCount;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.GetWorkBenchDataResult;
import cn.britenor.weixue.library.result.WaitCountResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.MyLetterListView;
import cn.britenor.weixue.library.widget.MyPop;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.GroupListViewAdapter;
import cn.britenor.weixue.teacher.easemob.activity.ChatActivity;
import cn.britenor.weixue.teacher.ui.AddChatActivity;
import cn.britenor.weixue.teacher.ui.AddFriendActivity_;
import cn.britenor.weixue.teacher.ui.AddGroupActivity;
import cn.britenor.weixue.teacher.ui.BarCodeActivity_;
import cn.britenor.weixue.teacher.ui.DoctorFilesActivity_;
import cn.britenor.weixue.teacher.ui.HelpAndFeedbackActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity;
import cn.britenor.weixue.teacher.ui.MyPatientActivity_;
import cn.britenor.weixue.teacher.ui.NewPatientActivity_;
import cn.britenor.weixue.teacher.ui.NewPeerActivity_;
import cn.britenor.weixue.teacher.ui.PatientFilesActivity_;
import cn.britenor.weixue.teacher.ui.VIPPatientListActivity_;
import cn.britenor.weixue.teacher.utils.Global;
import cn.britenor.weixue.teacher.views.base.BaseFragment;

import com.activeandroid.query.Select;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pinyin4android.PinyinUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * The two contact lists, their section maps and the adapters are fields shared by the loaders, the
 * Handler callbacks and the letter-bar listeners. Each reload replaces all of them together.
 */
public class ContactFragments extends BaseFragment implements View.OnClickListener {
    private View view = null;
    private MyPop myPop = null;
    private MyPop statusPop = null;
    private ImageView iv_add;
    private TextView tv_status;
    private LinearLayout ll_patient, ll_peer, ll_group, ll_peer_list, ll_patient_list;
    private TextView tv_patient, tv_peer, tv_group;
    private ListView lv_peer;
    private MyLetterListView mlv_peer;
    private TextView overlay;
    private OverlayThread overlayThread;
    private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * Patient counterpart of alphaIndexer: each section letter maps to the first row index of that
     * section. Each patient ListAdapter constructor replaces it.
     */
    private HashMap<String, Integer> alphaIndexerPatient;
    private String[] sections;//存放存在的汉语拼音首字母
    /**
     * Patient counterpart of sections. It has one slot per row, and only the rows that start a
     * section are filled.
     */
    private String[] sectionsPatient;
    private ListAdapter.TopViewHolder topViewHolder;
    /**
     * Row list handed to the peer adapter, with the menu row at index 0. A ListView click position
     * is therefore a direct index into it.
     */
    private List<Contact> allPeer_lists;
    /**
     * Patient row list, with three menu rows at indexes 0 to 2, followed by the sorted contacts.
     */
    private List<Contact> allPatient_lists;
    /**
     * Groups fetched from EMGroupManager when the group adapter is rebuilt. The group click
     * listener indexes into this list.
     */
    private List<EMGroup> allGroup_lists;
    private BaseAdapter adapter, adapterPatient;
    private MyLetterListView mlv_patient;
    private ListView lv_patient, lv_groups;
    private ImageView iv_patient, iv_peer;
    private GroupListViewAdapter groupListViewAdapter = null;
    private boolean overFlag = false;
    public static final int REFRESH_LIST = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads every list and the badge state each time the fragment returns to the foreground, so
     * counts changed in other screens show up. The status label is re-read from the inherited
     * getStatus().
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();
        setCount();
        tv_status.setText(getStatus());
    }

    /**
     * Inflates and wires the layout only on the first call. Later calls reuse the cached view, so
     * init() and its listeners run once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached across onCreateView calls, which keeps the lists, adapters and the
        // overlay from being created again.
        if (view == null) {
            view = inflater.inflate(R.layout.contact, null);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            tv_status = (TextView) view.findViewById(R.id.tv_status);

            ll_patient = (LinearLayout) view.findViewById(R.id.ll_patient);
            ll_peer = (LinearLayout) view.findViewById(R.id.ll_peer);

            tv_patient = (TextView) view.findViewById(R.id.tv_patient);
            tv_peer = (TextView) view.findViewById(R.id.tv_peer);

            ll_peer_list = (LinearLayout) view.findViewById(R.id.ll_peer_list);
            ll_patient_list = (LinearLayout) view.findViewById(R.id.ll_patient_list);

            lv_peer = (ListView) view.findViewById(R.id.lv_peer);
            mlv_peer = (MyLetterListView) view.findViewById(R.id.mlv_peer);

            lv_patient = (ListView) view.findViewById(R.id.lv_patient);
            mlv_patient = (MyLetterListView) view.findViewById(R.id.mlv_patient);

            lv_groups = (ListView) view.findViewById(R.id.lv_groups);

            ll_group = (LinearLayout) view.findViewById(R.id.ll_group);
            tv_group = (TextView) view.findViewById(R.id.tv_group);

            iv_patient = (ImageView) view.findViewById(R.id.iv_patient);
            iv_peer = (ImageView) view.findViewById(R.id.iv_peer);
            init();
        }
        // A cached view can still be attached to the container from an earlier pass. A ViewGroup
        // refuses a child that already has a parent, so the view is detached before it is
        // returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 初始化
     */
    void init() {
        // Runs only once, from onCreateView. The overlay must exist before getData, because the
        // letter listeners set up here write to it.
        iv_add.setOnClickListener(this);
        tv_status.setOnClickListener(this);
        ll_patient.setOnClickListener(this);
        ll_peer.setOnClickListener(this);
        ll_group.setOnClickListener(this);
        mlv_peer.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mlv_patient.setOnTouchingLetterChangedListener(new LetterListViewPatientListener());
        // Start with empty maps so that a letter touch before the first adapter is built finds no
        // entry and does nothing.
        alphaIndexer = new HashMap<String, Integer>();
        alphaIndexerPatient = new HashMap<String, Integer>();
        overlayThread = new OverlayThread();
        initOverlay();
        getData();
        // Row 0 of the peer list is the "新的老师" menu row, and it opens the new-peer screen. Any
        // later position is a real contact from allPeer_lists.
        lv_peer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                switch (position) {
                    case 0:
                        NewPeerActivity_.intent(getActivity()).start();
                        break;
                    // Passes the contact's uid and userType to the doctor file screen.
                    default:
                        Intent intent = new Intent(getActivity(), DoctorFilesActivity_.class);
                        bundle.putString("uid", allPeer_lists.get(position).uid);
                        bundle.putInt("userType", allPeer_lists.get(position).userType);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }
        });
        // Positions 0 to 2 are the menu rows that initMenu put in reverse order. Position 0 opens
        // MyPatientActivity_ with flag false, 1 opens NewPatientActivity_ with flag true, and 2
        // opens the VIP list.
        lv_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                Intent intent;
                switch (position) {
                    case 0:
                        bundle.putBoolean("flag", false);
                        intent = MyPatientActivity_.intent(getActivity()).get().putExtras(bundle);
                        startActivityForResult(intent, 1);
                        break;
                    case 1:
                        bundle.putBoolean("flag", true);
                        intent = NewPatientActivity_.intent(getActivity()).get().putExtras(bundle);
                        startActivityForResult(intent, 1);
                        break;
                    case 2:
                        VIPPatientListActivity_.intent(getActivity()).start();
                        break;
                    // Real patient contacts start at position 3. Screens started for a result use
                    // request code 1.
                    default:
                        intent = new Intent(getActivity(), PatientFilesActivity_.class);
                        bundle.putString("uid", allPatient_lists.get(position).uid);
                        bundle.putInt("userType", allPatient_lists.get(position).userType);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        });
    }

    /**
     * Reloads peers, patients and groups, then asks the server for pending counts. The list loads
     * only queue adapter messages, so the adapters are installed on a later pass of the main loop.
     */
    public void getData() {
        //获取联系人列表
        getPeerData();
        getPatientData();
        // Group loading is also deferred through handlerAdapter (what = 3), not done inline.
        refreshGroup();
        getWaitCount();
    }

    /**
     * Builds the patient rows: query, pinyin per name, stable sort by first letter, menu rows at
     * the head, then a queued adapter install.
     */
    private void getPatientData() {
        // userType 1 marks patients and userType 2 marks peers. Rows are also limited to the
        // current user's id from getUid().
        allPatient_lists = new Select().from(Contact.class).where("userType = ? and userid = ?", 1, getUid()).execute();
        for (Contact c : allPatient_lists) {
            // Concatenating with "" gives PinyinUtil a non-null string even when realname is null,
            // because Java renders null as "null".
            c.pinyi = PinyinUtil.toPinyin(getActivity(), c.realname + "");
        }
        // Orders by the section character that getAlpha returns. For example, "zhang" gives 'Z'
        // and "li" gives 'L', so 'L' - 'Z' < 0 puts "li" first. Collections.sort is stable, so
        // names with the same letter keep their query order.
        Collections.sort(allPatient_lists, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                int flag = 0;
                // If either pinyin is empty the pair compares as equal. Non-letter initials map to
                // '#', which is below 'A', so they sort ahead of the letters.
                if (o1.pinyi.length() > 0 && o2.pinyi.length() > 0) {
                    Character ch1 = getAlpha(o1.pinyi).charAt(0);
                    Character ch2 = getAlpha(o2.pinyi).charAt(0);
                    flag = ch1 - ch2;
                }
                return flag;
            }
        });
        // Menu rows are added after sorting so they stay at the top whatever their empty pinyin
        // would sort to. The adapter is built last, so its section indexes count the menu rows.
        initMenu(allPatient_lists, 1);
        setAdapterPatient(allPatient_lists);
    }


    /**
     * Same steps as getPatientData, for userType 2, with one menu row and the peer adapter
     * (message what = 1).
     */
    private void getPeerData() {
        allPeer_lists = new Select().from(Contact.class).where("userType = ? and userid = ?", 2, getUid()).execute();
        for (Contact c : allPeer_lists) {
            c.pinyi = PinyinUtil.toPinyin(getActivity(), c.realname + "");
        }
        Collections.sort(allPeer_lists, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                int flag = 0;
                if (o1.pinyi.length() > 0 && o2.pinyi.length() > 0) {
                    Character ch1 = getAlpha(o1.pinyi).charAt(0);
                    Character ch2 = getAlpha(o2.pinyi).charAt(0);
                    flag = ch1 - ch2;
                }
                return flag;
            }
        });
        initMenu(allPeer_lists, 2);
        setAdapter(allPeer_lists);
    }

    /**
     * Queues message what = 3. handlerAdapter then reads the groups from EMGroupManager and
     * rebuilds the group list on the main thread.
     */
    private void refreshGroup() {
        Message message = new Message();
        message.what = 3;
        handlerAdapter.sendMessage(message);
    }

    /***
     * 为联系人列表初始化menu
     */
    private void initMenu(List<Contact> contacts, int userType) {
        // Each menu row is a Contact with isChoose = true, empty pinyin and a drawable icon.
        // getView shows these rows as menu items, and their realname decides which wait count
        // becomes a badge.
        if (userType == 1) {
            Contact memberEntry = new Contact();
            memberEntry.pinyi = "";
            memberEntry.isChoose = true;
            memberEntry.realname = "学生会员";
            memberEntry.picResId = R.drawable.student_icon;
            // Every entry is inserted at index 0, so the last one added ends up first. The final
            // patient order is "老师推荐" (0), "自我推荐" (1), "学生会员" (2), which the patient click switch
            // depends on.
            contacts.add(0, memberEntry);

            Contact selfRecommendEntry = new Contact();
            selfRecommendEntry.pinyi = "";
            selfRecommendEntry.isChoose = true;
            selfRecommendEntry.realname = "新的学生(自我推荐)";
            selfRecommendEntry.picResId = R.drawable.student_icon;
            contacts.add(0, selfRecommendEntry);


            Contact teacherRecommendEntry = new Contact();
            teacherRecommendEntry.pinyi = "";
            teacherRecommendEntry.isChoose = true;
            teacherRecommendEntry.realname = "新的学生(老师推荐)";
            teacherRecommendEntry.picResId = R.drawable.student_icon;
            contacts.add(0, teacherRecommendEntry);
        } else {
            Contact newTeacherEntry = new Contact();
            newTeacherEntry.pinyi = "";
            newTeacherEntry.isChoose = true;
            newTeacherEntry.realname = "新的老师";
            newTeacherEntry.picResId = R.drawable.teacher_icon;
            contacts.add(0, newTeacherEntry);

        }
    }

    /**
     * 初始化右侧动态标识
     */
    private void initOverlay() {
        // The overlay is a floating TextView placed straight into the activity window, outside the
        // fragment's layout. It shows the current section letter in large type while the letter
        // bar is dragged.
        overlay = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.group_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // The window is not touchable and not focusable, so touches and key events go through to
        // the list below. TRANSLUCENT allows a see-through background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        // Once it has been added, the overlay must be removed from the WindowManager in onDestroy,
        // or it outlives the fragment.
        wm.addView(overlay, lp);
        overFlag = true;
    }

    /**
     * Removes the overlay window added in initOverlay. The parent check skips removal when the
     * overlay is not attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        if (overlay.getParent() != null) {
            wm.removeView(overlay);
        }
    }

    /**
     * Handles the three tab headers and the two popup triggers. Every tab switch first resets all
     * tabs through clearTabStyle, then highlights one tab and shows its list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_patient:
                // Child 1 of each tab layout is its selection marker. It is made visible only for
                // the chosen tab.
                clearTabStyle();
                ll_patient.getChildAt(1).setVisibility(View.VISIBLE);
                ll_patient.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_peer.setBackgroundColor(getResources().getColor(R.color.white));
                ll_group.setBackgroundColor(getResources().getColor(R.color.white));
                tv_patient.setTextColor(getResources().getColor(R.color.theme_title_bg));

                ll_patient_list.setVisibility(View.VISIBLE);
                ll_peer_list.setVisibility(View.GONE);
                lv_groups.setVisibility(View.GONE);

                break;
            case R.id.ll_peer:
                clearTabStyle();
                ll_peer.getChildAt(1).setVisibility(View.VISIBLE);
                ll_peer.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_patient.setBackgroundColor(getResources().getColor(R.color.white));
                ll_group.setBackgroundColor(getResources().getColor(R.color.white));
                tv_peer.setTextColor(getResources().getColor(R.color.theme_title_bg));
                ll_peer_list.setVisibility(View.VISIBLE);
                ll_patient_list.setVisibility(View.GONE);
                lv_groups.setVisibility(View.GONE);

                break;
            // The add-menu popup is built on first use and kept. Later taps only call show()
            // again, reusing the same listeners.
            case R.id.iv_add:
                if (myPop == null) {
                    View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.workstation_option, null);
                    LinearLayout ll_add_friend = (LinearLayout) popupView.findViewById(R.id.ll_add_friend);
                    LinearLayout ll_sweep = (LinearLayout) popupView.findViewById(R.id.ll_sweep);
                    LinearLayout ll_group_chat = (LinearLayout) popupView.findViewById(R.id.ll_group_chat);
                    LinearLayout ll_user_response = (LinearLayout) popupView.findViewById(R.id.ll_user_response);
                    LinearLayout ll_sessionn = (LinearLayout) popupView.findViewById(R.id.ll_sessionn);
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
                            Intent intent = new Intent(getActivity(), AddGroupActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    ll_user_response.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFlag", true);
                            Intent intent = HelpAndFeedbackActivity_.intent(getActivity()).get().putExtras(bundle);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    ll_sessionn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    // The option listeners above refer to myPop. It is assigned here before any of
                    // them can fire, because they only run after show().
                    myPop = new MyPop(popupView, getActivity(), iv_add);
                }
                myPop.show();
                break;
            // The status popup is also built once. Each option saves the status text and a numeric
            // id (1 = 有空, 2 = 忙碌, 3 = 休假中), updates the label and posts the id to the server.
            case R.id.tv_status:
                if (statusPop == null) {
                    View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.status_option, null);
                    LinearLayout ll_free = (LinearLayout) popupView.findViewById(R.id.ll_free);
                    LinearLayout ll_busy = (LinearLayout) popupView.findViewById(R.id.ll_busy);
                    LinearLayout ll_vacation = (LinearLayout) popupView.findViewById(R.id.ll_vacation);
                    ll_free.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The status is stored locally before the request is sent, so the
                            // label changes even if the server call fails.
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

                    // ll_main in the status popup opens the add-chat screen rather than setting a
                    // status.
                    LinearLayout ll_main = (LinearLayout) popupView.findViewById(R.id.ll_main);
                    ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            statusPop.dismiss();
                        }
                    });
                    statusPop = new MyPop(popupView, getActivity(), tv_status);
                }
                statusPop.show();
                break;
            // Shows the group list and hides both contact lists and their letter bars.
            case R.id.ll_group:
                clearTabStyle();
                ll_group.getChildAt(1).setVisibility(View.VISIBLE);
                ll_group.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_patient.setBackgroundColor(getResources().getColor(R.color.white));
                ll_peer.setBackgroundColor(getResources().getColor(R.color.white));
                tv_group.setTextColor(getResources().getColor(R.color.theme_title_bg));

                lv_groups.setVisibility(View.VISIBLE);
                ll_peer_list.setVisibility(View.GONE);
                ll_patient_list.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Puts all three tabs back to unselected: markers invisible (layout space kept) and labels
     * black. Background colours are set separately by each onClick branch.
     */
    private void clearTabStyle() {
        ll_patient.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_peer.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_group.getChildAt(1).setVisibility(View.INVISIBLE);

        tv_patient.setTextColor(Color.BLACK);
        tv_peer.setTextColor(Color.BLACK);
        tv_group.setTextColor(Color.BLACK);
    }


    /**
     * Queues the peer adapter install as message what = 1, with the list carried in obj.
     */
    private void setAdapter(List<Contact> list) {
        Message message = new Message();
        message.what = 1;
        message.obj = list;
        handlerAdapter.sendMessage(message);
    }

    /***
     * 为客户列表设置adapter
     */
    private void setAdapterPatient(List<Contact> list) {
        // Uses message what = 2. The patient list is passed in obj, and handlerAdapter builds a
        // non-peer ListAdapter from it.
        Message message = new Message();
        message.what = 2;
        message.obj = list;
        handlerAdapter.sendMessage(message);
    }

    /**
     * Runs on the thread that created the fragment, through its Looper. Codes: 1 installs the peer
     * adapter, 2 the patient adapter, 3 reloads groups. Each code builds a new adapter, and for 1
     * and 2 that also rebuilds the section maps.
     */
    private Handler handlerAdapter = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Building a peer ListAdapter overwrites alphaIndexer and sections as a side
                // effect of its constructor.
                case 1:
                    List<Contact> peers = (List<Contact>) msg.obj;
                    adapter = new ListAdapter(getActivity(), peers, true);
                    lv_peer.setAdapter(adapter);
                    break;
                case 2:
                    List<Contact> patients = (List<Contact>) msg.obj;
                    adapterPatient = new ListAdapter(getActivity(), patients, false);
                    lv_patient.setAdapter(adapterPatient);
                    break;
                // The click listener reads allGroup_lists when clicked, so it always sees the list
                // fetched on the latest reload.
                case 3:
                    allGroup_lists = EMGroupManager.getInstance().getAllGroups();
                    groupListViewAdapter = new GroupListViewAdapter(getActivity(), R.layout.contact_list_item, allGroup_lists);
                    lv_groups.setAdapter(groupListViewAdapter);
                    lv_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // 进入群聊
                            EMGroup group = allGroup_lists.get(position);
                            Bundle bundle = new Bundle();
                            bundle.putString("groupId", group.getGroupId());
                            bundle.putInt("chatType", 2);
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing by
            // default.
            return false;
        }
    });


    /**
     * One row type serves both lists. Menu rows (isChoose) show an icon with an optional badge.
     * Contact rows show a name and an avatar, and a letter header when the letter changes.
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Contact> list;
        final int VIEW_TYPE = 3;

        /**
         * Besides storing the list, this fills the shared section fields for whichever list it
         * serves: alphaIndexer/sections for peers, and alphaIndexerPatient/sectionsPatient for
         * patients.
         */
        public ListAdapter(Context context, List<Contact> lists, boolean isPeer) {
            inflater = LayoutInflater.from(context);
            list = lists;
            if (isPeer) {
                alphaIndexer = new HashMap<String, Integer>();
                // One slot per row, so sections[i] can be read with the same index that
                // alphaIndexer returns.
                sections = new String[lists.size()];
            } else {
                alphaIndexerPatient = new HashMap<String, Integer>();
                sectionsPatient = new String[lists.size()];
            }

            // Records the first row of each run of equal letters. For rows "#","#","#","A","A","B"
            // it stores #→0, A→3 and B→5. Menu rows count as "#", so a '#' contact next to them
            // joins their section.
            for (int i = 0; i < lists.size(); i++) {
                String currentStr = getAlpha(lists.get(i).pinyi);
                // The first row compares with " ", which getAlpha never returns, so row 0 always
                // starts a section.
                String previewStr = (i - 1) >= 0 ? getAlpha(lists.get(i - 1).pinyi) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(lists.get(i).pinyi);
                    if (isPeer) {
                        alphaIndexer.put(name, i);
                        // A letter that appears again in a later run points to the later run,
                        // because put overwrites the earlier entry.
                        sections[i] = name;
                    } else {
                        alphaIndexerPatient.put(name, i);
                        sectionsPatient[i] = name;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }


        /**
         * Reuses convertView through a ViewHolder in the tag. Each branch sets the visibility of
         * both sub-layouts, so a recycled view never keeps the other row kind's layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            Contact contact = list.get(position);
            // Only the first inflation looks up child views. Recycled views take their holder from
            // the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_list_item, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.ll_name = (LinearLayout) convertView.findViewById(R.id.ll_name);
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.ll_menu = (LinearLayout) convertView.findViewById(R.id.ll_menu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Menu rows hide the name layout and the letter header, and show the icon/label pair
            // in ll_menu, child 0 being the image and child 1 the text.
            if (contact.isChoose) {
                holder.ll_name.setVisibility(View.GONE);
                holder.ll_menu.setVisibility(View.VISIBLE);
                holder.alpha.setVisibility(View.GONE);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), contact.picResId);

                // Counts come from the last getWaitCount response. With no response yet, plain
                // icons are drawn.
                WaitCount wc = Global.getWaitCount();
                if (wc != null) {
                    String name = contact.realname;
                    if (name.equals("新的学生(老师推荐)")) {
                        if (wc.recommendCount > 0) {
                            bitmap = Tools.addCount(bitmap, wc.recommendCount);
                        } else {
                            // A count that is zero or negative is clamped to 0 in the shared
                            // WaitCount, so later checks see 0. No badge is drawn.
                            wc.recommendCount = 0;
                        }
                    } else if (name.equals("新的学生(自我推荐)")) {
                        if (wc.selfCount > 0) {
                            bitmap = Tools.addCount(bitmap, wc.selfCount);
                        } else {
                            wc.selfCount = 0;
                        }
                    } else if (name.equals("新的老师")) {
                        if (wc.doctorCount > 0) {
                            bitmap = Tools.addCount(bitmap, wc.doctorCount);
                        } else {
                            wc.doctorCount = 0;
                        }
                    }
                }
                ((ImageView) holder.ll_menu.getChildAt(0)).setImageBitmap(bitmap);
                ((TextView) holder.ll_menu.getChildAt(1)).setText(contact.realname);
            } else {
                // Contact rows show realname in black and the avatar loaded from headUrl. An
                // exception while loading the avatar is printed and the row is still shown.
                holder.ll_menu.setVisibility(View.GONE);
                holder.ll_name.setVisibility(View.VISIBLE);
                holder.name.setText(list.get(position).realname);
                holder.name.setTextColor(Color.BLACK);
                try {
                    Tools.setImageRound(list.get(position).headUrl, holder.iv_logo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same rule as the constructor: a header shows only where the letter differs from
                // the previous row's. For rows "A","A","B", the headers appear on rows 0 and 2.
                String currentStr = getAlpha(list.get(position).pinyi);
                String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).pinyi) : " ";
                if (!previewStr.equals(currentStr)) {
                    holder.alpha.setVisibility(View.VISIBLE);
                    holder.alpha.setText(currentStr);
                } else {
                    holder.alpha.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        private class TopViewHolder {
            TextView name;
            TextView alpha;
        }

        private class ShViewHolder {
            EditText editText;
        }

        /**
         * Holds the child views of contact_list_item so that recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView alpha;
            TextView name;
            LinearLayout ll_name;
            LinearLayout ll_menu;
            ImageView iv_logo;
        }

    }

    //设置overlay不可见
    private class OverlayThread implements Runnable {

        /**
         * Runs as a Handler callback on the main thread and hides the overlay. It is posted with a
         * delay after each letter touch.
         */
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }

    }

    /**
     * Gives the section key for a pinyin string. "-" gives "&", blank gives "#", a first character
     * A–Z or a–z gives that letter in upper case, and anything else gives "#". Example: " li"
     * trims to "li" and gives "L".
     */
    private String getAlpha(String s) {
        String sortStr;
        // The "-" check comes first, and it calls equals on s, so s must not be null here.
        if (s.equals("-")) {
            return "&";
        }
        if (s == null) return "#";
        if (s.trim().length() == 0) return "#";
        // Only the first non-blank character decides the section.
        char c = s.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher("" + c).matches()) {
            sortStr = ("" + c).toUpperCase();
        } else {
            sortStr = "#";
        }
        return sortStr;
    }

    /***
     * 客户列表联系人的导航
     */
    private class LetterListViewPatientListener implements MyLetterListView.OnTouchingLetterChangedListener {

        /**
         * Touching a letter on the patient bar scrolls to the first row of that section and shows
         * the letter in the overlay. A letter with no rows does nothing.
         */
        @Override
        public void onTouchingLetterChanged(final String s) {
            if (alphaIndexerPatient.get(s) != null) {
                int position = alphaIndexerPatient.get(s);
                lv_patient.setSelection(position);
                // position comes from alphaIndexerPatient, so this sections slot was filled by the
                // adapter constructor.
                overlay.setText(sectionsPatient[position]);
                overlay.setVisibility(View.VISIBLE);
                // Cancels the hide that is already pending and posts a new one. The overlay stays
                // while the finger moves and hides 1.5 s after the last letter change.
                handler.removeCallbacks(overlayThread);
                //延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }

    }

    /***
     * 成员联系人的导航
     */
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        /**
         * Peer version of the letter navigation, using alphaIndexer, sections and lv_peer.
         */
        @Override
        public void onTouchingLetterChanged(final String s) {
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                lv_peer.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                //延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    /***
     * 获取待确认的数量
     */
    private void getWaitCount() {
        // Posts the session token and reads how many contact requests are waiting to be confirmed.
        // The result drives both the in-list badges and the count on the main screen's contacts
        // tab.
        String url = "http://203.0.113.10:7959/api/relationship/getWaitToConfirmCount";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Tools.print(result);
                try {
                    // A parse error or a missing field lands in the catch below. It is printed,
                    // and no state changes.
                    WaitCountResult waitCountResult = Tools.getGson().fromJson(result, WaitCountResult.class);
                    // Code 0 with data saves the counts globally and reloads the lists. Code 40001
                    // calls the inherited showExit(). Other codes are ignored.
                    if (waitCountResult.getCode() == 0) {
                        if (waitCountResult.getData() != null) {
                            WaitCount wc = waitCountResult.getData();
                            // The count must be stored before refreshCount, because the handler it
                            // wakes reads Global.getWaitCount().
                            Global.setWaitCount(wc);
                            refreshCount();
                            ((MainActivity) getActivity()).chageStatus(3, wc.getCount());//更新主界面的联系人的数量
                        }

                    } else if (waitCountResult.getCode() == 40001) {
                        // 40001 is handled by the inherited showExit(), with no list refresh.
                        showExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, so the last stored counts stay in use.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            // Runs after both success and failure. It clears the progress indicator and redraws
            // both lists so the badge bitmaps match the current counts. It relies on
            // handlerAdapter having installed both adapters already.
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                adapter.notifyDataSetChanged();
                adapterPatient.notifyDataSetChanged();
            }
        });
    }

    /***
     * 更新工作状态
     */
    private void workStatus() {
        // Sends the chosen status id to the server. A success response causes no further work, and
        // code 40001 calls showExit().
        String url = "http://203.0.113.10:7959/api/user/updateWorkStatus";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        // The id set by the status popup just before this call: 1, 2 or 3.
        params.put("workStatus", getStatusId());
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Tools.print(result);
                try {
                    GetWorkBenchDataResult getWorkBenchDataResult = Tools.getGson().fromJson(result, GetWorkBenchDataResult.class);
                    // A success response needs no more handling. The status label was already
                    // updated locally before the request was sent.
                    if (getWorkBenchDataResult.getCode() == 0) {
                        if (getWorkBenchDataResult.getData() != null) {
                        }
                    } else if (getWorkBenchDataResult.getCode() == 40001) {
                        showExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    /**
     * Messages the handler only while the fragment is attached, so the reload it starts has an
     * activity for pinyin and badge updates.
     */
    public void refreshCount() {
        if (isAdded())
            handler.sendEmptyMessage(1);
    }

    /**
     * Handles refreshCount's messages and the delayed overlay hides. Runnables posted with
     * postDelayed run directly and never reach this callback. Any message rebuilds the peer and
     * patient lists and the badges, but only once counts exist.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // With no stored counts nothing is reloaded, because the badges would have nothing to
            // show.
            WaitCount wc = Global.getWaitCount();
            if (wc != null) {
                getPeerData();
                getPatientData();
                setCount();
            }
            return false;
        }
    });

    /**
     * Updates the small markers on the peer and patient tabs, and the contact count on the main
     * activity, from the stored WaitCount. With no counts stored it changes nothing.
     */
    private void setCount() {
        WaitCount wc = Global.getWaitCount();
        if (wc != null) {
            // The peer marker depends only on doctorCount, which is new teachers waiting for
            // confirmation.
            if (wc.doctorCount > 0)
                iv_peer.setVisibility(View.VISIBLE);
            else
                iv_peer.setVisibility(View.GONE);

            // The patient marker shows if either recommendation count is positive. For example,
            // recommendCount 0 and selfCount 2 makes it visible.
            if (wc.recommendCount > 0 || wc.selfCount > 0)
                iv_patient.setVisibility(View.VISIBLE);
            else
                iv_patient.setVisibility(View.GONE);
        }
        // getActivity() is null once the fragment is detached. The cast assumes the host activity
        // is MainActivity.
        if (getActivity() != null && wc != null)
            ((MainActivity) getActivity()).chageStatus(3, wc.getCount());//更新主界面的联系人的数量
    }
}
