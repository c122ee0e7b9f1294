/*
 * Displays a fixed price table for each doctor rank, together with the contract length chosen on
 * the previous screen. onCreate creates the list. After the views are bound, init fills it with
 * four hard-coded entries, binds the adapter and turns the position extra into a month label.
 * Nothing is fetched or saved, and the complete button only shows a toast.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.SettingPrice;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.SettingPriceListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * @Title: SettingPriceActivity.java
 * @Description: (签约界面下的设置价格界面)
 */
@EActivity(R.layout.setting_price_list)
public class SettingPriceActivity extends BaseActivity {
    @ViewById
            TextView tv_back;
    @ViewById
    TextView tv_month;
    @ViewById
    ListView lv_doctor_type;
    @ViewById
    Button btn_complete;
    @ViewById
    EditText et_price;
    /**
     * Index of the term chosen on the previous screen; it stays -1 when the extra is absent, which
     * leads to the default label.
     */
    @Extra
    // 上个界面传递过来的标志
            int position = -1;

    private List<SettingPrice> list = null;
    private SettingPriceListViewAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();

    }

    @AfterViews
    void init() {
        getListData();
        getEachMonth();
    }

    @AfterExtras
    void afterData() {

    }

    /**
     * @return void
     * @Title: click
     * @Description: (监听点击事件)
     */
    @Click({R.id.tv_back, R.id.btn_complete})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:// 返回
                finish();
                break;
            // Only shows a toast; the value in et_price is not read here.
            case R.id.btn_complete: // 完成
                showMessage("完成");
                break;
        }
    }

    /**
     * @return void
     * @Title: getListData
     * @Description: (获取填充数据)
     */
    private void getListData() {
        // 填充固定的签约价格
        SettingPrice bean1 = new SettingPrice();
        bean1.setDoctorType("住院医师");
        bean1.setMoney(100);
        list.add(bean1);

        SettingPrice bean2 = new SettingPrice();
        bean2.setDoctorType("主治医师");
        bean2.setMoney(300);
        list.add(bean2);

        SettingPrice bean3 = new SettingPrice();
        bean3.setDoctorType("副主任医师");
        bean3.setMoney(500);
        list.add(bean3);

        SettingPrice bean4 = new SettingPrice();
        bean4.setDoctorType("主任医师");
        bean4.setMoney(700);
        list.add(bean4);

        // The entries are added in rank order, so position 0 is the lowest rank at 100 and
        // position 3 the highest at 700; the adapter is created once over this list.
        adapter = new SettingPriceListViewAdapter(SettingPriceActivity.this, R.layout.setting_price_list_item, list);
        lv_doctor_type.setAdapter(adapter);
    }

    /**
     * @return void
     * @Title: getEachMonth
     * @Description: (显示所选的签约月数)
     */
    private void getEachMonth() {
        // Positions 0 to 3 map to 3, 6, 9 and 12 months, each step adding three; for example,
        // position 2 gives "9个月". Any other value, including the default -1, shows only the bare
        // unit.
        switch (position) {
            case 0:
                tv_month.setText("3个月");
                break;
            case 1:
                tv_month.setText("6个月");
                break;
            case 2:
                tv_month.setText("9个月");
                break;
            case 3:
                tv_month.setText("12个月");
                break;
            default:
                tv_month.setText("月");
                break;
        }
    }
}
