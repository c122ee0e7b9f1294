/*
 * Shows one VIP booking request, with the requester's avatar and name taken from intent extras,
 * and lets the teacher accept, decline or recommend, each of which shows a message and closes the
 * screen. The three time radio buttons open one shared popup, myPop1, which holds a grid of
 * AddSchedule time slots backed by the list field through adapter; tapping a slot flips its chosen
 * flag. The popup's more button swaps to a second popup, myPop2, with a 24-hour TimePicker whose
 * confirm appends a new slot and reopens myPop1. Both popups are built on first use and then
 * reused, so list and adapter last for the activity's life.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.britenor.weixue.library.entity.AddSchedule;
import cn.britenor.weixue.library.widget.MyPop;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.AddScheduleGridViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.vip_order_lsit)
public class VIPOrderActivity extends BaseActivity {

    /**
     * A drawable resource id rather than a URL: init passes it straight to setImageResource, so
     * the extra has to be an int resource.
     */
    @Extra
    int headUrl;

    @Extra
    String type;
    @ViewById
    ImageView iv_headurl;
    @Extra
    String realname;

    @ViewById
    TextView tv_realname;

    @ViewById
    Button btn_sure,btn_declined,btn_recommend_doctor,btn_consultation_invite;
    @ViewById
    RadioButton rb_t,rb_t2,rb_t3;
    @ViewById
    TextView tv_back;

    /**
     * Only delegates to the base class; layout inflation and injection happen in the generated
     * subclass, so no setContentView is needed here.
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    /**
     * Runs after the generated subclass has bound views and extras, which is why the avatar and
     * name are applied here and not in onCreate, where iv_headurl and tv_realname would not yet be
     * bound.
     */
    @AfterViews
    void init(){

        iv_headurl.setImageResource(headUrl);
        tv_realname.setText(realname);
    }
    /**
     * Backing data for the time-slot grid, shared by every popup listener; it is seeded once with
     * four fixed slots when myPop1 is first built, and after that only grows as the time picker
     * adds entries.
     */
    ArrayList<AddSchedule> list = new ArrayList<>();
    /**
     * Created together with myPop1 and bound to list; every listener calls notifyDataSetChanged on
     * it after changing list. It stays null until a time radio button is first clicked.
     */
    AddScheduleGridViewAdapter adapter = null;
    /**
     * One handler for every clickable view on the screen, dispatched by view id; the three radio
     * buttons share the popup logic, while the other buttons either navigate or close the
     * activity.
     */
    @Click({R.id.tv_back,R.id.btn_sure,R.id.btn_declined,R.id.btn_recommend_doctor,R.id.btn_consultation_invite,R.id.rb_t,R.id.rb_t2,R.id.rb_t3})
    void click(View v){
        switch(v.getId()){
            case R.id.tv_back:
                finish();
                break;
            // Accepting, declining and recommending each only show a message and finish; no result
            // is set for the caller here.
            case R.id.btn_sure:
                showMessage("预约成功");
                finish();
                break;
            case R.id.btn_declined:
                showMessage("婉拒成功");
                finish();
                break;
            case R.id.btn_recommend_doctor:
                showMessage("推荐老师");
                finish();
                break;
            // Whichever of rb_t, rb_t2 or rb_t3 is clicked first builds myPop1 with its own
            // listeners. Because the field is shared, later clicks on any of the three reuse that
            // popup and only call setView with the clicked button before showing it again, so the
            // first builder's listeners stay in effect.
            case R.id.rb_t:
                if(myPop1==null){

                    View view = LayoutInflater.from(this).inflate(R.layout.add_schedule3,null);
                    GridView gv_time = (GridView)view.findViewById(R.id.gv_time);
                    AddSchedule addSchedule = new AddSchedule();
                    // Seeds the grid with 7:00, 8:00, 9:00 and 10:00; this runs only inside the
                    // myPop1 == null branch, so the four entries are added once and not on each
                    // click.
                    addSchedule.setPartTime("7:00");
                    list.add(addSchedule);
                    addSchedule = new AddSchedule();
                    addSchedule.setPartTime("8:00");
                    list.add(addSchedule);
                    addSchedule = new AddSchedule();
                    addSchedule.setPartTime("9:00");
                    list.add(addSchedule);
                    addSchedule = new AddSchedule();
                    addSchedule.setPartTime("10:00");
                    list.add(addSchedule);
                    // Given list itself; every later change to list is followed by
                    // notifyDataSetChanged on this adapter instead of building a new adapter.
                    adapter = new AddScheduleGridViewAdapter(this,R.layout.add_schedule3_item,list);
                    gv_time.setAdapter(adapter);
                    gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Toggles the tapped slot, so several slots can be chosen at once:
                            // tapping 8:00 (position 1) marks it chosen and tapping it again
                            // clears it. The refresh lets the item layout show the new flag.
                            list.get(position).setChoose(!list.get(position).isChoose());
                            adapter.notifyDataSetChanged();
                        }
                    });
                    Button btn_more = (Button)view.findViewById(R.id.btn_more);
                    btn_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            // myPop1 is hidden before the picker appears, so only one popup is
                            // visible at a time; the picker's confirm button reopens it.
                            myPop1.dismiss();
                            // The picker popup is also built only once. Its listeners capture this
                            // timePicker, and later presses of more reuse the popup with the
                            // pressed more button as its view.
                            if(myPop2==null){

                                View view1 = LayoutInflater.from(VIPOrderActivity.this).inflate(R.layout.add_schedule2,null);
                                final TimePicker timePicker = (TimePicker)view1.findViewById(R.id.timepicker);
                                timePicker.setIs24HourView(true);
                                Button btn_sure = (Button)view1.findViewById(R.id.btn_sure);
                                Button btn_declined = (Button)view1.findViewById(R.id.btn_declined);
                                btn_sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AddSchedule addSchedule1 = new AddSchedule();
                                        // Hour and minute are joined as plain integers, so 14 and
                                        // 5 give "14:5" and not a zero-padded string.
                                        addSchedule1.setPartTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
                                        list.add(addSchedule1);
                                        adapter.notifyDataSetChanged();
                                        // Order matters: the picker closes first, then myPop1
                                        // reappears showing the grid with the new slot already in
                                        // it.
                                        myPop2.dismiss();
                                        myPop1.showCenter();
                                    }
                                });
                                btn_declined.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling only closes the picker; myPop1 is not shown
                                        // again here, so a time radio button must be clicked to
                                        // reopen the grid.
                                        showMessage("取消");
                                        myPop2.dismiss();
                                    }
                                });
                                // Anchored on the more button that was pressed, which arrives here
                                // as view.
                                myPop2 = new MyPop(view1, VIPOrderActivity.this,view,true);
                            }else{
                                myPop2.setView(view);
                            }
                            myPop2.showCenter();

                        }
                    });
                    // These lookups search the grid layout, so they are separate from the
                    // activity's btn_sure and btn_declined fields despite sharing their names.
                    Button btn_sure = (Button)view.findViewById(R.id.btn_sure);
                    Button btn_declined = (Button)view.findViewById(R.id.btn_declined);

                    btn_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In this variant, confirm closes the grid without checking how many
                            // slots are chosen.
                            showMessage("确定");
                            myPop1.dismiss();

                        }
                    });
                    btn_declined.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop1.dismiss();
                        }
                    });

                    // Assigned last; the listeners above read myPop1 when they run, not when they
                    // are created, so it is already set by the time any of them fires.
                    myPop1 = new MyPop(view,this,v,true);
                }else{
                    // The clicked radio button becomes the popup's view before the popup is shown
                    // again.
                    myPop1.setView(v);
                }
                myPop1.showCenter();
                break;
            // Same setup as the rb_t case, including a confirm that closes without a count check;
            // it only takes effect if rb_t2 is the first of the three clicked.
            case R.id.rb_t2:
                if(myPop1==null){

                    View view = LayoutInflater.from(this).inflate(R.layout.add_schedule3,null);
                    GridView gv_time = (GridView)view.findViewById(R.id.gv_time);
                    AddSchedule addSchedule = new AddSchedule();
                    addSchedule.setPartTime("7:00");
                    list.add(addSchedule);
                    addSchedule = new AddSchedule();
                    addSchedule.setPartTime("8:00");
                    list.add(addSchedule);
                    addSchedule = new AddSchedule();
                    addSchedule.setPartTime("9:00");
                    list.add(addSchedule);
                    addSchedule = new AddSchedule();
                    addSchedule.setPartTime("10:00");
                    list.add(addSchedule);
                    adapter = new AddScheduleGridViewAdapter(this,R.layout.add_schedule3_item,list);
                    gv_time.setAdapter(adapter);
                    gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            list.get(position).setChoose(!list.get(position).isChoose());
                            adapter.notifyDataSetChanged();
                        }
                    });
                    Button btn_more = (Button)view.findViewById(R.id.btn_more);
                    btn_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            // As in rb_t, the grid hides before the picker shows, and the picker's
                            // confirm brings it back.
                            myPop1.dismiss();
                            if(myPop2==null){

                                View view1 = LayoutInflater.from(VIPOrderActivity.this).inflate(R.layout.add_schedule2,null);
                                final TimePicker timePicker = (TimePicker)view1.findViewById(R.id.timepicker);
                                timePicker.setIs24HourView(true);
                                Button btn_sure = (Button)view1.findViewById(R.id.btn_sure);
                                Button btn_declined = (Button)view1.findViewById(R.id.btn_declined);
                                btn_sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AddSchedule addSchedule1 = new AddSchedule();
                                        addSchedule1.setPartTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
                                        list.add(addSchedule1);
                                        adapter.notifyDataSetChanged();
                                        myPop2.dismiss();
                                        myPop1.showCenter();
                                    }
                                });
                                btn_declined.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showMessage("取消");
                                        myPop2.dismiss();
                                    }
                                });
                                myPop2 = new MyPop(view1, VIPOrderActivity.this,view,true);
                            }else{
                                myPop2.setView(view);
                            }
                            myPop2.showCenter();

                        }
                    });
                    Button btn_sure = (Button)view.findViewById(R.id.btn_sure);
                    Button btn_declined = (Button)view.findViewById(R.id.btn_declined);

                    btn_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMessage("确定");
                            myPop1.dismiss();

                        }
                    });
                    btn_declined.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop1.dismiss();
                        }
                    });

                    // Assigned after all listeners are attached, for the same reason as in the
                    // rb_t case.
                    myPop1 = new MyPop(view,this,v,true);
                }else{
                    myPop1.setView(v);
                }
                myPop1.showCenter();
                break;
            // Same grid and picker setup as the other two cases, except that its confirm button
            // checks how many slots are selected.
            case R.id.rb_t3:
                if(myPop1==null){

                    View view = LayoutInflater.from(this).inflate(R.layout.add_schedule3,null);
                    GridView gv_time = (GridView)view.findViewById(R.id.gv_time);
                    AddSchedule addSchedule = new AddSchedule();
                    addSchedule.setPartTime("7:00");
                    list.add(addSchedule);
                    addSchedule = new AddSchedule();
                    addSchedule.setPartTime("8:00");
                    list.add(addSchedule);
                    addSchedule = new AddSchedule();
                    addSchedule.setPartTime("9:00");
                    list.add(addSchedule);
                    addSchedule = new AddSchedule();
                    addSchedule.setPartTime("10:00");
                    list.add(addSchedule);
                    adapter = new AddScheduleGridViewAdapter(this,R.layout.add_schedule3_item,list);
                    gv_time.setAdapter(adapter);
                    gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            list.get(position).setChoose(!list.get(position).isChoose());
                            adapter.notifyDataSetChanged();
                        }
                    });
                    Button btn_more = (Button)view.findViewById(R.id.btn_more);
                    btn_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            // The picker flow matches the other cases: hide the grid, build or
                            // reuse myPop2, then show it.
                            myPop1.dismiss();
                            if(myPop2==null){

                                View view1 = LayoutInflater.from(VIPOrderActivity.this).inflate(R.layout.add_schedule2,null);
                                final TimePicker timePicker = (TimePicker)view1.findViewById(R.id.timepicker);
                                timePicker.setIs24HourView(true);
                                Button btn_sure = (Button)view1.findViewById(R.id.btn_sure);
                                Button btn_declined = (Button)view1.findViewById(R.id.btn_declined);
                                btn_sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AddSchedule addSchedule1 = new AddSchedule();
                                        addSchedule1.setPartTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
                                        list.add(addSchedule1);
                                        adapter.notifyDataSetChanged();
                                        myPop2.dismiss();
                                        myPop1.showCenter();
                                    }
                                });
                                btn_declined.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showMessage("取消");
                                        myPop2.dismiss();
                                    }
                                });
                                myPop2 = new MyPop(view1, VIPOrderActivity.this,view,true);
                            }else{
                                myPop2.setView(view);
                            }
                            myPop2.showCenter();

                        }
                    });
                    Button btn_sure = (Button)view.findViewById(R.id.btn_sure);
                    Button btn_declined = (Button)view.findViewById(R.id.btn_declined);

                    btn_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Counts chosen slots across all of list, picker-added ones included.
                            // With 8:00 and 9:00 chosen the count is 2, with none it is 0, and in
                            // both cases the popup stays open.
                            int chosen = 0;
                            for(AddSchedule schedule:list){
                                if(schedule.isChoose()){
                                    chosen++;
                                }

                            }
                            // Only exactly one chosen slot dismisses myPop1; otherwise a message
                            // asks for a single time and the grid stays visible.
                            if(chosen!=1){
                                showMessage("时间必须且只能选择一个");
                            }else{
                                showMessage("确定");
                                myPop1.dismiss();
                            }

                            // Refreshes the grid on both outcomes; the chosen flags themselves are
                            // not changed here.
                            adapter.notifyDataSetChanged();

                        }
                    });
                    btn_declined.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop1.dismiss();
                        }
                    });

                    // Assigned after its listeners are attached, like the other two cases, so
                    // their reads of myPop1 find it set.
                    myPop1 = new MyPop(view,this,v,true);
                }else{
                    myPop1.setView(v);
                }
                myPop1.showCenter();
                break;
            case R.id.btn_consultation_invite:
                // Opens the invite list through the generated activity's intent builder and,
                // unlike the other buttons, leaves this screen open.
                VIPInviteListActivity_.intent(VIPOrderActivity.this).start();
                break;
            default:
                break;
        }
    }
    /**
     * Grid popup shared by all three radio cases and every nested listener. It is assigned only
     * inside the null checks and never reset, so it is built at most once per activity instance.
     */
    private MyPop myPop1 = null;

    /**
     * Time-picker popup, built on the first press of more and reused afterwards. Its confirm
     * listener reshows myPop1, which always exists by then because only myPop1's more button
     * creates this popup.
     */
    private MyPop myPop2 = null;
}
