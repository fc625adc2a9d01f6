package com.garralin.cloudquery_cqhxjs.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseUiMgr;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.RecordManager;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DailyTaskPrjTbDetailMgr extends BaseUiMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

	private GpsUtils mGpsUtils;
	private GpsUtils.OnSatelliteListener mOnSatelliteListener;
	private CloudIdUpdateReceiver cloudResultReciver;
	private TaskDeleteReceiver mGalleryDelReceiver;
	
	private boolean mIsOnlinePreview;
	
	private BaseJbxxFragment jbxxFragment;
	private BaseWithAudioFragment situationFragment;
	
	private ViewGroup snapDetailLayout;
	private ImageView snapDetailIvNav;
	private LinearLayout bottomAction,savePhotoReal,delPhotoReal;
	private ScrollLayout scrollLayout;
	
	private ImageView snapDetailIvCloud;
	private ImageView task_detail_video_iv;
	private LinearLayout task_detail_video_ll;
	private TextView task_detail_video_tv;
	private View view_fg_fz;
	private List<Media> medias = new ArrayList<Media>();
	private Gallery gallery;
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Keyed by media id; setArrowMSEL matches these keys against Media.getId().
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private Marker playingVideoMaker;
    private StringBuffer error = new StringBuffer();
    /**
     * Set by TaskDeleteReceiver and reset in removeLayout.
     */
    private boolean mIsDeleted=false;
    private boolean mCanCancel;
    private StringBuffer strErr = new StringBuffer();
	private LinearLayout bottomActionLayout;
	private Button bottomSaveShareBtn,bottomCancelShareBtn;
	private View dikuaiImg;
	private boolean isShowSituatFG;
	private boolean isShowJbxxFG;
	private boolean showBottomAction=false;
	private TaskPrj taskPrj;
    private TaskLzgdTb showLzgdTb;
    private TaskJflzFw showJflzFw;
	
	// Marks the shown gallery as deleted when a "task.change" removal broadcast lists its id
	class TaskDeleteReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing isAdd extra counts as an addition, so only an explicit false can mark the
			// gallery deleted.
			boolean isAdd = intent.getBooleanExtra("isAdd", true);
			if(!isAdd){
				List<String> taskIds =intent.getStringArrayListExtra("taskIds");
				if(taskIds!=null&&gallery!=null&&gallery.getId()!=null&&taskIds.contains(gallery.getId())){
					mIsDeleted=true;
				}
			}
		}
		
	}
	
	/**
	 * The nav icon is selected when the gallery has no usable position. A position comes from the
	 * gallery geometry or from any photo (type 1) whose lat and lon are both non-zero.
	 */
	public void refreshNavIcon() {
        boolean hasPosition = MapUtil.getGeoPointList(gallery)!=null;
        if(!hasPosition){
            if(mIsOnlinePreview){
                for(Media media : medias){
                    if(media.getType()==1){
                        if(media.getLat()!=0&&media.getLon()!=0){
                            hasPosition=true;
                            break;
                        }
                    }
                }
            }else{
                List<Media> photoMedias = new ArrayList<Media>();
                // Outside online preview, photos are read fresh from the database instead of using
                // medias. If the read fails, hasPosition stays false.
                if(GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), photoMedias, error)){
                    for(Media media : photoMedias){
                        if(media.getType()==1){
                            if(media.getLat()!=0&&media.getLon()!=0){
                                hasPosition=true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if(hasPosition){
            snapDetailIvNav.setSelected(false);
        }else{
            snapDetailIvNav.setSelected(true);
        }
    }
	
	/**
	 * Rebuilds the map overlay from scratch. The vector source and marker map are cleared first so
	 * repeated calls do not stack duplicate shapes or markers.
	 */
	public void refreshLayerDatas(boolean canLocate) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        
        if(taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj) taskPrj).getSffz()==1){
        	showGalleryNotMainShapeLayer();
        }
        
        if(taskPrj instanceof TaskJflzPrj && ((TaskJflzPrj) taskPrj).getSffz()==1){
        	showJflzFwNotMainShapeLayer();
        }
        
        if("7".equals(taskPrj.getBizId())){
	        showJflzPrjShapeLayer();
        }else if("-7".equals(taskPrj.getBizId())  && "TB".equals(((TaskLzgdPrj) taskPrj).getType())){
        	showLzgdTBShapeLayer();
        }else{
        	showGalleryShapeLayer();
        }
        
        if("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility()==View.VISIBLE && showJflzFw!=null){
        	showJflzFzMediaLayer(showJflzFw);
        	if(canLocate){
                locate(false);
            }
        }else{
        	// In online preview, medias is left as already loaded, and no media layer is drawn or
        	// located here.
        	if(!mIsOnlinePreview){
                medias.clear();
                if(GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error)){
                    for(Media media:medias){
                        // Only photo (type 1) and video (type 2) media get markers; every other
                        // type is skipped.
                        if(media.getType()!=1&&media.getType()!=2){
                            continue;
                        }
                        showMediaLayer(media);
                    }
                    // Locating happens only when the database read succeeded, so a failed read
                    // leaves the camera where it is.
                    if(canLocate){
                        locate(false);
                    }
                }
            }
        }
        
    }
	
	@Override
	public void removeLayout(){
		super.removeLayout();
		mIsDeleted=false;
		if(snapDetailLayout!=null){
			mUiContainer.removeView(snapDetailLayout);
			snapDetailLayout=null;
			m_vdsPolygon.clear();
	        arrowMarkers.clear();
	        playingVideoMaker=null;
	        medias.clear();
		}
		if(mGpsUtils!=null&&null!=mOnSatelliteListener){
			mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
		}
		if(mGpsUtils!=null){
			mGpsUtils.removeSatelliteListener();
		}
		// Receivers are unregistered and nulled, so the null checks in showLayout register them
		// again exactly once.
		if(cloudResultReciver!=null){
			mContext.unregisterReceiver(cloudResultReciver);
			cloudResultReciver=null;
		}
		if(mGalleryDelReceiver!=null){
			mContext.unregisterReceiver(mGalleryDelReceiver);
			mGalleryDelReceiver=null;
		}
		// Any failure while stopping the recorder is swallowed so teardown always completes.
		try {
		    RecordManager.stop();
        }
        catch (Exception e) {}
	}
	
	public void resetCloudIcon(){
		if(mIsOnlinePreview){
			snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
		}else{
			if(TextUtils.isEmpty(gallery.getRequestId())){
				//不存在
				snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
			}else{
				CloudServiceRoot cloudRoot = new CloudServiceRoot();
				cloudRoot.setRequestId(gallery.getRequestId());
				// If the cloud record cannot be read, the icon keeps whatever image it had before.
				if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudRoot, strErr)){
					List<String> done = new ArrayList<String>();
					List<String> downloaded = new ArrayList<String>();
					// Example: states [1,0] give the result icon, [3,3] the plain icon, and [3,0]
					// the in-progress icon. An empty service list also gives the plain icon,
					// because 0 equals 0.
					for(CloudService cloudService:cloudRoot.getCloudServices()){
						if(cloudService.state == 1){
							done.add(cloudService.tag);
						}else if(cloudService.state == 3){
							downloaded.add(cloudService.tag);
						}
					}
					if(done.size()>0){
						snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
					}else{
						if(downloaded.size()==cloudRoot.getCloudServices().size()){
							snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
						}else{
							snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
						}
					}
				}
			}
		}
	}

	public void resetVideoIcon(){
		boolean hasVideo = VideoDatabase.getInstance(mContext).hasVideo(taskPrj.getBizId(), gallery.getId());
		if(hasVideo){
			task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
			task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
			task_detail_video_tv.setText("等待呼叫");
		}else{
			task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
			task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
			task_detail_video_tv.setText("视频请求");
		}
	}
		
	/**
	 * Highlights the marker whose key equals id and centers the map on its media. Every other
	 * marker gets the normal style and is hidden. When id is "", all markers are shown in the
	 * normal style.
	 */
	public void setArrowMSEL(String id) {
		// The marker for a playing video is removed first, so only arrowMarkers entries remain on
		// the layer.
		if (playingVideoMaker != null) {
			m_vdsPolygon.remove(playingVideoMaker);
			playingVideoMaker = null;
		}
		for (String key : arrowMarkers.keySet()) {
			if (key.equals(id)) {
				arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
				arrowMarkers.get(key).setVisible(true);
				for (Media media : medias) {
					if (media.getId().equals(key)) {
						if (media.getType() == 1) {
							// MapPos takes x then y, so longitude goes first.
							MapPos pos = new MapPos(media.getLon(), media.getLat());
							if (pos != null) {
								moveToCenter(PubDef.MapPos84ToGeoPoint(pos));
							}
						} else if (media.getType() == 2) {
							// A video is centered on the first point of its location track; a
							// video with an empty track does not move the map.
							if (media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
								MapPos pos = new MapPos(media.getVideoLocation().itemsList.get(0).x,
										media.getVideoLocation().itemsList.get(0).y);
								if (pos != null) {
									moveToCenter(PubDef.MapPos84ToGeoPoint(pos));
								}
							}
							
						}
						break;
					}
				}
			} else {
				arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
				if(id.equals("")){
					arrowMarkers.get(key).setVisible(true);
				}else{
					arrowMarkers.get(key).setVisible(false);
				}
			}
		}
	}
	
	public void setBottomActionVisiable(boolean delPhotoBtVisible, boolean saveSnapBtVisible) {
		if(delPhotoReal!=null){
			delPhotoReal.setVisibility(delPhotoBtVisible?View.VISIBLE:View.GONE);
		}
		if(savePhotoReal!=null){
			savePhotoReal.setVisibility(saveSnapBtVisible?View.VISIBLE:View.GONE);
		}
	}
	
	public void setSnapSaveBtVisiable(boolean saveBtVisible) {
		// showBottomAction is always the inverse of saveBtVisible. The bottom bar is shown only
		// when the view is neither cancelable nor an online preview.
		showBottomAction = !saveBtVisible;
		if(saveBtVisible){
			bottomActionLayout.setVisibility(View.GONE);
		}else{
			if(!(mCanCancel||mIsOnlinePreview)){
				bottomActionLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void showBaord(boolean show) {
		if(scrollLayout!=null&&scrollLayout.getVisibility()==View.VISIBLE){
			if(show){
		    	scrollLayout.setToClosed();
		    	scrollLayout.setEnable(false);
		    	if(!mIsOnlinePreview&&bottomAction.getVisibility()==View.VISIBLE){
		    		bottomAction.setVisibility(View.GONE);
		    	}
		    	if(!mIsOnlinePreview&&dikuaiImg.getVisibility()==View.VISIBLE){
		    		dikuaiImg.setVisibility(View.GONE);
		    	}
		    	if(mIsOnlinePreview&&bottomSaveShareBtn.getVisibility()==View.VISIBLE){
		    		bottomSaveShareBtn.setVisibility(View.GONE);
		    	}
		    	if(mCanCancel&&bottomCancelShareBtn.getVisibility()==View.VISIBLE){
		    		bottomCancelShareBtn.setVisibility(View.GONE);
		    	}
		    }else{
		    	scrollLayout.setEnable(true);
		    	// When the keyboard closes, buttons are restored only if the scroll layout is not
		    	// in EXIT status. Online preview takes precedence over the cancel mode, which
		    	// takes precedence over normal mode.
		    	if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
		    		if(situationFragment!=null&&isShowSituatFG){
		    			if(mIsOnlinePreview){
		    				bottomAction.setVisibility(View.GONE);
		    				dikuaiImg.setVisibility(View.GONE);
		    				bottomSaveShareBtn.setVisibility(View.VISIBLE);
		    				bottomCancelShareBtn.setVisibility(View.GONE);
		    			}else if(mCanCancel){
		    				bottomAction.setVisibility(View.GONE);
		    				dikuaiImg.setVisibility(View.GONE);
		    				bottomSaveShareBtn.setVisibility(View.GONE);
		    				bottomCancelShareBtn.setVisibility(View.VISIBLE);
		    			}else{
		    				bottomAction.setVisibility(View.VISIBLE);
		    				dikuaiImg.setVisibility(View.GONE);
		    				bottomSaveShareBtn.setVisibility(View.GONE);
		    				bottomCancelShareBtn.setVisibility(View.GONE);
		    			}
		    		}else if(jbxxFragment!=null&&isShowJbxxFG){
		    			if(mIsOnlinePreview){
		    				bottomAction.setVisibility(View.GONE);
		    				dikuaiImg.setVisibility(View.GONE);
		    				bottomSaveShareBtn.setVisibility(View.VISIBLE);
		    				bottomCancelShareBtn.setVisibility(View.GONE);
		    			}else if(mCanCancel){
		    				bottomAction.setVisibility(View.GONE);
		    				dikuaiImg.setVisibility(View.GONE);
		    				bottomSaveShareBtn.setVisibility(View.GONE);
		    				bottomCancelShareBtn.setVisibility(View.VISIBLE);
		    			}else{
		    				bottomAction.setVisibility(View.GONE);
		    				// In normal basic-info mode, dikuaiImg shows only when sffz is 2, or
		    				// when the project is neither a TaskLzgdPrj nor a TaskJflzPrj.
		    				if(taskPrj instanceof TaskLzgdPrj&&((TaskLzgdPrj) taskPrj).getSffz()!=2){
		    					dikuaiImg.setVisibility(View.GONE);
		    				}else if(taskPrj instanceof TaskJflzPrj&&((TaskJflzPrj) taskPrj).getSffz()!=2){
		    					dikuaiImg.setVisibility(View.GONE);
		    				}else{
		    					dikuaiImg.setVisibility(View.VISIBLE);
		    				}
		    				bottomSaveShareBtn.setVisibility(View.GONE);
		    				bottomCancelShareBtn.setVisibility(View.GONE);
		    			}
		    		}
		    	}
		    }
		}
    }
	
	@Override
	public void showLayout(){
		super.showLayout();
		// Each receiver is registered only while its field is null; removeLayout unregisters it
		// and nulls the field, so repeated shows do not double-register.
		if(cloudResultReciver==null){
			cloudResultReciver = new CloudIdUpdateReceiver();
			IntentFilter filter1 = new IntentFilter("new.cloud.result");
			mContext.registerReceiver(cloudResultReciver, filter1);
		}
		if(mGalleryDelReceiver==null){
			mGalleryDelReceiver = new TaskDeleteReceiver();
			IntentFilter filter= new IntentFilter("task.change");
			mContext.registerReceiver(mGalleryDelReceiver, filter);
		}
		if(mGpsUtils!=null){
			mGpsUtils.addSatelliteListener();
		}
		addLayout();
		((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10.0f),DensityUtil.getRealHeight(mContext)*0.5f+DensityUtil.dip2px(mContext, 120.0f)));
	}
	
    public void showLayout(TaskPrj taskPrj,Gallery gallery){
    	showLayout(taskPrj,gallery,false,false,false, null,null,null,null,null,false);
    }
    
    public void showLayout(TaskPrj taskPrj,Gallery gallery,TaskJflzFw jflzFw){
    	// The fence is stored before delegating so that the full overload and refreshLayerDatas
    	// can read it.
    	this.showJflzFw=jflzFw;
    	showLayout(taskPrj,gallery,false,false,false, null,null,null,null,null,false);
    }
    
    public void showLayout(TaskPrj taskPrj,Gallery gallery,TaskLzgdTb lzgdTb){
    	this.showLzgdTb=lzgdTb;
    	showLayout(taskPrj,gallery,false,false,false, null,null,null,null,null,false);
    }
}
