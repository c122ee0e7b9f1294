/*
 * Lists quick replies and either returns the tapped one to the caller or, in edit mode, deletes
 * it. getData rebuilds one shared list from the built-in replies in the reply string array,
 * followed by the rows stored with ActiveAndroid, and the adapter reads that same list. btn_edit
 * and the back key switch the adapter's edit flag. Adding goes through another screen, and the
 * list is rebuilt when that screen returns.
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

import cn.britenor.weixue.library.entity.QuickReply;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.QuickReplyListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 快捷回复列表
 */
@EActivity(R.layout.quick_reply_list)
public class QuickReplyActivity extends BaseActivity {

    @ViewById
    TextView tv_back, tv_add;

    @ViewById
    ListView lv_reply;

    @ViewById
    Button btn_edit;

    private String[] defaults = null;
    private QuickReplyListViewAdapter adapter = null;

    private List<QuickReply> list = null;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
        // Loaded here, before the views are bound, because init's first getData walks this array.
        defaults = getResources().getStringArray(R.array.reply);
    }

    @AfterViews
    void init() {
        getData();
    }

    @Click({R.id.tv_back, R.id.btn_edit, R.id.tv_add})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_edit:
                boolean flag = adapter.isOptionFlag();
                if (flag) {
                    adapter.setOptionFlag(false);
                    btn_edit.setText("编辑");
                } else {
                    adapter.setOptionFlag(true);
                    btn_edit.setText("完成");
                }
                adapter.notifyDataSetChanged();

                break;
            case R.id.tv_add:
                // Request code 1 is not checked on return: onActivityResult reloads the list for
                // any result.
                AddIllnessActivity_.intent(this).startForResult(1);
                break;
            default:
                break;
        }
    }

    @ItemClick(R.id.lv_reply)
    void itemClick(int position) {
        // In edit mode a tap deletes the row if its deleteFlag is set; built-in replies always
        // have it false, so tapping one only shows a message.
        if (adapter.isOptionFlag()) {
            QuickReply quickReply = list.get(position);
            if (quickReply.deleteFlag) {
                quickReply.delete();
                getData();
            } else {
                showMessage("系统回复不能删除");
            }
        } else {
            // Outside edit mode the tap returns the reply text under content with RESULT_OK and
            // closes the list.
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("content", list.get(position).messsage);
            data.putExtras(bundle);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void getData() {
        // Clearing and refilling the same list object keeps the adapter's reference valid. For
        // example, three built-in strings and two stored rows give five rows, with positions 0 to
        // 2 built-in.
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }

        // 系统数据
        for (String messsage : defaults) {
            QuickReply quickReply = new QuickReply();
            quickReply.messsage = messsage;
            quickReply.deleteFlag = false;
            list.add(quickReply);
        }

        // 数据库数据
        List<QuickReply> tempList = new Select().from(QuickReply.class).execute();
        list.addAll(tempList);

        if (adapter == null) {
            adapter = new QuickReplyListViewAdapter(this, R.layout.quick_reply_list_item, list);
            lv_reply.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getData();
    }

    // 实体物理键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back while editing only leaves edit mode and returns true to consume the key, so the
        // screen stays open; any other key, or back outside edit mode, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isOptionFlag()) {
            boolean flag = adapter.isOptionFlag();
            if (flag) {
                adapter.setOptionFlag(false);
                btn_edit.setText("编辑");
            }
            adapter.notifyDataSetChanged();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
