/*
 * makeBody builds three columns through BottomPicker.column, each filled with the names of one
 * level and with row 0 checked. A click on a province refills cities and counties, and a click on
 * a city refills counties, so the checked rows always form one path down the tree. onConfirm reads
 * that path back by checked position and hands it to the listener.
 */
package com.torbero.supplier.view.picker;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torbero.supplier.bean.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom picker for a province, one of its cities and one of that city's counties, in three
 * columns taken from the region tree. A level with no regions is reported as an empty Region
 * (id 0, no name), since the callers read the name of every level.
 */
public class AddressPicker extends BottomPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Region province, Region city, Region county);
    }

    private final ArrayList<Region> provinces;
    private OnAddressPickListener listener;
    private ListView provinceList;
    private ListView cityList;
    private ListView countyList;

    public AddressPicker(Activity activity, ArrayList<Region> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeBody() {
        // No column exists yet, so checked() takes row 0: the first province, or an empty Region
        // if there are none.
        Region province = checked(provinces, null);
        Region city = checked(province.getChildren(), null);
        provinceList = column(names(provinces), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Region> cities = provinces.get(position).getChildren();
                // The cities must be refilled first so the city column's checked row is back at 0
                // before it is read on the next line.
                fill(cityList, names(cities));
                // Counties of the first city, or of an empty Region when the province has no
                // cities.
                fill(countyList, names(checked(cities, cityList).getChildren()));
            }
        });
        cityList = column(names(province.getChildren()), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The province comes from the province column's checked row and the city from the
                // clicked position.
                fill(countyList, names(checked(provinces, provinceList).getChildren().get(position).getChildren()));
            }
        });
        countyList = column(names(city.getChildren()), null);
        LinearLayout body = new LinearLayout(activity);
        // Width 0 with weight 1 on each column gives three equal thirds.
        body.addView(provinceList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        body.addView(cityList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        body.addView(countyList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return body;
    }

    @Override
    protected void onConfirm() {
        // Nothing is checked only when there are no provinces, since fill checks row 0 of any
        // non-empty list.
        if (provinceList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
            return;
        }
        Region province = checked(provinces, provinceList);
        Region city = checked(province.getChildren(), cityList);
        listener.onAddressPicked(province, city, checked(city.getChildren(), countyList));
    }

    /** The region checked in the column (the first one before the column exists), or an empty one. */
    private Region checked(List<Region> regions, ListView list) {
        int position = list == null ? 0 : list.getCheckedItemPosition();
        // fill checks nothing for an empty list, so the position is INVALID_POSITION (-1) and an
        // empty Region is returned.
        return position >= 0 && position < regions.size() ? regions.get(position) : new Region();
    }

    private List<String> names(List<Region> regions) {
        List<String> names = new ArrayList<>();
        for (Region region : regions) {
            names.add(region.getName());
        }
        return names;
    }
}
