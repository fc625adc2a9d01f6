/*
 * Backs a list of city names, inflating item_poi_city rows and colouring each name by its selected
 * flag. The city list is held by reference and swapped through setCities, which refreshes the
 * view.
 */
package com.garralin.cloudquery_cqhxjs.poi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.poi.bean.CityList;

import java.util.ArrayList;
import java.util.List;

public class PoiCityAdapter extends BaseAdapter {
    private Context context;
    private List<CityList.City> cities=new ArrayList<>();

    public PoiCityAdapter(List<CityList.City> cities, Context context) {
        this.cities = cities;
        this.context = context;
    }

    /**
     * Null is allowed: getCount then reports zero rows.
     */
    public void setCities(List<CityList.City> cities) {
        this.cities=cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities==null?0:cities.size();
    }

    /**
     * Every row gives null here and id 0 below, so row data can't be read through getItem or
     * getItemId.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder tagHolder;
        // Recycled rows reuse the ViewHolder stored in the view's tag, which avoids repeating
        // findViewById.
        if(view==null){
            view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_poi_city,viewGroup,false);
            tagHolder=new ViewHolder(view);
            view.setTag(tagHolder);
        }else {
            tagHolder=(ViewHolder) view.getTag();
        }
        tagHolder.nameView.setText(cities.get(i).getName());
        // The colour is set in both branches because a recycled row keeps the colour of the city
        // it showed before.
        if(!cities.get(i).isSelected())
            tagHolder.nameView.setTextColor(Color.parseColor("#ff4287ff"));
        else
            tagHolder.nameView.setTextColor(Color.parseColor("#000000"));
        return view;
    }

    class ViewHolder{
        TextView nameView;
        public ViewHolder(View view){
            nameView=(TextView)view.findViewById(R.id.item_poi_city_name);
        }
    }
}
