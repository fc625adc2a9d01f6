/*
 * Lets the user choose which analysis types a cloud query runs. The choice is stored in app as one
 * string, with the names joined by "、". onCreate calls initUI first, so recyclerView exists before
 * initData sets its adapter. initData builds one selectable row for each type in
 * Constant.CLOUD_ANALYZE_TYPE that CloudUtil can resolve against the cloud node list. It pre-ticks
 * the rows whose names appear in the stored string. The OK button rebuilds the string from the
 * ticked rows and saves it only if it changed.
 */
package com.garralin.cloudquery_cqhxjs.cloud.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.adapter.CloudTypeAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class QueryConfigActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private List<CloudAnalyseEntity> typeList = new ArrayList<>();
	private CloudTypeAdapter adapter;
	private Button btn;

	private void initData() {
		String tmp = app.getAnalyzeTypes();
		// With nothing stored yet, a default list of four types is saved at once, so later reads
		// also see it.
		if (TextUtils.isEmpty(tmp)) {
			tmp = "地类分析、权属分析、基本农田分析、规划分析";
			app.setAnalyzeTypes(tmp);
		}
		String[] configs = tmp.split("、");
		for (int i = 0; i < Constant.CLOUD_ANALYZE_TYPE.length; i++) {
			CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(
					Constant.CLOUD_ANALYZE_TYPE[i], app.getCloudNodeList());
			// A type with no matching query item gets no row, so it can never be selected or
			// saved.
			if (item == null)
				continue;
			CloudAnalyseEntity entity = new CloudAnalyseEntity(item);
			if (configs != null && configs.length > 0) {
				for (int j = 0; j < configs.length; j++) {
					// Matching is by exact string, so a stored name with extra spaces would not
					// pre-tick its row.
					if (Constant.CLOUD_ANALYZE_TYPE[i].equals(configs[j])) {
						entity.isSel = true;
					}
				}
			}
			typeList.add(entity);
		}
		adapter = new CloudTypeAdapter(typeList);
		adapter.setListener(new CloudTypeAdapter.OnItemSelectListener() {

			@Override
			public void onItemSelected(int pos) {
				// Tapping a row only flips its flag in memory; nothing is saved until OK is
				// pressed.
				typeList.get(pos).isSel = !typeList.get(pos).isSel;
				adapter.notifyItemChanged(pos);
			}
		});
		recyclerView.setAdapter(adapter);
	}

	private void initUI() {
		recyclerView = (RecyclerView) findViewById(R.id.activity_queryconfig_recyclerview);
		btn = (Button) findViewById(R.id.activity_queryconfig_ok);
		recyclerView.setLayoutManager(new LinearLayoutManager(m_Activity,
				LinearLayoutManager.VERTICAL, false));

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuffer sb = new StringBuffer();
				for (CloudAnalyseEntity entity : typeList) {
					if (entity.isSel) {
						// Names are appended in list order, which follows the constant array, not
						// the stored string.
						sb.append(entity.analyseName).append("、");
					}
				}
				// With no row ticked, the screen stays open and nothing is saved.
				if (sb.length() == 0) {
					ToastUtil.showMsg(m_Activity, "请至少选择一种分析类型！");
				} else {
					// Drops the trailing separator, so "A、B、" becomes "A、B".
					sb.deleteCharAt(sb.length() - 1);
					// The comparison is on the whole string, so the same selection in a different
					// order counts as changed.
					if (sb.toString().equals(app.getAnalyzeTypes())) {
						ToastUtil.showMsg(m_Activity, "查询配置未修改！");
					} else {
						app.setAnalyzeTypes(sb.toString());
						ToastUtil.showMsg(m_Activity, "查询配置修改成功！");
						// The flag is written only when the saved selection actually changes.
						SharedPrefrencesUtil.saveData(mContext, "user",
								"isZrbhqConfigModify", true);
					}
					// The screen closes after both the unchanged case and the saved case.
					finish();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_config);
		setTitle("查询配置");

		initUI();
		initData();
	}

}
