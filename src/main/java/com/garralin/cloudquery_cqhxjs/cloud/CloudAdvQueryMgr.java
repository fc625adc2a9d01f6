/*
 * Shows an advanced-query panel for an existing cloud query and submits a child query built from
 * the analysis functions the user picks. setData receives the parent CloudService and two date
 * lists, reads earlier sub-queries through CloudDbManager, and greys out functions that already
 * ran. Row clicks toggle entries; entries that need dates fetch them from the server once and let
 * the user pick them in TypeSelectDialog. The send button joins the picks into three type strings
 * and posts a new CloudService on a worker thread. Workers report back through mHandler via
 * m_bResult and mStrErr, and initUI (reached through showLayout/addLayout) must run before
 * setData.
 */
package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAdvFuncViewEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.popup.TypeSelectDialog;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GifUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class CloudAdvQueryMgr extends BaseLayout {

	/**
	 * This static pair converts a year-month-day date with dashes into the same digits without
	 * dashes. Date names sent to the server, and the dates stored in successOrAnalyzingTemporals,
	 * use the second form.
	 */
	private static final SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat destSdf = new SimpleDateFormat("yyyyMMdd");

	private ViewGroup cloudQueryAdvLayout;
	private ViewGroup titleView;
	private View backView;
	private View bg_tran_black;

	private CloudMod mCloudMod;
	private CloudService mBasicCloudService;
	/**
	 * This is the message code for a finished date fetch. The submit path posts the literal code 5
	 * instead.
	 */
	private static final int SERVER_GET_TEMPORAL = 1;
	private ProgressDialog mProgressDialog;

	private TextView tv_cloud_type;
	private TextView tv_cloud_num;
	private TextView tv_spba;
	private TextView tv_zrbhq;
	private TextView tv_remote;
	private TextView tv_year;
	private TextView tv_proof;
	private View spbaView;
	private View zrbhqView;
	private View remoteView;
	private View yearView;
	private View proofView;
    private View multiyearRemoteView;
    private View multiyearLandView;
	private View aggregateView;
	private View wfydfxQueryView;
	private View jbntbhQueryView;

	private ImageView iv_spba_check;
	private ImageView iv_zrbhq_check;
	private ImageView iv_remote_check;
	private ImageView iv_year_check;
	private ImageView iv_proof_check;
	private ImageView iv_wfydfx_check;
	private ImageView iv_jbntbh_check;
    private ImageView iv_multiyear_remote_check;
    private ImageView iv_multiyear_land_check;
	private ImageView iv_aggregate_check;

	/**
	 * Holds the nine function entries in the order initUI adds them. The click wiring, the send
	 * loop and setData's refresh all walk this list, so the order also sets the order of names in
	 * each request string.
	 */
	private List<CloudAdvFuncViewEntity> funcViewEntityList = new ArrayList<>();//专业功能视图
	private CloudAdvFuncViewEntity spbaViewEntity;
	private CloudAdvFuncViewEntity zrbhqViewEntity;
	private CloudAdvFuncViewEntity remoteViewEntity;
	private CloudAdvFuncViewEntity yearViewEntity;
	private CloudAdvFuncViewEntity proofViewEntity;
    private CloudAdvFuncViewEntity multiyearRemoteViewEntity;
    private CloudAdvFuncViewEntity multiyearLandViewEntity;
	private CloudAdvFuncViewEntity wfydfxViewEntity;
	private CloudAdvFuncViewEntity jbntbhViewEntity;

	private View btnSend;
	private View demoView;
	private View ivQueryExplain;

	/**
	 * m_bResult and mStrErr are written by the worker threads in getAnalyzeTemporal and
	 * newAddCloudInfo. mHandler reads them after the worker posts its message. Both requests share
	 * these two fields.
	 */
	private boolean m_bResult = false;
	private StringBuffer mStrErr = new StringBuffer();

	/**
	 * Accumulates an estimated duration while the send button builds the request. mHandler shows
	 * it plus 5 in SuccessDialog.
	 */
	private int needQueryTime=0;//请求时长


	public CloudAdvQueryMgr(Context context, ViewGroup uiContainer, ManagerHub uiManager) {
		super(context, uiContainer, uiManager);
	}

	@Override
	protected void addLayout() {
		// Inflates only on first use or after destroyLayout has nulled the root. Otherwise the
		// existing panel is made visible again and the dim layer is hidden.
		if (!ViewUtil.checkViewAdded(mUiContainer, cloudQueryAdvLayout)) {
			if (cloudQueryAdvLayout == null) {
				initUI();
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(cloudQueryAdvLayout, params);
		} else {
			cloudQueryAdvLayout.setVisibility(View.VISIBLE);
			bg_tran_black.setVisibility(View.GONE);
		}
	}

	@Override
	public void backBtnClick() {
		super.backBtnClick();
		// Removing the panel here means the next show calls initUI again. That creates fresh
		// entities, so selections and enable flags do not survive closing the panel.
		destroyLayout();
	}

	@Override
	public void destroyLayout() {
		if (cloudQueryAdvLayout != null) {
			mUiContainer.removeView(cloudQueryAdvLayout);
			cloudQueryAdvLayout = null;
			// initUI appends nine entries on every inflation. Without this clear, the list would
			// keep the old entities next to the new ones.
			funcViewEntityList.clear();
		}
	}

	@Override
	public void hiddenLayout() {
		if (cloudQueryAdvLayout != null) {
			cloudQueryAdvLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isLayoutInStack() {
		return super.isLayoutInStack();
	}

	@Override
	protected boolean isVisible() {
		if (cloudQueryAdvLayout != null
				&& cloudQueryAdvLayout.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void removeLayout() {
		super.removeLayout();
	}

	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();
		((MainActivity) mContext).hideOverlay();
	}

	@Override
	public void showLayoutFromStack() {
		addLayout();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		// Inflated with no parent. addLayout supplies the MATCH_PARENT layout params when it
		// attaches the view.
		cloudQueryAdvLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_query_adv, null);

		cloudQueryAdvLayout.findViewById(R.id.title_cloud_detail_pic_share).setVisibility(View.GONE);

		//半透明层，显示提示框时显示
		bg_tran_black = cloudQueryAdvLayout.findViewById(R.id.bg_tran_black);
		bg_tran_black.setVisibility(View.GONE);

		//title
		titleView = (ViewGroup) cloudQueryAdvLayout.findViewById(R.id.cloud_detail_table_title);
		backView = cloudQueryAdvLayout.findViewById(R.id.title_cloud_detail_pic_back);
		tv_cloud_num = (TextView) cloudQueryAdvLayout.findViewById(R.id.title_cloud_detail_pic_num);
		tv_cloud_type = (TextView) cloudQueryAdvLayout.findViewById(R.id.title_cloud_detail_pic_type);
		tv_cloud_type.setText("高级查询");

		spbaView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_approval);//审批备案
		zrbhqView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_natural);//自然保护区
		remoteView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_remote);//单期遥感
		yearView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_year);//本年监测成果
		proofView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_proof);//举证成果分析
        multiyearRemoteView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiyear_remote);//多年遥感分析
        multiyearLandView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiyear_land);//多年地类分析
		aggregateView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiple);//条件组合查询
        demoView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiple_demo);//条件组合查询演示
        wfydfxQueryView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_tdzfjc);//违法用地分析
        jbntbhQueryView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiple_jbntbh);//基本农田保护

		tv_spba = (TextView) cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_spba);
		tv_zrbhq = (TextView) cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_zrbhq);
		tv_remote = (TextView) cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_remote);
		tv_year = (TextView) cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_year);
		tv_proof = (TextView) cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_proof);
		tv_spba.setText("审批备案");
		tv_zrbhq.setText("自然保护地");
		tv_remote.setText("最新影像");
		tv_year.setText("监测成果");
		tv_proof.setText("举证成果分析");

		iv_spba_check = cloudQueryAdvLayout.findViewById(R.id.query_adv_spba_check_iv);
		iv_zrbhq_check = cloudQueryAdvLayout.findViewById(R.id.query_adv_zrbhq_check_iv);
		iv_remote_check = cloudQueryAdvLayout.findViewById(R.id.query_adv_remote_check_iv);
		iv_year_check = cloudQueryAdvLayout.findViewById(R.id.query_adv_year_check_iv);
		iv_proof_check = cloudQueryAdvLayout.findViewById(R.id.query_adv_proof_check_iv);
		iv_multiyear_remote_check = cloudQueryAdvLayout.findViewById(R.id.query_adv_multiyear_remote_check_iv);
		iv_multiyear_land_check = cloudQueryAdvLayout.findViewById(R.id.query_adv_multiyear_land_check_iv);
		iv_wfydfx_check = cloudQueryAdvLayout.findViewById(R.id.query_adv_tdzfjc_check_iv);
		iv_jbntbh_check = cloudQueryAdvLayout.findViewById(R.id.query_adv_jbntbh_check_iv);
		iv_aggregate_check = cloudQueryAdvLayout.findViewById(R.id.query_adv_aggregate_check_iv);

		btnSend = cloudQueryAdvLayout.findViewById(R.id.cloud_query_adv_send);
		ivQueryExplain = cloudQueryAdvLayout.findViewById(R.id.query_adv_multiple_explain_iv);

		//专业查询功能初始化
		spbaViewEntity = new CloudAdvFuncViewEntity(spbaView, iv_spba_check, 2,  true, false, true, "审批备案分析");
		zrbhqViewEntity = new CloudAdvFuncViewEntity(zrbhqView, iv_zrbhq_check, 2,  true, false, true, "自然保护区分析");
		remoteViewEntity = new CloudAdvFuncViewEntity(remoteView, iv_remote_check, 2,  true, false, true, "遥感影像分析");
		yearViewEntity = new CloudAdvFuncViewEntity(yearView, iv_year_check, 2,  false, false, true, "年度监测成果");
		proofViewEntity = new CloudAdvFuncViewEntity(proofView, iv_proof_check, 2,  false, false, true, "举证成果分析");
		multiyearRemoteViewEntity = new CloudAdvFuncViewEntity(multiyearRemoteView, iv_multiyear_remote_check, 3,  true, true, false, "遥感影像分析");
        multiyearLandViewEntity = new CloudAdvFuncViewEntity(multiyearLandView, iv_multiyear_land_check, 3,  true, true, false, "地类分析");
        wfydfxViewEntity = new CloudAdvFuncViewEntity(wfydfxQueryView, iv_wfydfx_check, 4,  true, false, false, "违法用地分析");
        jbntbhViewEntity = new CloudAdvFuncViewEntity(jbntbhQueryView, iv_jbntbh_check, 4,  true, false, false, "基本农田保护");

		funcViewEntityList.add(spbaViewEntity);
		funcViewEntityList.add(zrbhqViewEntity);
		funcViewEntityList.add(remoteViewEntity);
		funcViewEntityList.add(yearViewEntity);
		funcViewEntityList.add(proofViewEntity);
		funcViewEntityList.add(multiyearRemoteViewEntity);
		funcViewEntityList.add(multiyearLandViewEntity);
		funcViewEntityList.add(wfydfxViewEntity);
		funcViewEntityList.add(jbntbhViewEntity);

		initClick();
	}

	/**
	 * 初始化点击事件
	 */
	private void initClick() {
		// Tapping the dim layer hides it. showPopCaption also hides it when its popup is
		// dismissed.
		bg_tran_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bg_tran_black.setVisibility(View.GONE);
			}
		});
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});

		// The row and its check icon both call itemOnclick, so tapping either one toggles the same
		// entry.
		for (final CloudAdvFuncViewEntity entity : funcViewEntityList) {
			entity.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemOnclick(entity);
				}
			});

			entity.iv_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemOnclick(entity);
				}
			});
		}

		demoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GifUtil.showGif(mContext, R.drawable.demo);
			}
		});

		//新增查询按钮监听
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Sending needs an online login and a working network. In either failure case only
				// a toast is shown.
				if (!mApp.isOnlineLogin()) {
					ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
				}
				else if (!ConnectUtil.isNetworkConnected(mContext)) {
					ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
				}
				else {
					// Reset here because the loop below adds to the total on every press.
					needQueryTime=0;
					StringBuilder sb_vip = new StringBuilder();//专业查询功能
					StringBuilder sb_vip_approval = new StringBuilder();//多年遥感查询功能
					StringBuilder sb_mif = new StringBuilder();


					// Only entries that are online, enabled and selected contribute. Dated entries
					// add one "name_digits、" per chosen date and one getQueryTime per date. For
					// example, two chosen dates give two names and twice the entity's time.
					for (CloudAdvFuncViewEntity entity : funcViewEntityList) {
						if (entity.isOnline && entity.isEnabled && entity.isSel) {
							if (entity.needTemporal) {//需要时相参数
								StringBuilder sb_temporal = new StringBuilder();
								for (AnalyzeTypeTemporal temporal : entity.selTemporals) {
									String time = "";
									try {
										Date date = sourceSdf.parse(temporal.time);
										time = destSdf.format(date);
									} catch (ParseException e) {
										e.printStackTrace();
										time = temporal.time;
									}
									sb_temporal.append(entity.exchangeName).append("_")
											.append(time).append("、");
									needQueryTime+=CloudUtil.getQueryTime(entity);
								}
								if (entity.analyzeMode == 2) {//专业查询

									sb_vip.append(sb_temporal.toString());


								} else if (entity.analyzeMode == 3) {//多年遥感查询

									sb_vip_approval.append(sb_temporal.toString());


								} else if (entity.analyzeMode == 4) {//市政功能

									sb_mif.append(sb_temporal.toString());

								}

							} else {//无需时相参数


								// Undated mode 2 entries add their plain name. The two municipal
								// rows are matched by view identity and add "name|审批备案分析|地类分析" or
								// "name|基本农田分析|地类分析". Any selected undated entry adds its query
								// time, even when no name is appended.
								if (entity.analyzeMode == 2) {//专业查询
									sb_vip.append(entity.exchangeName).append("、");
								}


								if (entity.view == wfydfxQueryView) {//违法用地分析
									sb_mif.append(String.format(Locale.getDefault(), "%s|%s|%s", entity.exchangeName, "审批备案分析", "地类分析")).append("、");
								} else if (entity.view == jbntbhQueryView) {//基本农田保护
									sb_mif.append(String.format(Locale.getDefault(), "%s|%s|%s", entity.exchangeName, "基本农田分析", "地类分析")).append("、");
								}
								needQueryTime+=CloudUtil.getQueryTime(entity);
							}
						}
					}


					// Every non-empty builder ends with one "、" separator, and this strips it so
					// the lists join cleanly.
					if (sb_vip.length() > 0)
						sb_vip.deleteCharAt(sb_vip.length() - 1);
					if (sb_vip_approval.length() > 0)
						sb_vip_approval.deleteCharAt(sb_vip_approval.length() - 1);
					if (sb_mif.length() > 0)
						sb_mif.deleteCharAt(sb_mif.length() - 1);


					// With nothing selected, only a toast is shown and no request is made.
					if (sb_vip.length() == 0 && sb_vip_approval.length() == 0 && sb_mif.length() == 0) {
						ToastUtil.showMsg(mContext, "请先选择查询类型");
					}
					else {
						String analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, sb_vip.toString(), sb_vip_approval.toString(), sb_mif.toString());
						StringBuilder sb_jurisdiction = new StringBuilder();
						// getExchangeAnalyzeType writes a number into sb_jurisdiction; a missing
						// or unparsable value counts as 0. That number times getQueryTime(3) is
						// taken off the estimate. For example, a total of 30 with a count of 2
						// gives 30 − 2×getQueryTime(3).
						String analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, sb_vip.toString(), sb_vip_approval.toString(), sb_mif.toString(), sb_jurisdiction);
						int alreadySuccessNum =StringUtil.getInt(sb_jurisdiction.toString(),0);
						needQueryTime-=alreadySuccessNum*CloudUtil.getQueryTime(3);
						newAddCloudInfo(analyzeType_choose, analyzeType_exchange);
					}
				}
			}
		});

		ivQueryExplain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopCaption(v);
			}
		});
	}

	/**
	 * 某一列表项点击
	 *
	 * @param entity 列表实体
	 */
	private void itemOnclick(CloudAdvFuncViewEntity entity) {
		// The checks run in order: an entry that is not online shows a toast; a disabled entry is
		// ignored; a selected entry is cleared, including its dates; otherwise the entry is
		// selected, directly or through date picking.
		if (!entity.isOnline) {
			ToastUtil.showMsg(mContext, R.string.function_to_be_online);
			return;
		}

		if (!entity.isEnabled)
			return;

		if (entity.isSel) {
			//点击已选择的service item直接取消选择
			entity.isSel = false;
			entity.selTemporals.clear();

			refreshFuncView(entity);

		} else {
			//没有选择
			if (entity.needTemporal) {
				//需要时相参数 判断之前是否已经获取时相数据
				if (entity.temporalDatas == null
						|| entity.temporalDatas.size() == 0) {
					//没有获取，从服务端获取
					getAnalyzeTemporal(entity);
				} else {
					//已经获取，选择
					chooseAnalyzeTemporal(entity);
				}
			} else {
				//不需要时相参数 "跳过选择"
				entity.isSel = true;
				refreshFuncView(entity);
			}
		}
	}

	/**
	 * 检查分析类型是否可用，该方法只适用于多年分析
	 */
	private void checkMultiTemporalEnable(CloudAdvFuncViewEntity entity,List<AnalyzeTypeTemporal> totalTemporal) {
		// Appends the supplied dates to whatever temporalDatas already holds. When the success set
		// is non-empty, each date is disabled if its dashless form is in that set and enabled
		// otherwise. The final loop then enables the entity only if at least one date stays
		// enabled. That result replaces the earlier equal-size check. For example, with dates A, B
		// and C and only B in the set, the entity stays enabled. With all three in the set, it
		// turns grey.
		entity.temporalDatas.addAll(totalTemporal);

		//过滤掉已成功或正在分析的时相
		if (entity.temporalDatas != null && entity.temporalDatas.size() > 0) {
			if (entity.successOrAnalyzingTemporals != null && entity.successOrAnalyzingTemporals.size() > 0) {

				//当全部时相都为过滤时，该分析类型不可选
				if (entity.temporalDatas.size() == entity.successOrAnalyzingTemporals.size())
					entity.isEnabled = false;

				for (int i = entity.temporalDatas.size() - 1; i >= 0; i--) {
					String dbTime = entity.temporalDatas.get(i).time;
					String dbTimeFormat = dbTime;
					try {
						try {
							Date date = sourceSdf.parse(dbTime);
							dbTimeFormat = destSdf.format(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A date that fails to parse is compared in its raw form. Any other
						// exception leaves the form null, which marks that date enabled;
						// sourceSdf.parse throws NullPointerException on a null time.
						dbTimeFormat = null;
					}

					if (dbTimeFormat != null && entity.successOrAnalyzingTemporals.contains(dbTimeFormat)) {
						entity.temporalDatas.get(i).isEnabled = false;
					} else {
						entity.temporalDatas.get(i).isEnabled = true;
					}
				}
			}
		}

		//未获取到或都不可选
		if (entity.temporalDatas == null || entity.temporalDatas.size() == 0) {
			entity.isEnabled = false;
		} else {
			boolean isFound = false;
			for (AnalyzeTypeTemporal temporal : entity.temporalDatas) {
				if (temporal.isEnabled) {
					isFound = true;
					break;
				}
			}


			if (isFound) {
				entity.isEnabled = true;
			} else {
				entity.isEnabled = false;
			}
		}
	}

	/**
	 * 选择分析时相
	 *
	 * @param entity 列表实体
	 */
	private void chooseAnalyzeTemporal(final CloudAdvFuncViewEntity entity) {
		//根据分析类型确定单选多选
		int mode = 1;
		// Mode -1 asks the dialog for a single pick and mode 1 for several. Each callback acts
		// only for its own case: onItemSelected for single picks, onItemsConfirmed for multiple
		// ones.
		if (entity.isTemporalSingle) {
			mode = -1;
		}

		TypeSelectDialog dialog = new TypeSelectDialog(mContext, R.style.ActionSheetDialogStyle);
		dialog.setData(mode, new ArrayList(), entity.temporalDatas, 1);
		dialog.setListener(new TypeSelectDialog.TypeSelectListener() {
			@Override
			public void onItemSelected(int sn, final AnalyzeTypeTemporal typeTemporal) {
				//选择单个时相
				if (entity.isTemporalSingle) {
					entity.selTemporals.clear();
					entity.selTemporals.add(typeTemporal);
					// The entry counts as selected only once a date has been picked. Closing the
					// dialog without a choice leaves it unselected.
					entity.isSel = true;
					refreshFuncView(entity);
				}
			}

			@Override
			public void onItemsConfirmed(List<AnalyzeTypeTemporal> list) {
				//选择多个时相
				if (!entity.isTemporalSingle) {
					entity.selTemporals.clear();
					entity.selTemporals.addAll(list);
					entity.isSel = true;
					refreshFuncView(entity);
				}
			}
		});
		dialog.show();
		dialog.setSortVisible(false);

		dialog.setTitleText("请选择" + entity.exchangeName + "拍摄时间");
	}

	/**
	 * 从服务端获取某类型的时相数据
	 */
	private void getAnalyzeTemporal(final CloudAdvFuncViewEntity entity) {
		// Uses the same login and network checks as sending. The progress dialog is created once
		// and reused. The worker fills entity.temporalDatas in place and posts SERVER_GET_TEMPORAL
		// with the entity, so mHandler can open the chooser for it.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
		} else if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
		} else {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			mProgressDialog.setTitle("请稍后...");
			mProgressDialog.show();

			ThreadUtil.runOnSubThreadS(new Runnable() {
				@Override
				public void run() {
					m_bResult = mApp
							.getSurveyLogic()
							.getCloudAnalyzeTemporal(
									entity.exchangeName,
									entity.temporalDatas,
									mStrErr);

					Message msg = new Message();
					msg.what = SERVER_GET_TEMPORAL;
					msg.obj = entity;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 设置信息
	 *
	 * @param basicCloudService 某一条云查询服务
	 * @param mod               模块
	 */
	public void setData(CloudService basicCloudService, CloudMod mod,List<AnalyzeTypeTemporal> temporalList,List<AnalyzeTypeTemporal> yearLandList) {
		// Must run after initUI, because it writes to tv_cloud_num and the entities. The database
		// calls below read mBasicCloudService.id and its sub-service list.
		this.mBasicCloudService = basicCloudService;
		this.mCloudMod = mod;

		if (mBasicCloudService != null) {
			tv_cloud_num.setText(mBasicCloudService.bh);
		}

		// Only the success sets are cleared, so a repeated call rebuilds them. temporalDatas is
		// not cleared here.
		multiyearRemoteViewEntity.successOrAnalyzingTemporals.clear();
		multiyearLandViewEntity.successOrAnalyzingTemporals.clear();

		// Loads the parent's sub-queries into vipCloudServiceList. A failure is only logged, and
		// the loop then uses whatever the list holds.
		if(!CloudDbManager.getInstance(mContext).getVipCloudQuerysFromDb(mBasicCloudService.id,mBasicCloudService.vipCloudServiceList,mStrErr))
		{
			Log.e("haha", "refreshHighQuery: "+mStrErr );
		}


		if(mBasicCloudService.vipCloudServiceList!=null&&mBasicCloudService.vipCloudServiceList.size()>0) {

			for (BaseCloudService subService : mBasicCloudService.vipCloudServiceList) {
				// Sub-queries with state 0 are judged by their stored analysis entities. Any other
				// state is judged by summaries from getCloudSummaryFromCloud, and a failed or
				// empty lookup skips that sub-query.
				if(!CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(subService.id,subService.state,subService.analyzeType_choose,subService.analyseEntityList, mApp.getCloudNodeList(),mStrErr))
				{
					Log.e("haha", "setData: "+mStrErr );
				}
				//当前子任务是否成功
				if(subService.state==0)
				{

					for(CloudAnalyseEntity analyseEntity:subService.analyseEntityList)
					{
						Log.i("haha", "setData: "+analyseEntity.showAnalyseName);
						if(analyseEntity.showAnalyseName.equals("审批备案"))
						{
							// A matching result disables an entity only when its isSingle flag is
							// set, because isEnabled becomes !isSingle, that is false. Entities
							// without the flag stay selectable.
							if (spbaViewEntity.isEnabled) {
								if (spbaViewEntity.isSingle) {
									spbaViewEntity.isEnabled = !spbaViewEntity.isSingle;
								}
							}
						}
						else if(analyseEntity.showAnalyseName.equals("自然保护地"))
						{
							if (zrbhqViewEntity.isEnabled) {
								if (zrbhqViewEntity.isSingle) {
									zrbhqViewEntity.isEnabled = !zrbhqViewEntity.isSingle;
								}
							}
						}
						else if(analyseEntity.showAnalyseName.equals("最新影像"))
						{
							if (remoteViewEntity.isEnabled) {
								if (remoteViewEntity.isSingle) {


									remoteViewEntity.isEnabled = !remoteViewEntity.isSingle;
								}
							}
						}
						else if(analyseEntity.showAnalyseName.equals("违法用地分析"))
						{
							if (wfydfxViewEntity.isEnabled) {
								if (wfydfxViewEntity.isSingle) {
									wfydfxViewEntity.isEnabled = !wfydfxViewEntity.isSingle;
								}
							}
						}
						else if(analyseEntity.showAnalyseName.equals("综合分析"))
						{
							if (jbntbhViewEntity.isEnabled) {
								if (jbntbhViewEntity.isSingle) {
									jbntbhViewEntity.isEnabled = !jbntbhViewEntity.isSingle;
								}
							}
						}
						else if(analyseEntity.showAnalyseName.equals("多年影像")){
							// Names of the form "type_date" give the date part to the multi-year
							// set. A name with zero or several underscores does not split into two
							// parts and is skipped.
							String[] remoteType = analyseEntity.analyseName.split("_");
							if (remoteType!=null&&remoteType.length==2) {
								multiyearRemoteViewEntity.successOrAnalyzingTemporals.add(remoteType[1]);
							}
						}else if(analyseEntity.showAnalyseName.startsWith("多年现状")){
							String[] classLandType = analyseEntity.analyseName.split("_");
							if (classLandType!=null&&classLandType.length==2) {
								multiyearLandViewEntity.successOrAnalyzingTemporals.add(classLandType[1]);
							}
						}
					}

				}else
				{

					List<SummaryEntity>r_sumList=new ArrayList<>();
					if(!CloudDbManager.getInstance(mContext).getCloudSummaryFromCloud(subService.id,r_sumList,mStrErr))
					{
						Log.e("haha", "setData: "+mStrErr );
						continue;
					}

					if(r_sumList==null||r_sumList.size()<=0)
						continue;

					for(SummaryEntity ele:r_sumList)
					{
						// Only summaries with isSuccess equal to 1 or 2 take part. Every other
						// value leaves the enable states untouched.
						if (ele.isSuccess==1||ele.isSuccess==2) {
							if (ele.analyzeType.startsWith("审批备案分析")) {
								if (spbaViewEntity.isEnabled) {
									if (spbaViewEntity.isSingle) {
										spbaViewEntity.isEnabled = !spbaViewEntity.isSingle;
									}
								}
							} else if (ele.analyzeType.startsWith("自然保护区分析")) {
								if (zrbhqViewEntity.isEnabled) {
									if (zrbhqViewEntity.isSingle) {
										zrbhqViewEntity.isEnabled = !zrbhqViewEntity.isSingle;
									}
								}
							} else if (ele.analyzeType.equals("遥感影像分析")) {
								if (remoteViewEntity.isEnabled) {
									if (remoteViewEntity.isSingle) {


										remoteViewEntity.isEnabled = !remoteViewEntity.isSingle;
									}
								}
							} else if (ele.analyzeType.equals("地类分析")) {
								//单独的地类分析不改变可选状态
							}
							 else if (ele.analyzeType.equals("违法用地分析")) {
								if (wfydfxViewEntity.isEnabled) {
									if (wfydfxViewEntity.isSingle) {
										wfydfxViewEntity.isEnabled = !wfydfxViewEntity.isSingle;
									}
								}
							}
							else if (ele.analyzeType.equals("基本农田保护")) {
								if (jbntbhViewEntity.isEnabled) {
									if (jbntbhViewEntity.isSingle) {
										jbntbhViewEntity.isEnabled = !jbntbhViewEntity.isSingle;
									}
								}
							}
	                        else if (ele.analyzeType.startsWith("遥感影像分析") && ele.analyzeType.contains("_")) {
	                            // A dated remote-image result is looked up in the mode 2 and mode
	                            // 3 parts of the sub-query's chosen types. It can disable the
	                            // single remote entry, add its date to the multi-year remote set,
	                            // or do both.
	                            if (CloudUtil.getModeAnalyzeTypeFromDisplay(mContext, subService.analyzeType_choose, 2).contains(ele.analyzeType)) {
	                                if (remoteViewEntity.isEnabled) {
	                                    if (remoteViewEntity.isSingle) {
	                                        remoteViewEntity.isEnabled = !remoteViewEntity.isSingle;
	                                    }
	                                }
	                            }
	                            if (CloudUtil.getModeAnalyzeTypeFromDisplay(mContext, subService.analyzeType_choose, 3).contains(ele.analyzeType)) {
	                                String[] remoteType = ele.analyzeType.split("_");
	                                if (remoteType!=null&&remoteType.length==2) {
	                                    multiyearRemoteViewEntity.successOrAnalyzingTemporals.add(remoteType[1]);
	                                }
	                            }
	                        } else if (ele.analyzeType.startsWith("地类分析") && ele.analyzeType.contains("_")) {
	                            // Dated land-class results count only if they appear in the mode 3
	                            // part. Their date then goes to the multi-year land set.
	                            if (CloudUtil.getModeAnalyzeTypeFromDisplay(mContext, subService.analyzeType_choose, 3).contains(ele.analyzeType)) {
	                                String[] classLandType = ele.analyzeType.split("_");
	                                if (classLandType!=null&&classLandType.length==2) {
	                                    multiyearLandViewEntity.successOrAnalyzingTemporals.add(classLandType[1]);
	                                }
	                            }
	                        }
						}
					}

				}
			}
		}


		// The success sets must be complete before these calls, because each date is enabled or
		// disabled against them. The refresh loop then redraws every row.
		checkMultiTemporalEnable(multiyearRemoteViewEntity,temporalList);
		checkMultiTemporalEnable(multiyearLandViewEntity,yearLandList);

		for (CloudAdvFuncViewEntity entity : funcViewEntityList) {
			refreshFuncView(entity);
		}
	}

	/**
	 * 刷新视图显示状态
	 */

	private void refreshFuncView(CloudAdvFuncViewEntity entity) {
		// A disabled row always shows the grey circle, even if isSel is still true. An enabled row
		// shows the selected or empty check icon.
		if (entity == null || entity.view == null || entity.iv_check == null)
			return;

		entity.view.setEnabled(entity.isEnabled);
		if (entity.view.isEnabled()) {
			if (entity.isSel) {
				//选择
				entity.iv_check.setImageResource(R.drawable.icon_vip_check_selected);
			} else {
				//未选择
				entity.iv_check.setImageResource(R.drawable.icon_vip_check_empty);
			}
		} else {
			entity.iv_check.setImageResource(R.drawable.circle_gray);
		}
	}

	/**
	 * 显示综合查询说明
	 *
	 * @param view 说明的点击控件
	 */
	private void showPopCaption(View view) {
		// Shows a 300×200 dp image popup in the centre of the screen over the dim layer, which is
		// hidden again on dismiss. The background drawable and outside-touchable setting let a
		// touch outside the popup close it. The interceptor returns false, so touches go on to
		// normal handling.
		bg_tran_black.setVisibility(View.VISIBLE);

		ImageView ivCaption = new ImageView(mContext);
		ivCaption.setImageResource(R.drawable.aggregate_note);
		PopupWindow mPopupWindow = new PopupWindow(ivCaption,
				DensityUtil.dip2px(mContext, 300),
				DensityUtil.dip2px(mContext, 200),
				true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				bg_tran_black.setVisibility(View.GONE);
			}
		});
		mPopupWindow.setAnimationStyle(R.style.AnimationAlpha);
		mPopupWindow.showAtLocation(view, Gravity.CENTER,
				DensityUtil.dip2px(mContext, 0),
				DensityUtil.dip2px(mContext, 0));
	}

	private void newAddCloudInfo(String analyzeType_choose, String analyzeType_exchange) {
		final CloudService newService = new CloudService();
		// picWidth and picHeight are set only on pads. Otherwise they keep their CloudService
		// defaults.
		if (PhoneUtil.isPad(mContext)) {
			newService.picWidth = 530;
			newService.picHeight = 426;
		}

		//坐标转换
		newService.isCoorTrans = 1;

		//父Id
		newService.parentId = mBasicCloudService.id;

		//与父查询同属一个请求，标签为高级查询
		newService.requestId = mBasicCloudService.requestId;
		// A parent tag containing "重庆" gives "重庆高级", anything else gives "高级查询". The parent's tag
		// must not be null.
		newService.tag = mBasicCloudService.tag.contains("重庆") ? "重庆高级" : "高级查询";

		//类型
		newService.type = mBasicCloudService.type;

		newService.mj = mBasicCloudService.mj;

		//缓冲区半径
		newService.radius = mBasicCloudService.radius;

		//shape wkb
		newService.shape = mBasicCloudService.shape;

		//wkt
		Geometry rstGeom = null;
		WKBReader wkbReader = new WKBReader();
		try {
			// If the WKB cannot be read, wkt stays unset and rstGeom stays null. The centroid
			// fallback below is then skipped as well.
			rstGeom = wkbReader.read(newService.shape);
			WKTWriter wktWriter = new WKTWriter();
			String wkt = wktWriter.write(rstGeom);
			newService.wkt = wkt;
		} catch (com.vividsolutions.jts.io.ParseException e) {
			e.printStackTrace();
		}

		//中心点
		if (mBasicCloudService.centerLon > 0 && mBasicCloudService.centerLat > 0) {
			newService.centerLat = mBasicCloudService.centerLat;
			newService.centerLon = mBasicCloudService.centerLon;
		} else {
			if (rstGeom != null) {
				Point point = rstGeom.getCentroid();
				newService.centerLat = point.getY();
				newService.centerLon = point.getX();
			}
		}

		//ID
		newService.id = UUID.randomUUID().toString();
		newService.analyzeType_choose = analyzeType_choose;
		newService.analyzeType_exchange = analyzeType_exchange;
		//行政区划
		newService.regionCode = mBasicCloudService.regionCode;
		newService.regionName = mBasicCloudService.regionName;

		//请求时间
		newService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

		//mod
		newService.mod = mCloudMod.getValue();

		//附加数据
		String jsonString = CloudUtil.changeNotArrayDateToJson(newService);

		if (TextUtils.isEmpty(mBasicCloudService.missionId)) {
		}

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		//仅在主线程中显示进度框
		if (Looper.getMainLooper() == Looper.myLooper()) {
			mProgressDialog.setTitle("请稍后...");
			mProgressDialog.show();
		}

		final String finalJsonString = jsonString;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The two new StringBuffer arguments receive outputs that nothing here reads. The
				// worker posts code 5 with the service so mHandler can store it after a success.
				m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
						newService.id, newService.bh,
						finalJsonString, newService.centerLon, newService.centerLat, newService.parentId, mCloudMod, true,
						new StringBuffer(), new StringBuffer(), mStrErr);

				Message msg = new Message();
				msg.what = 5;
				msg.obj = newService;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * A Handler made without a Looper binds to the looper of the thread that constructs this
	 * object. Messages from the workers are handled on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 5:
					// On success, shows the estimate, stores the child with state 0, broadcasts
					// "vip.cloud.add" and closes the panel. On failure, shows the error text for
					// 4000 ms.
					mProgressDialog.dismiss();
					if (m_bResult) {
						//显示提示对话框
						final SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(needQueryTime + 5));
						successDialog.setCancelable(false);
						successDialog.setCanceledOnTouchOutside(false);
						successDialog.show();

						// 1500 × 2 + 500 gives a 3500 ms timer. The dialog is dismissed on the
						// main thread when it fires.
						Observable.timer(1500 * 2 + 500, TimeUnit.MILLISECONDS)
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Consumer<Long>() {
									@Override
									public void accept(Long aLong) throws Exception {
										successDialog.dismiss();
									}
								});

						final CloudService successCloudService = (CloudService) msg.obj;

						successCloudService.state = 0;

						// A failed database write is reported but does not stop the broadcast or
						// the panel from closing.
						if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(successCloudService, mStrErr)) {
							ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + mStrErr);
						}

						//通知左侧列表刷新
						Intent intent = new Intent("vip.cloud.add");
						mContext.sendBroadcast(intent);

						backBtnClick();
					} else {
						mProgressDialog.dismiss();
						ToastUtil.showMsg(mContext, "发送请求失败：" + mStrErr, 4000);
					}
					break;

				case SERVER_GET_TEMPORAL:
					// A successful fetch opens the chooser straight away, but the entry is marked
					// selected only after the user picks a date. On failure, the entity's exchange
					// name appears in the error toast.
					mProgressDialog.dismiss();
					final CloudAdvFuncViewEntity entity = (CloudAdvFuncViewEntity) msg.obj;
					if (m_bResult) {
						//显示时间选择弹出窗
						chooseAnalyzeTemporal(entity);
					} else {
						ToastUtil.showMsg(mContext, "获取" + entity.exchangeName + "时相失败：" + mStrErr);
					}
					break;
			}
		}
	};

}
