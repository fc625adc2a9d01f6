/*
 * Holds a list of selectable cities and a keyword string; only the list has a getter.
 */
package com.garralin.cloudquery_cqhxjs.poi.bean;

import java.util.ArrayList;
import java.util.List;

public class CityList {
    private List<City> cities=new ArrayList<>();
    private String keyword="";

    public List<City> getCities() {
        return cities;
    }

    /**
     * Inner class, so creating a City needs an enclosing CityList instance.
     */
    public class City{
        private String name;
        private boolean selected;

        public String getName() {
            return name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

}
