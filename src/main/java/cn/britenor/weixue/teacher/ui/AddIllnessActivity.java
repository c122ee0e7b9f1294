/*
 * Stores a typed quick-reply text as a new local record of one of three reply types, chosen by the
 * two boolean extras. Saving closes the screen only when the store reports success.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.DeclinedQuickReply;
import cn.britenor.weixue.library.entity.QuickReply;
import cn.britenor.weixue.library.entity.RemindQuickReply;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.add_illness)
public class AddIllnessActivity extends BaseActivity {

    @ViewById
    EditText et_reply;

    @ViewById
    Button btn_save;

    @ViewById
    TextView tv_back;

    /**
     * Read only when isModify is false; true then selects RemindQuickReply and false selects
     * QuickReply.
     */
    @Extra
    boolean isFlag;
    /**
     * Checked before isFlag, so it wins. For example, isModify=true with isFlag=true still saves a
     * DeclinedQuickReply.
     */
    @Extra
    boolean isModify;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init() {

    }

    @Click({R.id.tv_back, R.id.btn_save})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_save:
                // Trimming means input made only of spaces counts as empty, gets the warning toast
                // and is never saved.
                String reply = et_reply.getText().toString().trim();
                if (TextUtils.isEmpty(reply)) {
                    showMessage("回复内容不能为空");
                } else {
                    if (isModify) {
                        DeclinedQuickReply quickReply = new DeclinedQuickReply();
                        // Each of the three branches fills the same two fields (deleteFlag true
                        // and the trimmed text) and differs only in the entity class.
                        quickReply.deleteFlag = true;
                        quickReply.messsage = reply;
                        // A positive value from save() counts as success. Zero or a negative value
                        // shows the retry toast and leaves the screen open with the text still in
                        // the box.
                        long id = quickReply.save();
                        if (id > 0) {
                            showMessage("保存成功");
                            finish();
                        } else {
                            showMessage("保存失败，请重试");
                        }
                    } else {
                        if (isFlag) {
                            RemindQuickReply remindQuickReply = new RemindQuickReply();
                            remindQuickReply.deleteFlag = true;
                            remindQuickReply.messsage = reply;
                            long id = remindQuickReply.save();
                            if (id > 0) {
                                showMessage("保存成功");
                                finish();
                            } else {
                                showMessage("保存失败，请重试");
                            }

                        } else {
                            QuickReply quickReply = new QuickReply();
                            quickReply.deleteFlag = true;
                            quickReply.messsage = reply;
                            long id = quickReply.save();
                            if (id > 0) {
                                showMessage("保存成功");
                                finish();
                            } else {
                                showMessage("保存失败，请重试");
                            }
                        }
                    }

                }
                break;
            default:
                break;
        }
    }
}
