/*
 * Forwards each click on a view it is attached to straight to the activity's click method, passing
 * the clicked view unchanged.
 */
package cn.britenor.weixue.teacher.ui;

import android.view.View;

class RegisterDetailClickListener
    implements View.OnClickListener
{

    private final RegisterDetailActivity_ activity;

    RegisterDetailClickListener(RegisterDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.click(view);
    }

}
