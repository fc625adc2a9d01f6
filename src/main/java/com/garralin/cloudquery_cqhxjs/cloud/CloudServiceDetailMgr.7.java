package com.garralin.cloudquery_cqhxjs.cloud;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudTag;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.ImageUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.github.chrisbanes.photoview.PhotoView;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CloudServiceDetailMgr extends BaseLayout{

	private CloudMod mCloudMod;
	private CloudServiceRoot mCloudServiceRoot;
	private String mGalleryName;

    private PhotoView photoview_layer;
    private PhotoView photoview_image;
    private View map_cloud_detail_pic_content;

	private TextView tv_cloud_num;
	private TextView tv_cloud_type;
	private TextView tv_source;

	private ImageView iv_table_top_right;
    private View ll_base_querystate;
    private TextView tv_base_query_two;
    private ImageView iv_base_query;
    private LinearLayout ll_vip_querystate;
	private TextView tv_high_query_two;
    private ImageView iv_high_query;
    
	private ImageView iv_special_query;
	private TextView tv_special_query_two;
	private View ll_special_querystate;
	private ImageView iv_temporal_query;
	private TextView tv_temporal_query_two;
	private View ll_temporal_querystate;

	private LinearLayout ll_base_query_btn;
	private LinearLayout ll_temporal_query_btn;
	private LinearLayout ll_special_query_btn;
	private LinearLayout ll_adv_query_btn;
	private LinearLayout ll_vip_twobtn;
	private CloudService mBasicCloudService;
	private int selPicIndex;
	private boolean hasLayerPic;
	private boolean hasImagePic;
	private List<byte[]> picBytes;
    private List<CloudAnalyseEntity> analyzeTypeList;
    private int selAnalyzeTypeIndex;
	private StringBuffer strErr;
	private boolean mIsShowSj;


	private void reQuery(CloudServiceRoot serviceRoot,String tag){
		if(serviceRoot == null || TextUtils.isEmpty(tag) || CollectionUtil.isEmpty(serviceRoot.getCloudServices()))
		{
			ToastUtil.showMsg(mContext, "无法重新请求！");
			return;
		}

		CloudService reQueryService = null;
		for (CloudService cloudService : serviceRoot.getCloudServices()) {
			// The first service whose tag contains the requested tag is taken. This is a substring
			// match, so a shorter requested tag can match a longer stored one.
			if(cloudService.tag.contains(tag)){
				reQueryService = cloudService;
				break;
			}
		}

		//如果没找到相同类型的，就从数据库中查找

		if(reQueryService ==null){
			CloudService cloudService = new CloudService();
			cloudService.id = serviceRoot.getCloudServices().get(0).id;
			// On a false return, strErr holds the text shown in the toast and nothing is
			// re-queried.
			if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr)) {
				CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag,
						mApp.getCloudNodeList());
				CloudService newCloudService = CloudUtil.getCloudServiceFromTag(cloudTag);

				newCloudService.id = UUID.randomUUID().toString();
				newCloudService.requestId = cloudService.requestId;
				newCloudService.bh = cloudService.bh;
				//处理一下图片分辨率
				if (PhoneUtil.isPad(mContext)) {
					newCloudService.picWidth = 530;
					newCloudService.picHeight = 426;
				}

				newCloudService.type = cloudService.type;
				newCloudService.isCoorTrans = cloudService.isCoorTrans;
				newCloudService.shape = cloudService.shape;
				// The wkt is derived from the copied shape, so shape must be assigned before this
				// line.
				newCloudService.wkt = GeometryUtil.getWktFromWkb(newCloudService.shape);
				newCloudService.mj = cloudService.mj;
				newCloudService.radius = cloudService.radius;
				newCloudService.centerLat = cloudService.centerLat;
				newCloudService.centerLon = cloudService.centerLon;
				newCloudService.requestTime = Constant.SDF_REQUESTTIME_DB
						.format(new Date());
				newCloudService.mod = cloudService.mod;
				newCloudService.fromId = cloudService.fromId;
				newCloudService.shareId = cloudService.shareId;
				newCloudService.isFavorite = cloudService.isFavorite;
				newCloudService.typeMark = 0;

				reQueryService = newCloudService;
			}else{
				ToastUtil.showMsg(mContext, "无法重新请求："+strErr);
				return;
			}
		}else{
			// An existing service is reused. Its tag is replaced with the full tag from the node
			// list, and its analyse type is recomputed from that tag.
			CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getCloudNodeList());
			reQueryService.tag = cloudTag.getTag();
			reQueryService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
		}

		reQuery(reQueryService);

	}

	/**
	 * mIsShowSj chooses the provincial or the national button layout.
	 */
	private void refreshBottomCloudBtn() {
		if(mIsShowSj)
		{
			refreshSjBottomCloudBtn();
		}else
		{
			refreshNationBottomCloudBtn();
		}
	}

	private void refreshCloudServiceRoot()
	{
		// The root is reloaded in place before the buttons and icon are refreshed, because both
		// read mCloudServiceRoot.
		CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(mCloudServiceRoot, strErr);
		refreshBottomCloudBtn();
		resetCloudAnalyseIcon();
	}

	private void refreshCloudSource(){
		// The source line is hidden when the list is empty, the index is past its end, or the item
		// has no datasource.
		if(CollectionUtil.isEmpty(analyzeTypeList) || selAnalyzeTypeIndex >=analyzeTypeList.size()){
			tv_source.setVisibility(View.GONE);
		}else{
			CloudQueryItem queryItem = analyzeTypeList.get(selAnalyzeTypeIndex).cloudQueryItem;
			String sourceStr = queryItem!=null?queryItem.getDatasource():"";
			if(TextUtils.isEmpty(sourceStr)){
				tv_source.setVisibility(View.GONE);
			}else{
				tv_source.setVisibility(View.VISIBLE);
				tv_source.setText("数据来源："+sourceStr);
			}
		}
	}

	private void refreshHighQuery() {
	}
	
	/**
	 * State 0 shows querying, 1 shows results, and any other value brings back the single
	 * advanced-query button.
	 */
	private void refreshHighQueryView(int state){
		switch(state){
			case 0:
				ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
				iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
				tv_high_query_two.setText("高级查询中");
				ll_adv_query_btn.setVisibility(View.GONE);
				ll_vip_twobtn.setVisibility(View.VISIBLE);
				break;
			case 1:
				ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
				iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
				tv_high_query_two.setText("高级查询结果");
				ll_adv_query_btn.setVisibility(View.GONE);
				ll_vip_twobtn.setVisibility(View.VISIBLE);
				break;
			default:
				ll_adv_query_btn.setVisibility(View.VISIBLE);
				ll_vip_twobtn.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Any other value leaves the current sort icon unchanged.
	 */
	private void refreshMjSortTypeView(SortType type){
		switch(type){
			case Desc:
				iv_table_top_right.setImageResource(R.mipmap.drop);
				break;
			case Asc:
				iv_table_top_right.setImageResource(R.mipmap.rise);
				break;
			case None:
				iv_table_top_right.setImageResource(R.mipmap.sort);
				break;
			default:
				break;
		}
	}



	private void refreshNameTv(String retrNum) {
		if (mCloudMod == CloudMod.Normal) {
			if (TextUtils.isEmpty(retrNum)) {
				tv_cloud_num.setVisibility(View.GONE);
			}else{
				tv_cloud_num.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(retrNum)) {
				tv_cloud_num.setVisibility(View.GONE);
			}else{
				 // "NO." is prefixed only for numeric values below the last bh plus 2. If the last
				 // bh is 41, values up to 42 get the prefix, while 43 or a non-numeric value is
				 // shown bare with the type hidden.
				 if (StringUtil.isNumeric(retrNum)
							&& Integer.valueOf(retrNum) < (CloudDbManager.getInstance(
									mContext.getApplicationContext()).getLastCloudBh(strErr) + 2)) {
					tv_cloud_num.setText("NO." + retrNum);
					tv_cloud_type.setVisibility(View.VISIBLE);
					
					// The provincial tags are tested before the generic ones. A tag containing
					// both, such as "重庆高级查询", gets the provincial label.
					if(mBasicCloudService.tag.contains("重庆基础"))
						tv_cloud_type.setText("省级基础");
					else if(mBasicCloudService.tag.contains("重庆高级"))
						tv_cloud_type.setText("省级高级");
					else if(mBasicCloudService.tag.contains("高级查询"))
						tv_cloud_type.setText("高级查询");
					else if(mBasicCloudService.tag.contains("基础查询"))
						tv_cloud_type.setText("基础查询");
					else if(mBasicCloudService.tag.contains("专题"))
						tv_cloud_type.setText("专题查询");
					else
						tv_cloud_type.setText("");
					
				} else {
					tv_cloud_type.setVisibility(View.GONE);
					tv_cloud_num.setText(retrNum);
				}
			}
		} else if (mCloudMod == CloudMod.Gallery) {
			tv_cloud_type.setVisibility(View.GONE);
			tv_cloud_num.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(retrNum))
				tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
			else
				tv_cloud_num.setText(retrNum);
		}
	}


	/**
	 * Every state view and button is hidden first. The node tags then switch on buttons, and the
	 * stored services then override them by state. Reordering these steps changes which view wins.
	 */
	private void refreshNationBottomCloudBtn() {
		ll_base_querystate.setVisibility(View.GONE);
		ll_base_query_btn.setVisibility(View.GONE);
		ll_special_querystate.setVisibility(View.GONE);
		ll_special_query_btn.setVisibility(View.GONE);
		ll_vip_querystate.setVisibility(View.GONE);
		ll_adv_query_btn.setVisibility(View.GONE);
		ll_temporal_querystate.setVisibility(View.GONE);
		ll_temporal_query_btn.setVisibility(View.GONE);

		List<CloudTag> cloudTagList = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
		if(!CollectionUtil.isEmpty(cloudTagList))
		{
			for(CloudTag cloudTag:cloudTagList)
			{
				// A button is offered only for tags that do not contain the current service's tag.
				// For advanced queries the match is also excluded in the other direction.
				if(cloudTag.getTag().contains("基础查询")&&!cloudTag.getTag().contains(mBasicCloudService.tag))
					ll_base_query_btn.setVisibility(View.VISIBLE);
				else if(cloudTag.getTag().contains("专题")&&!cloudTag.getTag().contains(mBasicCloudService.tag))
					ll_special_query_btn.setVisibility(View.VISIBLE);
				else if(cloudTag.getTag().contains("高级查询")&&!cloudTag.getTag().contains(mBasicCloudService.tag)&&!mBasicCloudService.tag.contains(cloudTag.getTag()))
					ll_adv_query_btn.setVisibility(View.VISIBLE);
				else if(cloudTag.getTag().contains("时序查询")&&!cloudTag.getTag().contains(mBasicCloudService.tag))
					ll_temporal_query_btn.setVisibility(View.VISIBLE);
				
			}

			// Services with exactly the current service's tag are skipped. If several services
			// share a type, the last one in the list decides that type's view.
			for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
				if(cloudService.tag.contains("基础查询"))
				{
					if(cloudService.tag.equals(mBasicCloudService.tag))
						continue;
					
					// State 0 shows the in-progress look and 1 the result look. Any other value
					// hides the state view and offers the request button again.
					switch(cloudService.state){
						case 0:
							ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
							iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
							tv_base_query_two.setText("基础查询中");
							ll_base_querystate.setVisibility(View.VISIBLE);
							ll_base_query_btn.setVisibility(View.GONE);
							break;
						case 1:
							ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
							iv_base_query.setImageResource(R.drawable.icon_base_query_done);
							tv_base_query_two.setText("基础查询结果");
							ll_base_querystate.setVisibility(View.VISIBLE);
							ll_base_query_btn.setVisibility(View.GONE);
							break;
						default:
							ll_base_querystate.setVisibility(View.GONE);
							ll_base_query_btn.setVisibility(View.VISIBLE);
							break;
						}
				}
				else if(cloudService.tag.contains("专题"))
				{
					if(cloudService.tag.equals(mBasicCloudService.tag))
						continue;
					
					switch(cloudService.state){
						case 0:
							ll_special_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
							iv_special_query.setImageResource(R.drawable.icon_vip_query_ing);
							tv_special_query_two.setText("专题查询中");
							ll_special_querystate.setVisibility(View.VISIBLE);
							ll_special_query_btn.setVisibility(View.GONE);
							break;
						case 1:
							ll_special_querystate.setBackgroundResource(R.drawable.query_special_fillet_finish);
							iv_special_query.setImageResource(R.drawable.icon_special_query_done);
							tv_special_query_two.setText("专题查询结果");
							ll_special_querystate.setVisibility(View.VISIBLE);
							ll_special_query_btn.setVisibility(View.GONE);
							break;
						default:
							ll_special_querystate.setVisibility(View.GONE);
							ll_special_query_btn.setVisibility(View.VISIBLE);
							break;
						}
				}
				else if(cloudService.tag.contains("高级查询"))
				{
					if(cloudService.tag.equals(mBasicCloudService.tag))
						continue;
					
					switch(cloudService.state){
						case 0:
							ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
							iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
							tv_high_query_two.setText("高级查询中");
							ll_vip_querystate.setVisibility(View.VISIBLE);
							ll_adv_query_btn.setVisibility(View.GONE);
							break;
						case 1:
							ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
							iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
							tv_high_query_two.setText("高级查询结果");
							ll_vip_querystate.setVisibility(View.VISIBLE);
							ll_adv_query_btn.setVisibility(View.GONE);
							break;
						default:
							ll_vip_querystate.setVisibility(View.GONE);
							ll_adv_query_btn.setVisibility(View.VISIBLE);
							break;
						}
				}
				else if(cloudService.tag.contains("时序查询"))
				{
					if(cloudService.tag.equals(mBasicCloudService.tag))
						continue;
					
					switch(cloudService.state){
						case 0:
							ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
							iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
							tv_temporal_query_two.setText("时序查询中");
							ll_temporal_querystate.setVisibility(View.VISIBLE);
							ll_temporal_query_btn.setVisibility(View.GONE);
							break;
						case 1:
							ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
							iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
							tv_temporal_query_two.setText("时序查询结果");
							ll_temporal_querystate.setVisibility(View.VISIBLE);
							ll_temporal_query_btn.setVisibility(View.GONE);
							break;
						default:
							ll_temporal_querystate.setVisibility(View.GONE);
							ll_temporal_query_btn.setVisibility(View.VISIBLE);
							break;
						}
				}
			}
		}
	}

	/**
	 * picBytes holds the layer picture at index 0 and the image picture at index 1. An empty or
	 * null list leaves every view untouched.
	 */
	private void refreshPic(int state){
    	if(picBytes==null || picBytes.size()<1)
    		return;
    	
    	if(picBytes.get(0)!=null && picBytes.get(0).length>0){
    		map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
    		// hasLayerPic and hasImagePic are only ever set to true here. A later call without
    		// pictures keeps the earlier flags.
    		hasLayerPic = true;
    		Bitmap bitmap = ImageUtil.decodeByteArray(picBytes.get(0));
    		photoview_layer.setImageBitmap(bitmap);
    	}

    	// The image picture is read only when the list has exactly two entries.
    	if(picBytes.size()==2 && picBytes.get(1)!=null && picBytes.get(1).length>0){
    		hasImagePic = true;
    		Bitmap bitmap = ImageUtil.decodeByteArray(picBytes.get(1));
    		photoview_image.setImageBitmap(bitmap);
    	}
    	
    	// State 0 selects the layer picture and -2 the image picture. Any other state, or a
    	// missing picture, hides both and sets selPicIndex to -1.
    	if(state==0 && hasLayerPic){
    		photoview_layer.setVisibility(View.VISIBLE);
    		photoview_image.setVisibility(View.INVISIBLE);
    		selPicIndex = 0;
    	}else if(state==-2 && hasImagePic){
    		photoview_layer.setVisibility(View.INVISIBLE);
    		photoview_image.setVisibility(View.VISIBLE);
    		selPicIndex = 1;
    	}else{
    		photoview_layer.setVisibility(View.INVISIBLE);
    		photoview_image.setVisibility(View.INVISIBLE);
			selPicIndex = -1;
    	}
    }


}
