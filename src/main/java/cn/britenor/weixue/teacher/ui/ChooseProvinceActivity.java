/*
 * Two-step place picker. Provinces are parsed from the bundled ProvinceJson.json, and a tap opens
 * ChooseCityActivity_. When that screen returns code 1, this one passes back result 7 with the
 * province and city names. The chosen province name is kept in a field between the tap and the
 * city result.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Province;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.ChooseProvinceListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 选择省份，再由ChooseCityActivity选择城市，返回7（ProName、CityName）
 */
@EActivity(R.layout.choose_province)
public class ChooseProvinceActivity extends BaseActivity {

	@ViewById
	TextView tv_back;

	@ViewById
	ListView lv_province;

	private List<Province> list = null;
	private String proName = "";

	public static final int CITY_CODE = 1;

	@AfterViews
	void init() {
		String json = Tools.getFileContext("ProvinceJson.json", this);
		// The list type is built with a TypeToken because Gson cannot see a generic element type
		// through a plain class literal.
		list = Tools.getGson().fromJson(json, new TypeToken<List<Province>>() {
		}.getType());
		lv_province.setAdapter(new ChooseProvinceListViewAdapter(this, R.layout.choose_province_list_item, list));
	}

	@Click({ R.id.tv_back })
	void click(View view) {
		finish();
	}

	@ItemClick(R.id.lv_province)
	void itemClick(int position) {
		Province province = list.get(position);
		proName = province.getProName();
		// 直辖市、特别行政区直接列出区县
		boolean isDirectly = proName.startsWith("北京") || proName.startsWith("天津") || proName.startsWith("上海")
				|| proName.startsWith("重庆") || proName.startsWith("香港") || proName.startsWith("澳门");
		Bundle bundle = new Bundle();
		bundle.putString("ProName", proName);
		bundle.putInt("provinceId", province.getProID());
		// Extras given to the city screen: the name, the id and the isDirectly flag from the
		// name-prefix test above.
		bundle.putBoolean("isDirectly", isDirectly);
		Intent intent = ChooseCityActivity_.intent(this).get().putExtras(bundle);
		startActivityForResult(intent, CITY_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with data counts; anything else leaves this list open for another
		// choice. ProName comes from the field saved in itemClick, CityName from the city screen's
		// extras.
		if (requestCode == CITY_CODE && resultCode == 1 && data != null) {
			Bundle bundle = new Bundle();
			bundle.putString("ProName", proName);
			bundle.putString("CityName", data.getExtras().getString("CityName"));
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(7, intent);
			finish();
		}
	}
}
