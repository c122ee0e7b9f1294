/*
 * Screen with two controls: the back text simply closes it, while the delete button first shows a
 * delete-and-exit message and then closes it. Views are bound by the annotation framework, and
 * init runs after binding but does no work.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.qun_chat)
public  class QunChatActivity extends BaseActivity {

    @ViewById
    Button btn_delete;
    @ViewById
    TextView tv_back;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {

    }

    @Click({R.id.tv_back, R.id.btn_delete})
    void click(View v) {
        // Dispatches on the clicked view's id, and both registered ids end by finishing the
        // activity.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_delete:
                showMessage("删除并退出");
                finish();
                break;

        }
    }

}
