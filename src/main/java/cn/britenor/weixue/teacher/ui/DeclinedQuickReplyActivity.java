/*
 * Lists quick replies for declining, combining built-in strings from a resource array with rows
 * stored in the local ActiveAndroid table, and returns the chosen text to the caller. getData
 * rebuilds the shared list on each call, putting defaults first and stored rows after, and then
 * either creates the adapter or tells it to refresh. The adapter's option flag switches between
 * two modes. In picking mode a tap returns the message and closes; in edit mode a tap deletes a
 * stored row. The edit button toggles that flag, the back key turns it off, and returning from the
 * add screen reloads the list.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.DeclinedQuickReply;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.DeclinedQuickReplayListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.declined_quick_reply_list)
public class DeclinedQuickReplyActivity extends BaseActivity {

    @ViewById
    TextView tv_back;
    @ViewById
    Button btn_edit;
    @ViewById
    ListView lv_reply;
    @ViewById
    TextView tv_add;
    private String[] defaults=null;
    private DeclinedQuickReplayListViewAdapter adapter=null;
    private List<DeclinedQuickReply> list=null;
    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
        // getData loops over this array, so it has to be filled before the @AfterViews init calls
        // getData.
        defaults= getResources().getStringArray(R.array.declined_reply);
    }

    @AfterViews
    void init(){
        getData();
    }
    /**
     * The position indexes list directly, which is valid because the adapter was built on the same
     * list instance.
     */
    @ItemClick(R.id.lv_reply)
    void itemClick(int position){
        //判断是否可编辑
        if (adapter.isOptionFlag()){
            //可编辑状态
            DeclinedQuickReply reply=list.get(position);
            //判断是否能删除
            if (reply.deleteFlag){
                // Removes the row from the local table; getData then rebuilds the whole list
                // rather than removing the item in place.
                reply.delete();
                //刷新
                getData();
            }else{
                showMessage("系统回复不能删除");
            }
        }else{
            //是正常状态
            Intent intent=new Intent();
            Bundle bundle=new Bundle();
            // The caller reads the chosen text from the content extra of the RESULT_OK intent.
            bundle.putString("content", list.get(position).messsage);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }
    private void getData(){
        // The same list instance is reused after the first call, so the adapter holding it sees
        // the cleared and refilled contents once notifyDataSetChanged runs.
        if (list==null){
            list=new ArrayList<DeclinedQuickReply>();
        }else{
            list.clear();
        }
        // With three strings in the array and two stored rows, the list holds five entries, and
        // positions 0 to 2 are the built-in ones.
        for (String msg:defaults){
            DeclinedQuickReply reply=new DeclinedQuickReply();
            reply.messsage=msg;
            reply.deleteFlag=false;
            list.add(reply);
        }
        //查询
        List<DeclinedQuickReply> temp=new Select().from(DeclinedQuickReply.class)
                .execute();
        list.addAll(temp);
        // The adapter is created on the first call only; later calls just refresh it.
        if (adapter==null){
            adapter=new DeclinedQuickReplayListViewAdapter(this, R.layout.quick_reply_list_item, list);
            lv_reply.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
    @Click({R.id.tv_back, R.id.btn_edit, R.id.tv_add})
    void click(View view){
        switch (view.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_edit:
                //获取当前状态
                boolean flag=adapter.isOptionFlag();
                //判断
                if (flag){
                    //是可编辑状态，转为正常状态
                    adapter.setOptionFlag(false);
                    btn_edit.setText("编辑");
                }else{
                    //是正常状态，转为可编辑状态
                    adapter.setOptionFlag(true);
                    btn_edit.setText("完成");
                }
                adapter.notifyDataSetChanged();
                break;
            case  R.id.tv_add:
                //跳转到添加页面
                 Bundle bundle =new Bundle();
                // The add screen is opened for a result with request code 1, but onActivityResult
                // reloads whatever the code or result.
                bundle.putBoolean("isModify", true);
                Intent intent=AddIllnessActivity_.intent(this).get().putExtras(bundle);
                startActivityForResult(intent,1);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request and result code, including a cancelled add, so the list reflects
        // the table after returning.
        getData();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, back leaves edit mode instead of closing the screen; in picking mode the
        // key goes to the base class.
        if (keyCode==KeyEvent.KEYCODE_BACK&&adapter.isOptionFlag()){
            //获取当前状态
            boolean flag=adapter.isOptionFlag();
            //判断
            if (flag){
                //是可编辑状态，转为正常状态
                adapter.setOptionFlag(false);
                btn_edit.setText("编辑");
            }
            adapter.notifyDataSetChanged();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
