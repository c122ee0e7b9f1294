/*
 * Lists the cities of a province, or the districts of a directly governed city, parsed from the
 * CityJson.json and DistrictJson.json files, and returns the tapped name to the caller. The extras
 * ProName, isDirectly and provinceId choose the case in getData. isDirectly also tells itemClick
 * whether a position indexes listDistrict or list, so getData clears it whenever it shows cities
 * instead of districts.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.City;
import cn.britenor.weixue.library.entity.District;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.ChooseCityListViewAdapter;
import cn.britenor.weixue.teacher.adapter.ChooseDistrictListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.choose_city)
public class ChooseCityActivity extends BaseActivity {
    @ViewById
    TextView tv_back, tv_title;
    @Extra
    String ProName;
    @Extra
    boolean isDirectly;
    @ViewById
    ListView lv_city;
    @Extra
    int provinceId;

    private ChooseCityListViewAdapter adapter = null;
    private List<City> list = null;
    private ChooseDistrictListViewAdapter adapterDistrict = null;
    private List<District> listDistrict = null;

    /**
     * cityId and cityName record the city whose districts are listed in the directly governed
     * case; otherwise they keep -1 and "".
     */
    private int cityId = -1;
    private String cityName = "";
    private int chooseCityId = -1, countyId = -1;

    @AfterViews
    void init() {
        tv_title.setText(ProName);
        list = new ArrayList<>();
        listDistrict = new ArrayList<>();
        getData();
    }

    @Click({R.id.tv_back})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;

        }
    }

    /*
     * 得到城市列表数据
     */
    private void getData() {
        if (isDirectly)//判断特别行政区,北京，香港，澳门，台湾
        {
            String json = Tools.getFileContext("CityJson.json", this);
            List<City> list_city = Tools.getGson().fromJson(json, new TypeToken<List<City>>() {
            }.getType());
            for (City city : list_city) {
                // For the Hong Kong and Macau regions the region itself is the single city: the
                // entry whose name equals ProName is listed and the method returns.
                if (ProName.equals("澳门特别行政区") || ProName.equals("香港特别行政区"))
                {

                    if (city.getCityName().equals(ProName)) {
                        list.add(city);

                        adapter = new ChooseCityListViewAdapter(this, R.layout.choose_city_list_item, list);
                        lv_city.setAdapter(adapter);
                        // Cleared so that itemClick reads the name from list rather than from the
                        // empty listDistrict.
                        isDirectly = false;
                        return;
                    }
                } else {
                    if (city.getProID().intValue() == provinceId)//直辖市的特殊处理，直接列出区县
                    {
                        // The district file is parsed again for each city of the province; every
                        // district whose CityID equals that city's is appended to listDistrict,
                        // and the adapter is set again on each match.
                        String districtJson = Tools.getFileContext("DistrictJson.json", this);
                        List<District> district_list = Tools.getGson().fromJson(districtJson, new TypeToken<List<District>>() {
                        }.getType());
                        for (District district : district_list) {
                            if (district.getCityID() == city.getCityID()) {
                                cityId = city.getCityID();
                                cityName = city.getCityName();
                                adapterDistrict = new ChooseDistrictListViewAdapter(this, R.layout.choose_district_list_item, listDistrict);
                                lv_city.setAdapter(adapterDistrict);
                                listDistrict.add(district);
                            }
                        }
                    }
                }

            }
        } else//选择普通省份
        {
            String json = Tools.getFileContext("CityJson.json", this);
            List<City> list_city = Tools.getGson().fromJson(json, new TypeToken<List<City>>() {
            }.getType());
            for (City city : list_city) {
                // Keeps the cities whose ProID equals the provinceId extra; an id that matches no
                // city leaves the list and the adapter empty.
                if (city.getProID().intValue() == provinceId) {
                    list.add(city);
                }
            }
            adapter = new ChooseCityListViewAdapter(this,R.layout.choose_city_list_item,list);
            lv_city.setAdapter(adapter);
        }
    }

    @ItemClick(R.id.lv_city)
    void itemClick(final int position) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        // Relies on getData having cleared isDirectly for Hong Kong and Macau, so position matches
        // the list that the shown adapter was built on.
        if (isDirectly)//判断特别行政区,北京，香港，澳门，台湾
        {
            b.putString("CityName", listDistrict.get(position).getDisName());
        } else
        {
            b.putString("CityName", list.get(position).getCityName());
        }
        i.putExtras(b);
        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so the caller must test
        // for 1; the chosen name is under the key "CityName".
        setResult(1, i);
        finish();
    }
}
