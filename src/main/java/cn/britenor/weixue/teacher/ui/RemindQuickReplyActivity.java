/*
 * Shows a pick list of reply texts: the built-in strings from a resource array come first, then
 * every row stored in the RemindQuickReply table, and the tapped text is returned to the caller.
 * An edit toggle on the adapter switches taps from picking to deleting. Adding goes through
 * AddIllnessActivity_, and any activity result reloads the list.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.RemindQuickReply;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.RemindQuickReplyListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.remind_quick_reply_list)
public class RemindQuickReplyActivity extends BaseActivity {
    @ViewById
    TextView tv_back;
    @ViewById
    TextView tv_add;
    @ViewById
    ListView lv_reply;
    @ViewById
    Button btn_edit;
    /**
     * Built-in reply texts; getData iterates this array, so it must be loaded before init first
     * calls getData.
     */
    private String[] defaults = null;
    private RemindQuickReplyListViewAdapter adapter = null;
    /**
     * This is the same list instance the adapter was built with. getData refills it in place, so
     * notifyDataSetChanged is enough to refresh the view.
     */
    private List<RemindQuickReply> list = null;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
        defaults = this.getResources().getStringArray(R.array.remind_reply);
    }

    @AfterViews
    void init() {
        getData();
    }

    @ItemClick(R.id.lv_reply)
    void itemClick(final int position) {
        // In edit mode a tap deletes instead of picking. Built-in rows are created with deleteFlag
        // false, so only rows read from the table can be deleted. After a delete the list is
        // rebuilt from scratch.
        if (adapter.isOptionFlag()) {
            final RemindQuickReply remindQuickReply = list.get(position);
            if (remindQuickReply.deleteFlag) {
                remindQuickReply.delete();
                getData();
            } else {
                showMessage("系统回复不能删除");
            }
        } else {
            // In normal mode the chosen text is handed back under the key content with RESULT_OK,
            // and the screen closes.
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("content", list.get(position).messsage);
            data.putExtras(bundle);
            this.setResult(RESULT_OK, data);
            this.finish();
        }
    }

    /**
     * 初始化数据
     */
    private void getData() {
        if (list == null) {
            list = new ArrayList<RemindQuickReply>();
        } else {
            list.clear();
        }
        // Built-in texts always come first. With 3 strings in the array and 2 stored rows,
        // positions 0 to 2 are built-in and positions 3 to 4 are deletable.
        for (final String messsage : defaults) {
            RemindQuickReply remindQuickReply = new RemindQuickReply();
            remindQuickReply.messsage = messsage;
            remindQuickReply.deleteFlag = false;
            list.add(remindQuickReply);
        }
        list.addAll(new Select().from(RemindQuickReply.class).execute());

        if (adapter == null) {
            adapter = new RemindQuickReplyListViewAdapter(this, R.layout.quick_reply_list_item, list);
            lv_reply.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Click({R.id.tv_back, R.id.btn_edit, R.id.tv_add})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.btn_edit:
                // Flips the adapter's edit mode and labels the button with the action that leaves
                // the new mode.
                if (adapter.isOptionFlag()) {
                    adapter.setOptionFlag(false);
                    btn_edit.setText("编辑");
                } else {
                    adapter.setOptionFlag(true);
                    btn_edit.setText("完成");
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_add:
                Bundle bundle = new Bundle();
                // Request code 1 is never checked on return, because onActivityResult reloads for
                // every result.
                bundle.putBoolean("isFlag", true);
                Intent intent = AddIllnessActivity_.intent(this).get().putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads regardless of request or result code, so a cancelled add just rereads the same
        // data.
        getData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While editing, Back leaves edit mode instead of closing the screen; returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isOptionFlag()) {
            adapter.setOptionFlag(false);
            btn_edit.setText("编辑");
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
