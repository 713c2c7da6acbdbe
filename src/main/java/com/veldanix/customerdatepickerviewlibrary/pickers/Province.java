/*
 * Province mapped by Gson, with its list of cities. toString returns the name so that a wheel
 * built from toString shows it. getCities never returns null: an absent list yields a fresh empty
 * list, which is not stored.
 */
package com.veldanix.customerdatepickerviewlibrary.pickers;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份数据，由 Gson 按 province.json 的字段 name、city 解析
 */
public class Province {

    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return city != null ? city : new ArrayList<City>();
    }

    /**
     * 选择器滚轮显示省份名称
     */
    @Override
    public String toString() {
        return name;
    }

    public static class City {
        private String name;

        public String getName() {
            return name;
        }
    }
}
