/*
 * Lists the areas held by the app and returns the tapped one to the caller with RESULT_OK. The
 * fromTag from the launching intent picks the title and is echoed back with the result.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garralin.cloudquery_cqhxjs.adapter.AreaAdapter;
import com.garralin.cloudquery_cqhxjs.app.PubDef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SwitchAreaActivity extends BaseActivity {
	//来源
	public static int FROM_EXPORT = 1;
	/**
	 * fromTag values. When the extra is missing, 0 is used and gets the same empty title as
	 * FROM_OTHER.
	 */
	public static int FROM_OTHER = 2;

	//区域列表
	private List<PubDef.AreaEntity> areas = new ArrayList<PubDef.AreaEntity>();
	//数据源
	private AreaAdapter areaAdapter;
	private ListView areaList;
	//标记来源
	private int fromTag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_area);
		//获取来源标记
		fromTag = getIntent().getIntExtra("fromTag", 0);
		// updateTitle also looks up the ListView, so it must run before initList.
		updateTitle();
		initList();
	}

	/**
	 * 更新标题
	 */
	private void updateTitle(){
		if(fromTag == FROM_EXPORT){
			this.setTitle("请选择导出区域");
		}
		else{
			this.setTitle("");
		}
		areaList = (ListView)findViewById(R.id.activity_switcharea_lv);
	}

	/**
	 * 初始化区域列表
	 */
	private void initList() {
		areas = app.getAreaList();
		areaAdapter = new AreaAdapter(areas);
		areaList.setAdapter(areaAdapter);
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle =new Bundle();
				// The area goes into the bundle as Serializable; the cast throws
				// ClassCastException at runtime if the entity does not implement it.
				bundle.putSerializable("area", (Serializable) areas.get(position));
				bundle.putInt("fromTag", fromTag);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);				
				finish();				
			}
			
		});
	}
}
