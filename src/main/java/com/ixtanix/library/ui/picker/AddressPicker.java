/*
 * A dialog of two or three NumberPicker columns for choosing province, city and, unless hidden,
 * county from the given Province list. show builds the columns and fills them from the top down: a
 * province change refills the cities and then the counties, and a city change refills only the
 * counties. The confirm button reads the current column values back into the lists and hands the
 * three names to the listener, with "" for a missing level. setHideCounty must be called before
 * show, because show fixes the column count.
 */
package com.ixtanix.library.ui.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市(区县)选择对话框，数据来自assets/city.json
 */
public class AddressPicker {
    private final Activity mActivity;
    private final ArrayList<Province> mProvinces;
    private boolean mHideCounty;
    private OnAddressPickListener mListener;
    /**
     * Rebuilt on each show: index 0 is the province column, 1 the city column and 2 the county
     * column when counties are shown.
     */
    private NumberPicker[] mColumns;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        mActivity = activity;
        mProvinces = provinces;
    }

    public void setHideCounty(boolean hideCounty) {
        mHideCounty = hideCounty;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        mListener = listener;
    }

    public void show() {
        // Null or empty data shows nothing, which also keeps province() from indexing an empty
        // list.
        if (mProvinces == null || mProvinces.isEmpty()) {
            return;
        }
        final Dialog dialog = new Dialog(mActivity);
        LinearLayout columns = new LinearLayout(mActivity);
        // Two columns when the county is hidden, three otherwise.
        mColumns = new NumberPicker[mHideCounty ? 2 : 3];
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the columns below the changed one are refilled; the last column has nothing
                // below it.
                if (picker == mColumns[0]) {
                    fillCities();
                } else if (picker == mColumns[1] && !mHideCounty) {
                    fillCounties();
                }
            }
        };
        for (int i = 0; i < mColumns.length; i++) {
            mColumns[i] = new NumberPicker(mActivity);
            // Blocking focus on the inner edit field keeps the keyboard from opening when a picker
            // is tapped.
            mColumns[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            mColumns[i].setOnValueChangedListener(listener);
            columns.addView(mColumns[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        List<String> names = new ArrayList<>();
        for (Province p : mProvinces) {
            names.add(p.getAreaName());
        }
        fill(mColumns[0], names);
        // fillCities also fills the counties, so every column has values before the dialog shows.
        fillCities();

        Button confirm = new Button(mActivity);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first; the pickers keep their values, so they can still
                // be read.
                dialog.dismiss();
                City city = city();
                County county = county();
                if (mListener != null) {
                    mListener.onAddressPicked(province().getAreaName(),
                            city == null ? "" : city.getAreaName(), county == null ? "" : county.getAreaName());
                }
            }
        });
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(columns);
        root.addView(confirm);
        dialog.setContentView(root);
        dialog.show();
    }

    private Province province() {
        return mProvinces.get(mColumns[0].getValue());
    }

    private City city() {
        List<City> cities = province().getCities();
        // A province with no cities gives null; otherwise the city column's index picks the entry.
        return cities == null || cities.isEmpty() ? null : cities.get(mColumns[1].getValue());
    }

    private County county() {
        City city = city();
        List<County> counties = city == null ? null : city.getCounties();
        // The mHideCounty test must come first: when counties are hidden, mColumns has no index 2.
        return mHideCounty || counties == null || counties.isEmpty() ? null : counties.get(mColumns[2].getValue());
    }

    private void fillCities() {
        List<String> names = new ArrayList<>();
        // A province with null cities leaves the list empty, and fill turns that into one blank
        // entry.
        if (province().getCities() != null) {
            for (City c : province().getCities()) {
                names.add(c.getAreaName());
            }
        }
        fill(mColumns[1], names);
        if (!mHideCounty) {
            fillCounties();
        }
    }

    private void fillCounties() {
        List<String> names = new ArrayList<>();
        City city = city();
        if (city != null && city.getCounties() != null) {
            for (County c : city.getCounties()) {
                names.add(c.getAreaName());
            }
        }
        fill(mColumns[2], names);
    }

    private static void fill(NumberPicker picker, List<String> names) {
        // A NumberPicker needs at least one value, so an empty list becomes a single blank entry;
        // city() and county() detect this case from the data lists, not from the picker.
        if (names.isEmpty()) {
            names.add("");
        }
        // Displayed values are cleared before the range changes, because the picker checks the old
        // array against the new maximum; the new array is set once the range matches its length.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.size() - 1);
        picker.setDisplayedValues(names.toArray(new String[names.size()]));
        // Resets to the first entry, so each refill selects the first city or county.
        picker.setValue(0);
    }

    public interface OnAddressPickListener {
        void onAddressPicked(String province, String city, String county);
    }

    /**
     * Plain data holders filled by the caller; null city or county lists are treated as empty.
     */
    public static class Province {
        private String areaName;
        private List<City> cities;

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public List<City> getCities() {
            return cities;
        }

        public void setCities(List<City> cities) {
            this.cities = cities;
        }
    }

    public static class City {
        private String areaName;
        private List<County> counties;

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public List<County> getCounties() {
            return counties;
        }

        public void setCounties(List<County> counties) {
            this.counties = counties;
        }
    }

    public static class County {
        private String areaName;

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }
    }
}
