/*
 * Shows one TaskLzgdTb record and the result choice of its TaskLzgdPrj as an editable form
 * fragment built on BaseWithAudioFragment. onCreateView registers the signature receiver, looks up
 * the widgets, copies the record into them through initDatas and only then attaches listeners.
 * Each picker reads its choices from a PubDef code list and writes the chosen label back into a
 * TextView. setJslxView decides which form sections are visible from the jslx code, while setMpjg
 * and setFz switch between the single form, the list of split records and the result row. save
 * turns widget text back into codes, timestamps and strings on a record, and checkChange compares
 * the same widgets with taskLzgdTb to report unsaved edits, both also reading the flag fields,
 * newSign and mResult that hold state the widgets don't.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskLzgdAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.DateTimePickDialogUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneNumUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.ActionSheetDialog;
import com.garralin.cloudquery_cqhxjs.view.ActionSheetDialog.OnSheetItemClickListener;
import com.garralin.cloudquery_cqhxjs.view.ActionSheetDialog.SheetItem;
import com.garralin.cloudquery_cqhxjs.view.ActionSheetDialog.SheetItemColor;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Most form state lives in the widgets themselves. The host reads or replaces it through the
 * base-class overrides further down: setOrginGallery, save, checkChange and the keyboard-listener
 * setter.
 */
public class LZGDWyxxFragment extends BaseWithAudioFragment {

	/**
	 * Root of the inflated layout. Every lookup in initView goes through it or through one of the
	 * detail containers found inside it.
	 */
	private ViewGroup rootView;
	private TextView jslxTv;
	private ImageView sfjyfwYesIv,sfjyfwNoIv;
	private TextView fwlbTv,fwmjTv,fwqtxxTv;
	private EditText wysmEt,jsztEt;
	private ImageView sfJsztSyztYesIv,sfJsztSyztNoIv;
	private TextView jsztxxTv,syztxxTV;
	private TextView jsztTitleTv;
	private EditText descEt;
	private ImageView signIv;
	private ImageView signIcon;
	private TextView signName;
	private RelativeLayout signP,signView;
	private View view_other_info;
	/**
	 * Section containers whose visibility is driven by setJslxView, by the yes/no image handlers
	 * and by the sfjyfw state. Each is set to GONE or VISIBLE, never INVISIBLE, so hidden sections
	 * take no space.
	 */
	private View view_fw_zz_cy_gg,view_fw_ssny_lsyd,view_zt_zz_cy_gg,view_zz_syztxx,view_fqqtxx_zz,view_fqqtxx_cy_gg,view_jszt_syzt_sfyz,view_jszt,view_jy,view_jy1;
	/**
	 * Collapsible detail panels. Each is paired with a TextView whose text switches between "展开"
	 * and "收起", and the click handlers use that text as the open/closed state.
	 */
	private View fwqtxxView,jsztxxView,jsztxxCyGgfwView,syztxxView;
	/**
	 * Record shown in the single form. initDatas fills the widgets from it, checkChange uses it as
	 * the baseline, and SignResultReceiver overwrites its sign in memory.
	 */
	private TaskLzgdTb taskLzgdTb;
	/**
	 * Shared by every picker: each click builds a new ActionSheetDialog and overwrites this field
	 * before showing it.
	 */
	private ActionSheetDialog dialog;
	private RecyclerView lzgdRecyclerview;
	/**
	 * lzgdFzView holds the list of split records, and ll_fz_none is the placeholder shown in it
	 * when that list is empty. viewResult is the row for choosing the result when the project is
	 * not in the normal state.
	 */
	private View lzgdFzView,ll_fz_none,viewResult;
	private TextView tvResult;
	/**
	 * Reference handed in by the constructor and also given to the adapter. initDatas, setFz and
	 * refreshLzgdTbList call size() on it, so it must be non-null before the view is created.
	 */
	private List<TaskLzgdTb> lzgdTbList;
	private TaskLzgdAdapter taskLzgdAdapter;
	private ClickFzListener clickFzListener;
	private View view_lzgd_main,view_wyjl_qm;
	/**
	 * Result id picked in the result row: 1 to 5 for the entries in resultSelectList, 0 when the
	 * project result is empty or not a number. checkChange compares it with the project's stored
	 * result.
	 */
	private int mResult;
	/**
	 * Rebuilt by initDatas on every call. Its ids double as the tags of the result picker's items.
	 */
	private List<SelectBean> resultSelectList = new ArrayList<SelectBean>();
	private StringBuffer error = new StringBuffer();
	private TaskLzgdPrj taskPrj;
	/**
	 * Used twice: as the IntentFilter action in registReciver and as the "sign" extra passed to
	 * SignActivity, so a broadcast with this action is the one SignResultReceiver handles.
	 */
	public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result_LZGDWyxxFragment";
	private SignResultReceiver signResultReciver;
	/**
	 * Set by the host through setOnKeyBoardLister and notified from keyBoardLayoutListener on each
	 * global layout pass.
	 */
	private BaseFragment.OnKeyBoardLister onKeyBoardLister;
	/**
	 * Created in initView and removed in onDestroyView. Nulling it there makes a second removal
	 * skip.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;
	
	//农房不动产相关控件
	private TextView tdlyTv,jfyyTv;
	private EditText fwjsyjEt,xmjszgbmEt,fwjzmjEt,csEt,fwjtytEt;
	private TextView syztQdfwfsEt,jsztXzEt;
	private TextView kgsjTv,jgsjTv,jszkTv,fwsyqkTv;
	private EditText jsztSfzhEt,jsztMzEt,jsztZyEt,jsztSjhEt,jsztTyshxydmEt,jsztJszjlyEt,jsztFrdbEt,jsztFrdbsfzhEt;
	private EditText syztEt,syztSfzhEt,syztMzEt,syztZyEt,syztSjhEt,syztJsztGxEt;
	private ImageView sfJsztBccmYesIv,sfJsztBccmNoIv,sfSyztBccmYesIv,sfSyztBccmNoIv;
	private TextView jsztZzmmTv,syztZzmmTv;
	/**
	 * Yes/no answers shown as pairs of selectable ImageViews. The selected state of the images is
	 * only visual; save and checkChange read these flags.
	 */
	private boolean isSfjyfw = false,isJszt_syzt_sfyz = false,isJszt_sfbccm = false,isSyzt_bccm = false;
	/**
	 * Static, so one formatter is shared by every instance of the fragment; initDatas uses it to
	 * turn stored timestamps into "yyyy-MM-dd" text.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	/**
	 * Raw timestamp strings copied from the record in initDatas, kept so checkChange can compare
	 * freshly converted picker dates with what was loaded.
	 */
	private String m_kgsj,m_jgsj;
	/**
	 * Signature captured when the record is loaded. It is needed because SignResultReceiver later
	 * writes the new signature into taskLzgdTb itself, so the record can no longer serve as the
	 * baseline.
	 */
	private String originSign;
	/**
	 * Null until a signature broadcast arrives. save writes it into the record only when non-null.
	 */
	private String newSign;
	
	/**
	 * One entry of the result picker: id is the code stored in mResult, name is the label, and
	 * isSelect marks the entry matching the loaded result.
	 */
	public class SelectBean{
		public int id;
		public String name;
		public boolean isSelect;
		public SelectBean(int id, String name, boolean isSelect){
			this.id=id;this.name=name;this.isSelect=isSelect;
		}
	}
	
	/**
	 * Callback for taps on an item of the split-record list; initDatas forwards the adapter's item
	 * clicks to it when one is set.
	 */
	public interface ClickFzListener{
		public void onClickFz(TaskLzgdTb taskLzgdTb);
	}
	
	private boolean mIsOnlinePreview;
	/**
	 * No-argument constructor. A fragment made this way has null taskPrj, taskLzgdTb and
	 * lzgdTbList.
	 */
	public LZGDWyxxFragment(){}
	/**
	 * Keeps the four arguments as field references. Nothing is copied into a Bundle, and the list
	 * is the same object that refreshLzgdTbList later reads.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public LZGDWyxxFragment(TaskLzgdPrj taskPrj,TaskLzgdTb taskLzgdTb,List<TaskLzgdTb> lzgdTbList,boolean isOnlinePreview) {
		this.taskPrj = taskPrj;
		this.taskLzgdTb = taskLzgdTb;
		this.lzgdTbList = lzgdTbList;
		this.mIsOnlinePreview = isOnlinePreview;
	}

	/**
	 * Order matters: initView must run before initDatas because initDatas writes into the
	 * looked-up widgets. initClick comes last, after the widgets have been filled.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_lzgd_wyxx, container, false);
		registReciver();
		initView();
		initDatas();
		initClick();
		
		return rootView;
	}

	/**
	 * Undoes what onCreateView set up: it unregisters the sign receiver and removes the keyboard
	 * listener from the window's view tree so neither outlives the view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(signResultReciver != null){
			getActivity().unregisterReceiver(signResultReciver);
		}
		if(keyBoardLayoutListener != null){
			getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyBoardLayoutListener);
			keyBoardLayoutListener = null;
		}
	}
	
	/* =========================================================================================
	 * 函数名称: initView
	 * 函数描述：初始化工作
	 * 参数说明：
	 * 返 回 值：
	 * ========================================================================================= */
	private void initView() {
		// Looks up every widget. Fields of the detail panels are found inside their own container
		// views rather than from rootView.
		tvResult = (TextView)rootView.findViewById(R.id.tv_result);
		viewResult = rootView.findViewById(R.id.view_result);
		lzgdFzView = rootView.findViewById(R.id.view_lzgd_fz);
		lzgdRecyclerview = (RecyclerView) lzgdFzView.findViewById(R.id.lzgd_recyclerview); 
		ll_fz_none =  lzgdFzView.findViewById(R.id.ll_fz_none);
		view_wyjl_qm = rootView.findViewById(R.id.view_wyjl_qm);
		// Split records are listed vertically in the order the adapter supplies them.
		lzgdRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
		view_lzgd_main = rootView.findViewById(R.id.view_lzgd_main);
		view_fw_zz_cy_gg = rootView.findViewById(R.id.view_fw_zz_cy_gg);
		view_fw_ssny_lsyd = rootView.findViewById(R.id.view_fw_ssny_lsyd);
		view_zt_zz_cy_gg = rootView.findViewById(R.id.view_zt_zz_cy_gg);
		view_zz_syztxx = rootView.findViewById(R.id.view_zz_syztxx);
		view_jszt		= rootView.findViewById(R.id.view_jszt);
		view_jszt_syzt_sfyz	= rootView.findViewById(R.id.view_jszt_syzt_sfyz);
		view_jy1		= rootView.findViewById(R.id.view_jy1);
		view_jy			= rootView.findViewById(R.id.view_jy);
		// Both views start visible; initDatas and the sfjyfw yes/no handlers hide them when
		// isSfjyfw is true.
		view_jy.setVisibility(View.VISIBLE);
		view_jy1.setVisibility(View.VISIBLE);
		
		jslxTv	=	(TextView)rootView.findViewById(R.id.tv_jslx);
		sfjyfwYesIv	=	(ImageView)rootView.findViewById(R.id.iv_sfjyfw_yes);
		sfjyfwNoIv	=	(ImageView)rootView.findViewById(R.id.iv_sfjyfw_no);
		fwlbTv	=	(TextView)rootView.findViewById(R.id.tv_fwlb);
		fwmjTv	=	(TextView)rootView.findViewById(R.id.tv_fwmj);
		fwqtxxTv	=	(TextView)rootView.findViewById(R.id.tv_fwqtxx);
		wysmEt	=	(EditText)rootView.findViewById(R.id.et_wysm);
		jsztEt	=	(EditText)rootView.findViewById(R.id.et_jszt);
		sfJsztSyztYesIv	=	(ImageView)rootView.findViewById(R.id.iv_jszt_syzt_sfyz_yes);//建设主体与使用主体是否一致
		sfJsztSyztNoIv	=	(ImageView)rootView.findViewById(R.id.iv_jszt_syzt_sfyz_no);
		jsztxxTv	=	(TextView)rootView.findViewById(R.id.tv_jsztxx);
		jsztTitleTv = (TextView)rootView.findViewById(R.id.tv_jszt_title);
		syztxxTV	=	(TextView)rootView.findViewById(R.id.tv_syztxx);
		descEt	=	(EditText)rootView.findViewById(R.id.et_desc);
		signIv		=	(ImageView)rootView.findViewById(R.id.sign_img);
		
		// The two sub-sections and all the field widgets below are resolved inside fwqtxxView.
		// setJslxView shows at most one of the two sub-sections.
		fwqtxxView = rootView.findViewById(R.id.view_lzgd_fwqtxx);
		view_fqqtxx_zz = fwqtxxView.findViewById(R.id.view_fqqtxx_zz);
		view_fqqtxx_cy_gg = fwqtxxView.findViewById(R.id.view_fqqtxx_cy_gg);
		tdlyTv = (TextView)fwqtxxView.findViewById(R.id.tv_tdly);
		jfyyTv = (TextView)fwqtxxView.findViewById(R.id.tv_jfyy);
		fwjsyjEt = (EditText)fwqtxxView.findViewById(R.id.et_fwjsyj);
		xmjszgbmEt = (EditText)fwqtxxView.findViewById(R.id.et_xmjszgbm);
		fwjzmjEt = (EditText)fwqtxxView.findViewById(R.id.et_fwjzmj);
		// Keeps at most two digits after the decimal point by deleting the third one. Example:
		// typing "12.345" gives index 2 and interval 6-2-1 = 3, so the character at position 5,
		// the final '5', is removed, leaving "12.34".
		fwjzmjEt.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// 小数点后最多保留两位
				String etvalue = s.toString() ;
				int index = etvalue.indexOf(".");
				// No dot (index -1) or a leading dot (index 0) means there is nothing to trim.
				if(index<=0) return ;
				int interval = etvalue.length()-index-1;
				if(interval>2){
					s.delete(index+3, index+4);
				}
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		csEt = (EditText)fwqtxxView.findViewById(R.id.et_cs);
		jszkTv = (TextView)fwqtxxView.findViewById(R.id.tv_jszk);
		kgsjTv = (TextView)fwqtxxView.findViewById(R.id.tv_kgsj);
		jgsjTv = (TextView)fwqtxxView.findViewById(R.id.tv_jgsj);
		fwsyqkTv = (TextView)fwqtxxView.findViewById(R.id.tv_fwsyqk);
		fwjtytEt = (EditText)fwqtxxView.findViewById(R.id.et_fwjtyt);
		
		jsztxxView = rootView.findViewById(R.id.view_lzgd_jsztxx);
		sfJsztBccmYesIv	=	(ImageView)jsztxxView.findViewById(R.id.iv_jszt_sfbccm_yes);//是否本村村民
		sfJsztBccmNoIv	=	(ImageView)jsztxxView.findViewById(R.id.iv_jszt_sfbccm_no);
		jsztSfzhEt = (EditText)jsztxxView.findViewById(R.id.et_jszt_sfzh);
		jsztMzEt = (EditText)jsztxxView.findViewById(R.id.et_jszt_mz);
		jsztZyEt = (EditText)jsztxxView.findViewById(R.id.et_jszt_zy);
		jsztSjhEt = (EditText)jsztxxView.findViewById(R.id.et_jszt_sjh);
		jsztZzmmTv = (TextView)jsztxxView.findViewById(R.id.tv_jszt_zzmm);
		
		jsztxxCyGgfwView = rootView.findViewById(R.id.view_lzgd_jsztxx_cy_ggfw);
		jsztXzEt = (TextView)jsztxxCyGgfwView.findViewById(R.id.et_jszt_xz);
		jsztTyshxydmEt = (EditText)jsztxxCyGgfwView.findViewById(R.id.et_jszt_tyshxydm);
		jsztJszjlyEt = (EditText)jsztxxCyGgfwView.findViewById(R.id.et_jszt_jszjly);
		jsztFrdbEt = (EditText)jsztxxCyGgfwView.findViewById(R.id.et_jszt_frdb);
		jsztFrdbsfzhEt = (EditText)jsztxxCyGgfwView.findViewById(R.id.et_jszt_frdbsfzh);
		
		syztxxView = rootView.findViewById(R.id.view_lzgd_syztxx);
		syztEt = (EditText)syztxxView.findViewById(R.id.et_syzt);
		sfSyztBccmYesIv	=	(ImageView)syztxxView.findViewById(R.id.syzt_bccm_yes);//是否本村村民
		sfSyztBccmNoIv	=	(ImageView)syztxxView.findViewById(R.id.syzt_bccm_no);
		syztSfzhEt = (EditText)syztxxView.findViewById(R.id.et_syzt_sfzh);
		syztMzEt = (EditText)syztxxView.findViewById(R.id.et_syzt_mz);
		syztZyEt = (EditText)syztxxView.findViewById(R.id.et_syzt_zy);
		syztSjhEt = (EditText)syztxxView.findViewById(R.id.et_syzt_sjh);
		syztZzmmTv = (TextView)syztxxView.findViewById(R.id.tv_syzt_zzmm);
		syztQdfwfsEt = (TextView)syztxxView.findViewById(R.id.et_syzt_qdfwfs);
		syztJsztGxEt = (EditText)syztxxView.findViewById(R.id.et_syzt_jszt_gx);
		// Treats the soft keyboard as shown when the part of the screen below the visible window
		// frame is taller than a third of the root view's height.
		keyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Example: with a root height of 1920 and a visible bottom of 1100, the gap is
				// 820, which is above 1920/3 = 640, so true is reported; a gap of 0 reports false.
				Rect r = new Rect();
		        //获取当前界面可视部分
		        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		        //获取屏幕的高度
		        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
		        //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
		         boolean isshow = screenHeight - r.bottom > screenHeight/3;
		        
		        // Called on every layout pass, so the listener may receive the same value
		        // repeatedly.
		        if(onKeyBoardLister != null){
		        	onKeyBoardLister.showBaord(isshow);
		        }
			}
		};
		// Attached through descEt's observer but removed in onDestroyView through the decor view's
		// observer.
		descEt.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);
		setEditTextFocusChange();
	}

	/* =========================================================================================
     * 函数名称：setEditTextFocusChange
     * 函数描述：文本控件失去焦点监听
     * 参数说明：
     * 返 回 值：
     * ========================================================================================= */
	private void setEditTextFocusChange() {
		// Attaches blur-time checks to the two ID-number fields, the legal-representative ID field
		// and the two phone fields. A failure only shows a toast; the text stays, and save later
		// skips values that fail the same checks.
		jsztSfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// 失去焦点后判断身份证合法性
				if (!hasFocus) {
					if (!TextUtils.isEmpty(jsztSfzhEt.getText().toString())) {
						if (!personIdValidation(jsztSfzhEt.getText().toString())) {
							ToastUtil.showMsg(getActivity(), "身份证格式不正确");
						}
					}
				}
			}
		});
		jsztFrdbsfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// 失去焦点后判断身份证合法性
				if (!hasFocus) {
					if (!TextUtils.isEmpty(jsztFrdbsfzhEt.getText().toString())) {
						if (!personIdValidation(jsztFrdbsfzhEt.getText().toString())) {
							ToastUtil.showMsg(getActivity(), "身份证格式不正确");
						}
					}
				}
			}
		});
		syztSfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// 失去焦点后判断身份证合法性
				if (!hasFocus) {
					if (!TextUtils.isEmpty(syztSfzhEt.getText().toString())) {
						if (!personIdValidation(syztSfzhEt.getText().toString())) {
							ToastUtil.showMsg(getActivity(), "身份证格式不正确");
						}
					}
				}
			}
		});
		// Phone numbers are checked with PhoneNumUtil.isMobileNO, the same test save applies
		// before storing them.
		jsztSjhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// 失去焦点后判断手机号合法性
				if (!hasFocus) {
					if (!TextUtils.isEmpty(jsztSjhEt.getText().toString())) {
						if (!PhoneNumUtil.isMobileNO(jsztSjhEt.getText().toString())) {
							ToastUtil.showMsg(getActivity(), "手机号格式不正确");
						}
					}
				}
			}
		});
		syztSjhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// 失去焦点后判断手机号合法性
				if (!hasFocus) {
					if (!TextUtils.isEmpty(syztSjhEt.getText().toString())) {
						if (!PhoneNumUtil.isMobileNO(syztSjhEt.getText().toString())) {
							ToastUtil.showMsg(getActivity(), "手机号格式不正确");
						}
					}
				}
			}
		});
	}
	
	/* =========================================================================================
	 * 函数名称: personIdValidation
	 * 函数描述：验证身份证格式是否有效
	 * 参数说明：
	 * 返 回 值：
	 * ========================================================================================= */
	public boolean personIdValidation(String idNumber) {
		// Two anchored alternatives joined by "|": an 18-character form (6 digits, a 4-digit year
		// starting 18, 19 or 20-39, month, day, 3 digits, then a digit or X/x) and a 15-character
		// form (6 digits, 2-digit year, month, day, 2 digits, then a digit or X/x). Any other
		// length, including the empty string, fails. A null argument throws NullPointerException
		// from matches.
		String regularExpression = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|" + "(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)";

		// 假设18位身份证号码:41000119910101123X  410001 19910101 123X
		// ^开头
		// [1-9] 第一位1-9中的一个      4
		// \\d{5} 五位数字           10001（前六位省市县地区）
		// (18|19|([23]\\d))         19（年份前两位：18、19或20-39）
		// \\d{2}                    91（年份）
		// ((0[1-9])|(10|11|12))     01（月份）
		// (([0-2][1-9])|10|20|30|31)01（日期）
		// \\d{3} 三位数字            123（第十七位奇数代表男，偶数代表女）
		// [0-9Xx] 0123456789Xx其中的一个 X（第十八位为校验值）
		// $结尾

		// 假设15位身份证号码:410001910101123  410001 910101 123
		// ^开头
		// [1-9] 第一位1-9中的一个      4
		// \\d{5} 五位数字           10001（前六位省市县地区）
		// \\d{2}                    91（年份）
		// ((0[1-9])|(10|11|12))     01（月份）
		// (([0-2][1-9])|10|20|30|31)01（日期）
		// \\d{2}[0-9Xx]             123（后三位，最后一位可为0-9或X）
		// $结尾
		
		boolean flag = idNumber.matches(regularExpression);

		return flag;
	}
	
	/* =========================================================================================
	 * 函数名称: initDatas
	 * 函数描述：初始化数据
	 * 参数说明：
	 * 返 回 值：
	 * ========================================================================================= */
	private void initDatas() {
		// With no project, all visibility stays as the layout defines it and the result list stays
		// empty.
		if(taskPrj != null){
			// The normal branch is taken when mpjg is 1 or when the project type is "FW", whatever
			// mpjg holds. Then sffz == 1 shows the split-record list and hides the single form and
			// its signature block.
			if(taskPrj.getMpjg()==1 || "FW".equals(taskPrj.getType())){
				//符合、正常
				if(taskPrj.getSffz()==1){
					//分幢
					lzgdFzView.setVisibility(View.VISIBLE);
					view_lzgd_main.setVisibility(View.GONE);
					
					// The list or its placeholder is chosen the same way as in setFz and
					// refreshLzgdTbList.
					if(lzgdTbList.size()>0){
						lzgdRecyclerview.setVisibility(View.VISIBLE);
						ll_fz_none.setVisibility(View.GONE);
					}else{
						lzgdRecyclerview.setVisibility(View.GONE);
						ll_fz_none.setVisibility(View.VISIBLE);
					}
					view_wyjl_qm.setVisibility(View.GONE);
				}else{
					lzgdFzView.setVisibility(View.GONE);
					view_lzgd_main.setVisibility(View.VISIBLE);
					view_wyjl_qm.setVisibility(View.VISIBLE);
				}
				viewResult.setVisibility(View.GONE);
			}else{
				// Only mpjg == 2 shows the result row. Any other value outside the normal branch
				// leaves all four containers as they were.
				if(taskPrj.getMpjg()==2){
					//不符合
					lzgdFzView.setVisibility(View.GONE);
					view_lzgd_main.setVisibility(View.GONE);
					view_wyjl_qm.setVisibility(View.VISIBLE);
					viewResult.setVisibility(View.VISIBLE);
				}
			}
			
			// An empty or non-numeric result falls back to 0, which matches none of the five ids
			// below.
			mResult = StringUtil.getInt(taskPrj.getResult(), 0);
			resultSelectList.clear();
			// Marks the entry whose id equals mResult. Example: a stored result "3" gives mResult
			// 3, so only the third entry is selected and its name goes into tvResult.
			resultSelectList.add(new SelectBean(1,"设施农用地",1==mResult));
			resultSelectList.add(new SelectBean(2,"临时用地",2==mResult));
			resultSelectList.add(new SelectBean(3,"已拆除",3==mResult));
			resultSelectList.add(new SelectBean(4,"伪变化",4==mResult));
			resultSelectList.add(new SelectBean(5,"其他",5==mResult));	
			// When no entry is selected (mResult 0 or above 5), tvResult keeps whatever text it
			// already had.
			for(SelectBean bean:resultSelectList){
				if(bean.isSelect){
					tvResult.setText(bean.name);
					break;
				}
			}
		}
		
		// Rebuilt on each initDatas call, including the one from setOrginGallery, and bound to the
		// same lzgdTbList reference.
		taskLzgdAdapter = new TaskLzgdAdapter(lzgdTbList,getActivity());
		taskLzgdAdapter.setOnItemClickListener(new TaskLzgdAdapter.ItemClickListener() {
			@Override
			public void onItemClick(TaskLzgdTb taskLzgdTb) {
				if(clickFzListener != null){
					clickFzListener.onClickFz(taskLzgdTb);
				}
			}
		});
		
		lzgdRecyclerview.setAdapter(taskLzgdAdapter);
		
		// With a null record the form keeps the layout's defaults and originSign stays null.
		if(taskLzgdTb != null){
			
			originSign = taskLzgdTb.getSign();
			jslxTv.setText(PubDef.LzgdJslx.getStrFromCode(taskLzgdTb.getJslx()));
			// Set before setJslxView because, for jslx 1, that method reads this flag to decide
			// whether view_zz_syztxx is shown.
			isJszt_syzt_sfyz = taskLzgdTb.isJszt_syzt_sfyz();
			setJslxView(taskLzgdTb.getJslx());
			
			isSfjyfw = taskLzgdTb.isSfjyfw();
			// Mirrors the sfjyfw yes/no handlers: true selects the yes image and hides view_jy and
			// view_jy1.
			if(taskLzgdTb.isSfjyfw()){
				sfjyfwYesIv.setSelected(true);
				sfjyfwNoIv.setSelected(false);
				view_jy.setVisibility(View.GONE);
				view_jy1.setVisibility(View.GONE);
			}else{
				sfjyfwYesIv.setSelected(false);
				sfjyfwNoIv.setSelected(true);
				view_jy.setVisibility(View.VISIBLE);
				view_jy1.setVisibility(View.VISIBLE);
			}
			if(!TextUtils.isEmpty(taskLzgdTb.getFwlb())){
				// Coded fields are stored as strings and must hold decimal integers for
				// Integer.parseInt before PubDef turns them into labels.
				fwlbTv.setText(PubDef.LzgdFwlb.getStrFromCode(Integer.parseInt(taskLzgdTb.getFwlb())));
			} else{
				fwlbTv.setText("");
			}
			// Formats the area to two decimals with at least one integer digit. Example: 12.5 is
			// shown as "12.50m²".
			DecimalFormat df = new DecimalFormat("##0.00");
			// Prefers tbmj1 when it parses to a positive number, otherwise tbmj. If neither is
			// positive, for example both empty or "0", the field is cleared.
			if (!TextUtils.isEmpty(taskLzgdTb.getTbmj1()) &&
					StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj1(), "null", ""), 0) > 0) {
				double x = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj1(), "null", ""), 0);
				fwmjTv.setText(df.format(x) + "m²");
			}else if (!TextUtils.isEmpty(taskLzgdTb.getTbmj()) &&
					StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj(), "null", ""), 0) > 0) {
				double x = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj(), "null", ""), 0);
				fwmjTv.setText(df.format(x) + "m²");
			} else{
				fwmjTv.setText("");
			}
			
			wysmEt.setText(taskLzgdTb.getWysm());
			jsztEt.setText(taskLzgdTb.getJszt());
			if(taskLzgdTb.isJszt_syzt_sfyz()){
				sfJsztSyztYesIv.setSelected(true);
				sfJsztSyztNoIv.setSelected(false);
			}else{
				sfJsztSyztYesIv.setSelected(false);
				sfJsztSyztNoIv.setSelected(true);
			}
			descEt.setText(taskLzgdTb.getDesc());
			// The sign is Base64 text. It is decoded twice here, once for the bytes and once for
			// their length, and the result is shown as a bitmap.
			if(taskLzgdTb.getSign() != null && !taskLzgdTb.getSign().equals("")){
				signIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(taskLzgdTb.getSign()), 0, Base64Codec.decode(taskLzgdTb.getSign()).length));
			}
			
			if(!TextUtils.isEmpty(taskLzgdTb.getTdly())){
				tdlyTv.setText(PubDef.LzgdTdly.getStrFromCode(Integer.parseInt(taskLzgdTb.getTdly())));
			}
			if(!TextUtils.isEmpty(taskLzgdTb.getJfyy())){
				jfyyTv.setText(PubDef.LzgdJfyy.getStrFromCode(Integer.parseInt(taskLzgdTb.getJfyy())));
			}
			
			fwjsyjEt.setText(taskLzgdTb.getFwjsyj());
			xmjszgbmEt.setText(taskLzgdTb.getXmjszgbm());
			// Both numbers go through String.valueOf, so a stored zero still fills the field
			// rather than leaving it blank.
			fwjzmjEt.setText(String.valueOf(taskLzgdTb.getFwjzmj()));
			csEt.setText(String.valueOf(taskLzgdTb.getCs()));
			if(!TextUtils.isEmpty(taskLzgdTb.getJszk())){
				jszkTv.setText(PubDef.LzgdJszk.getStrFromCode(Integer.parseInt(taskLzgdTb.getJszk())));
			}
			m_kgsj = taskLzgdTb.getKgsj();
			m_jgsj = taskLzgdTb.getJgsj();
			// Both conversions share one try block, so a bad kgsj value also skips setting jgsj;
			// the exception is only printed.
			try {
			if(!TextUtils.isEmpty(m_kgsj)){
					kgsjTv.setText(TimeUtil.stampToDate(Long.parseLong(m_kgsj),sdf));
				}
			if(!TextUtils.isEmpty(m_jgsj)){
					jgsjTv.setText(TimeUtil.stampToDate(Long.parseLong(m_jgsj),sdf));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!TextUtils.isEmpty(taskLzgdTb.getFwsyqk())){
				fwsyqkTv.setText(PubDef.LzgdFwsyqk.getStrFromCode(Integer.parseInt(taskLzgdTb.getFwsyqk())));
			}
			fwjtytEt.setText(taskLzgdTb.getFwjtyt());
			
			// The jszt and syzt village-member pairs follow the same pattern: the flag is copied
			// first, then exactly one image of the pair is selected.
			isJszt_sfbccm = taskLzgdTb.isJszt_sfbccm();
			if(taskLzgdTb.isJszt_sfbccm()){
				sfJsztBccmYesIv.setSelected(true);
				sfJsztBccmNoIv.setSelected(false);
			}else{
				sfJsztBccmYesIv.setSelected(false);
				sfJsztBccmNoIv.setSelected(true);
			}
			jsztSfzhEt.setText(taskLzgdTb.getJszt_sfzh());
			jsztMzEt.setText(taskLzgdTb.getJszt_mz());
			jsztZyEt.setText(taskLzgdTb.getJszt_zy());
			jsztSjhEt.setText(taskLzgdTb.getJszt_sjh());
			if(!TextUtils.isEmpty(taskLzgdTb.getJszt_zzmm())){
				jsztZzmmTv.setText(PubDef.LzgdZzmm.getStrFromCode(Integer.parseInt(taskLzgdTb.getJszt_zzmm())));
			}
			if(!TextUtils.isEmpty(taskLzgdTb.getJszt_xz())){
				jsztXzEt.setText(PubDef.LzgdJsztXz.getStrFromCode(Integer.parseInt(taskLzgdTb.getJszt_xz())));
			} else{
				jsztXzEt.setText("");
			}
			jsztTyshxydmEt.setText(taskLzgdTb.getJszt_tyshxydm());
			jsztJszjlyEt.setText(taskLzgdTb.getJszt_jszjly());
			jsztFrdbEt.setText(taskLzgdTb.getJszt_frdb());
			jsztFrdbsfzhEt.setText(taskLzgdTb.getJszt_frdbsfzh());
			
			syztEt.setText(taskLzgdTb.getSyzt());
			
			isSyzt_bccm = taskLzgdTb.isSyzt_bccm();
			if(taskLzgdTb.isSyzt_bccm()){
				sfSyztBccmYesIv.setSelected(true);
				sfSyztBccmNoIv.setSelected(false);
			}else{
				sfSyztBccmYesIv.setSelected(false);
				sfSyztBccmNoIv.setSelected(true);
			}
			syztSfzhEt.setText(taskLzgdTb.getSyzt_sfzh());
			syztMzEt.setText(taskLzgdTb.getSyzt_mz());
			syztZyEt.setText(taskLzgdTb.getSyzt_zy());
			syztSjhEt.setText(taskLzgdTb.getSyzt_sjh());
			if(!TextUtils.isEmpty(taskLzgdTb.getSyzt_zzmm())){
				syztZzmmTv.setText(PubDef.LzgdZzmm.getStrFromCode(Integer.parseInt(taskLzgdTb.getSyzt_zzmm())));
			}
			if(!TextUtils.isEmpty(taskLzgdTb.getSyzt_qdfwfs())){
				syztQdfwfsEt.setText(PubDef.LzgdSyztqdfwfs.getStrFromCode(Integer.parseInt(taskLzgdTb.getSyzt_qdfwfs())));
			} else{
				syztQdfwfsEt.setText("");
			}
			syztJsztGxEt.setText(taskLzgdTb.getSyzt_jszt_gx());
		}
	}

	/* =========================================================================================
	 * 函数名称: initClick
	 * 函数描述：初始化控件监听
	 * 参数说明：
	 * 返 回 值：
	 * ========================================================================================= */
	private void initClick() {
		// Wires every picker, toggle and yes/no pair. Pickers add each PubDef code as an item's
		// tag and its label as the text, and their callbacks write item.label back into the
		// TextView; save later maps that label back to a code.
		jslxTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A fresh dialog is built on every click, so the choices reflect the current jslx
				// label each time.
				dialog = new ActionSheetDialog(getActivity()).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true);
				dialog.setTitle("选择建设类型");
				String title = null;
				for(int i=0;i<PubDef.LzgdJslx.getList().size();i++){
					title = PubDef.LzgdJslx.getStrFromCode(PubDef.LzgdJslx.getList().get(i));
					dialog.addItem(title, PubDef.LzgdJslx.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {

						@Override
						public void onItemClick(SheetItem item) {
							jslxTv.setText(item.label);
							// fwlb choices depend on the jslx type, so the old fwlb label is
							// cleared whenever a type is picked.
							fwlbTv.setText("");
							setJslxView(item.tag);
							// The label is compared with the label of code 1; any other type,
							// including code 2, gets the second title.
							if(jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1))){
								jsztTitleTv.setText("建设主体(户主):");
							}else{
								jsztTitleTv.setText("建设主体(单位):");
							}
						}	
					});	
				}
				dialog.show();
			}
		});
		// Each yes/no handler sets its flag and the two images' selected states together, so only
		// the flag needs reading later.
		sfjyfwYesIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						isSfjyfw = true;
						sfjyfwYesIv.setSelected(true);
						sfjyfwNoIv.setSelected(false);
						view_jy.setVisibility(View.GONE);
						view_jy1.setVisibility(View.GONE);
					}
		});
		sfjyfwNoIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								isSfjyfw = false;
								sfjyfwYesIv.setSelected(false);
								sfjyfwNoIv.setSelected(true);
								view_jy.setVisibility(View.VISIBLE);
								view_jy1.setVisibility(View.VISIBLE);
							}
		});
		// The offered house types depend on the jslx label. Example with 10 codes: type 1 offers
		// indices 0-1, type 2 offers indices 6-9, and any other label, including an empty one,
		// offers indices 2-5.
		fwlbTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog = new ActionSheetDialog(getActivity()).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true);
				dialog.setTitle("选择房屋类型");
				String title = null;
				for(int i=0;i<PubDef.LzgdFwlb.getList().size();i++){
					if (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1))) {
						if (i < 2) {
							title = PubDef.LzgdFwlb.getStrFromCode(PubDef.LzgdFwlb.getList().get(i));
							dialog.addItem(title, PubDef.LzgdFwlb.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {
								@Override
								public void onItemClick(SheetItem item) {
									fwlbTv.setText(item.label);				
								}	
							});
						}
					} else if (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(2))) {
						// size() - 4 selects the last four codes of the list.
						if (i >= PubDef.LzgdFwlb.getList().size()-4) {
							title = PubDef.LzgdFwlb.getStrFromCode(PubDef.LzgdFwlb.getList().get(i));
							dialog.addItem(title, PubDef.LzgdFwlb.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {
								@Override
								public void onItemClick(SheetItem item) {
									fwlbTv.setText(item.label);				
								}	
							});
						}
					} else if (i >= 2 && i < PubDef.LzgdFwlb.getList().size()-4) {
						title = PubDef.LzgdFwlb.getStrFromCode(PubDef.LzgdFwlb.getList().get(i));
						dialog.addItem(title, PubDef.LzgdFwlb.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {
							@Override
							public void onItemClick(SheetItem item) {
								fwlbTv.setText(item.label);				
							}	
						});
					}
				}
				dialog.show();
			}
		});
		// The panel state is read from the toggle text, so setJslxView resetting the text to "展开"
		// also closes the panel on the next click.
		fwqtxxTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(fwqtxxTv.getText().toString().equals("展开")){
					fwqtxxTv.setText("收起");
					fwqtxxView.setVisibility(View.VISIBLE);
				}else{
					fwqtxxTv.setText("展开");
					fwqtxxView.setVisibility(View.GONE);
				}
			}
		});
		// Answering yes hides the separate user-subject section and no shows it, without checking
		// the jslx type. setJslxView applies the same flag again only for jslx 1.
		sfJsztSyztYesIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								isJszt_syzt_sfyz = true;
								sfJsztSyztYesIv.setSelected(true);
								sfJsztSyztNoIv.setSelected(false);
								view_zz_syztxx.setVisibility(View.GONE);
							}
		});
		sfJsztSyztNoIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								isJszt_syzt_sfyz = false;
								sfJsztSyztYesIv.setSelected(false);
								sfJsztSyztNoIv.setSelected(true);
								view_zz_syztxx.setVisibility(View.VISIBLE);
							}
		});
		// Opens the household panel when the jslx label is the literal "住宅类", otherwise the
		// organisation panel. The same test picks which panel to close.
		jsztxxTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(jsztxxTv.getText().toString().equals("展开")){
					jsztxxTv.setText("收起");
					if ("住宅类".equals(jslxTv.getText().toString().trim())) {
						jsztxxView.setVisibility(View.VISIBLE);
					} else {
						jsztxxCyGgfwView.setVisibility(View.VISIBLE);
					}
				}else{
					jsztxxTv.setText("展开");
					if ("住宅类".equals(jslxTv.getText().toString().trim())) {
						jsztxxView.setVisibility(View.GONE);
					} else {
						jsztxxCyGgfwView.setVisibility(View.GONE);
					}
				}
			}
		});
		syztxxTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(syztxxTV.getText().toString().equals("展开")){
					syztxxTV.setText("收起");
					syztxxView.setVisibility(View.VISIBLE);
				}else{
					syztxxTV.setText("展开");
					syztxxView.setVisibility(View.GONE);
				}
			}
		});

		// Starts SignActivity with the broadcast action as the "sign" extra. The drawn signature
		// is handled by SignResultReceiver, not through an activity result.
		signIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SignActivity.class);
				intent.putExtra("sign", ACTIVITY_SIGN_ACTIION);//传递签名标识
				startActivity(intent);
			}
		});
		
		// For jslx type 1 the first five land-source codes (indices 0-4) are offered; any other
		// label gets the last three. Example with 8 codes: type 1 gets 0-4 and others get 5-7.
		tdlyTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog = new ActionSheetDialog(getActivity()).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true);
				dialog.setTitle("选择土地来源");
				String title = null;
				for(int i=0;i<PubDef.LzgdTdly.getList().size();i++){
					if (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1))) {
						if (i <= 4) {
							title = PubDef.LzgdTdly.getStrFromCode(PubDef.LzgdTdly.getList().get(i));
							dialog.addItem(title, PubDef.LzgdTdly.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {
									@Override
									public void onItemClick(SheetItem item) {
										tdlyTv.setText(item.label);				
									}	
							});
						}
					} else {
						if (i >= PubDef.LzgdTdly.getList().size()-3) {
							title = PubDef.LzgdTdly.getStrFromCode(PubDef.LzgdTdly.getList().get(i));
							dialog.addItem(title, PubDef.LzgdTdly.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {
									@Override
									public void onItemClick(SheetItem item) {
										tdlyTv.setText(item.label);				
									}	
							});
						}
					}
					
				}
				dialog.show();
			}
		});
		
		// For jslx type 1 indices 4 to 7 are skipped and every other code is offered; other types
		// get the full list. Example with 10 codes: type 1 sees 0-3, 8 and 9.
		jfyyTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog = new ActionSheetDialog(getActivity()).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true);
				dialog.setTitle("选择建房原因");
				String title = null;
				for(int i=0;i<PubDef.LzgdJfyy.getList().size();i++){
					if (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1))) {
						if (i > 3 && i < 8) {
							continue;
						}
					}
					title = PubDef.LzgdJfyy.getStrFromCode(PubDef.LzgdJfyy.getList().get(i));
					dialog.addItem(title, PubDef.LzgdJfyy.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {
						
						@Override
						public void onItemClick(SheetItem item) {
							jfyyTv.setText(item.label);				
						}	
					});	
				}
				dialog.show();
			}
		});
		
		// Changing the construction state clears the completion date, because that date can only
		// be picked while the state is the one with code 3.
		jszkTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog = new ActionSheetDialog(getActivity()).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true);
				dialog.setTitle("选择建设状况");
				String title = null;
				for(int i=0;i<PubDef.LzgdJszk.getList().size();i++){
					title = PubDef.LzgdJszk.getStrFromCode(PubDef.LzgdJszk.getList().get(i));
					dialog.addItem(title, PubDef.LzgdJszk.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {
								@Override
								public void onItemClick(SheetItem item) {
									jszkTv.setText(item.label);	
									jgsjTv.setText("");// 切换建设状况时清空竣工时间
								}	
					});	
				}
				dialog.show();
			}
		});
		// Opens a date picker seeded with the current time that writes its result straight into
		// kgsjTv.
		kgsjTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						DateTimePickDialogUtil dTPDUtil = new DateTimePickDialogUtil(getActivity(),TimeUtil.stampToDate(System.currentTimeMillis()));
						dTPDUtil.dateTimePicKDialog(kgsjTv,System.currentTimeMillis());
					}
		});
		// The completion date can only be picked when the jszk label equals the label of code 3;
		// otherwise a toast is shown and nothing opens.
		jgsjTv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (PubDef.LzgdJszk.getStrFromCode(3).equals(jszkTv.getText().toString().trim())) {
								DateTimePickDialogUtil dTPDUtil = new DateTimePickDialogUtil(getActivity(),TimeUtil.stampToDate(System.currentTimeMillis()));
								dTPDUtil.dateTimePicKDialog(jgsjTv).setOnDismissListener(new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface dialog) {
										// Once the picker closes, both dates are converted to
										// timestamps with the same pattern. If the start is later
										// than the completion date, a toast is shown and the
										// completion date is cleared. If either field is empty, no
										// check is made.
										if (!TextUtils.isEmpty(jgsjTv.getText().toString().trim()) && !TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
											try {
												double kgsj = Double.parseDouble(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
												double jgsj = Double.parseDouble(TimeUtil.dateToStampStr(jgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
												if (kgsj > jgsj) {
													Toast.makeText(getActivity(), "竣工时间不能小于开工时间！", Toast.LENGTH_SHORT).show();
													jgsjTv.setText("");
												}
											} catch (ParseException e) {
												e.printStackTrace();
											}
										}
									}
								});
							}else{
								Toast.makeText(getActivity(), "只有建设情况为竣工才能选择竣工时间！", Toast.LENGTH_SHORT).show();
							}
						}
		});
		fwsyqkTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog = new ActionSheetDialog(getActivity()).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true);
				dialog.setTitle("选择房屋使用情况");
				String title = null;
				for(int i=0;i<PubDef.LzgdFwsyqk.getList().size();i++){
					title = PubDef.LzgdFwsyqk.getStrFromCode(PubDef.LzgdFwsyqk.getList().get(i));
					dialog.addItem(title, PubDef.LzgdFwsyqk.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {
								@Override
								public void onItemClick(SheetItem item) {
									fwsyqkTv.setText(item.label);				
								}	
					});	
				}
				dialog.show();
			}
		});
		sfJsztBccmYesIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								isJszt_sfbccm = true;
								sfJsztBccmYesIv.setSelected(true);
								sfJsztBccmNoIv.setSelected(false);
							}
		});
		sfJsztBccmNoIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								isJszt_sfbccm = false;
								sfJsztBccmYesIv.setSelected(false);
								sfJsztBccmNoIv.setSelected(true);
							}
		});
		jsztZzmmTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog = new ActionSheetDialog(getActivity()).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true);
				dialog.setTitle("选择建设主体政治面貌");
				String title = null;
				for(int i=0;i<PubDef.LzgdZzmm.getList().size();i++){
					title = PubDef.LzgdZzmm.getStrFromCode(PubDef.LzgdZzmm.getList().get(i));
					dialog.addItem(title, PubDef.LzgdZzmm.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {
								@Override
								public void onItemClick(SheetItem item) {
									jsztZzmmTv.setText(item.label);				
								}	
					});	
				}
				dialog.show();
			}
		});
		jsztXzEt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog = new ActionSheetDialog(getActivity()).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true);
				dialog.setTitle("选择建设主体性质");
				String title = null;
				for(int i=0;i<PubDef.LzgdJsztXz.getList().size();i++){
					title = PubDef.LzgdJsztXz.getStrFromCode(PubDef.LzgdJsztXz.getList().get(i));
					dialog.addItem(title, PubDef.LzgdJsztXz.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {
								@Override
								public void onItemClick(SheetItem item) {
									jsztXzEt.setText(item.label);				
								}	
					});	
				}
				dialog.show();
			}
		});
		sfSyztBccmYesIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								isSyzt_bccm = true;
								sfSyztBccmYesIv.setSelected(true);
								sfSyztBccmNoIv.setSelected(false);
							}
		});
		sfSyztBccmNoIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								isSyzt_bccm = false;
								sfSyztBccmYesIv.setSelected(false);
								sfSyztBccmNoIv.setSelected(true);
							}
		});
		syztZzmmTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog = new ActionSheetDialog(getActivity()).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true);
				dialog.setTitle("选择建设主体政治面貌");
				String title = null;
				for(int i=0;i<PubDef.LzgdZzmm.getList().size();i++){
					title = PubDef.LzgdZzmm.getStrFromCode(PubDef.LzgdZzmm.getList().get(i));
					dialog.addItem(title, PubDef.LzgdZzmm.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {
								@Override
								public void onItemClick(SheetItem item) {
									syztZzmmTv.setText(item.label);				
								}	
					});	
				}
				dialog.show();
			}
		});
		syztQdfwfsEt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog = new ActionSheetDialog(getActivity()).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true);
				dialog.setTitle("选择使用主体取得房屋方式");
				String title = null;
				for(int i=0;i<PubDef.LzgdSyztqdfwfs.getList().size();i++){
					title = PubDef.LzgdSyztqdfwfs.getStrFromCode(PubDef.LzgdSyztqdfwfs.getList().get(i));
					dialog.addItem(title, PubDef.LzgdSyztqdfwfs.getList().get(i), SheetItemColor.Blue, new OnSheetItemClickListener() {
								@Override
								public void onItemClick(SheetItem item) {
									syztQdfwfsEt.setText(item.label);				
								}	
					});	
				}
				dialog.show();
			}
		});
		// Offers the five entries of resultSelectList. The tag of the picked item is the entry's
		// id, which becomes mResult.
		viewResult.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog = new ActionSheetDialog(getActivity()).builder()
						.setCancelable(true).setCanceledOnTouchOutside(true);
						dialog.setTitle("请选择");
						for(SelectBean bean : resultSelectList){
							dialog.addItem(bean.name, bean.id, SheetItemColor.Blue, new OnSheetItemClickListener() {
								
								@Override
								public void onItemClick(SheetItem item) {
									// Only mResult and the label change here; the isSelect flags
									// in resultSelectList stay as initDatas set them.
									mResult = item.tag;
									tvResult.setText(item.label);
								}	
							});	
						}
						dialog.show();
					}
		});
	}

	/* =========================================================================================
	 * 函数名称: setJslxView
	 * 函数描述：根据建设类型切换显示的控件
	 * 参数说明：
	 * 返 回 值：
	 * ========================================================================================= */
	private void setJslxView(int jslx) {
		// Every section is first hidden and every detail toggle reset to "展开", so the result
		// depends only on jslx and isJszt_syzt_sfyz, not on earlier calls.
		view_fw_zz_cy_gg.setVisibility(View.GONE);
		view_fw_ssny_lsyd.setVisibility(View.GONE);
		view_zt_zz_cy_gg.setVisibility(View.GONE);
		view_zz_syztxx.setVisibility(View.GONE);
		view_fqqtxx_zz.setVisibility(View.GONE);
		view_fqqtxx_cy_gg.setVisibility(View.GONE);
		view_jszt_syzt_sfyz.setVisibility(View.GONE);
		view_jszt.setVisibility(View.GONE);
		fwqtxxView.setVisibility(View.GONE);
		jsztxxView.setVisibility(View.GONE);
		jsztxxCyGgfwView.setVisibility(View.GONE);
		syztxxView.setVisibility(View.GONE);
		fwqtxxTv.setText("展开");
		syztxxTV.setText("展开");
		jsztxxTv.setText("展开");
		// Any non-zero code, even one outside 1 to 5, shows the view_jszt block.
		if (jslx != 0) {
			view_jszt.setVisibility(View.VISIBLE);
		}
		// Type 1 is the only case that shows the same-subject question, and it shows the
		// user-subject section only when isJszt_syzt_sfyz is false.
		if(jslx ==1){
			view_fw_zz_cy_gg.setVisibility(View.VISIBLE);
			view_zt_zz_cy_gg.setVisibility(View.VISIBLE);
			if (!isJszt_syzt_sfyz) {
				view_zz_syztxx.setVisibility(View.VISIBLE);
			} else{
				view_zz_syztxx.setVisibility(View.GONE);
			}
			view_fqqtxx_zz.setVisibility(View.VISIBLE);
			view_jszt_syzt_sfyz.setVisibility(View.VISIBLE);
		}else if(jslx==2){
			view_fw_zz_cy_gg.setVisibility(View.VISIBLE);
			view_zt_zz_cy_gg.setVisibility(View.VISIBLE);
			view_fqqtxx_cy_gg.setVisibility(View.VISIBLE);
		}else if(jslx==3){
			view_fw_zz_cy_gg.setVisibility(View.VISIBLE);
			view_zt_zz_cy_gg.setVisibility(View.VISIBLE);
			view_fqqtxx_cy_gg.setVisibility(View.VISIBLE);
		}else if(jslx==4){
			view_fw_ssny_lsyd.setVisibility(View.VISIBLE);
		}else if(jslx==5){
			view_fw_ssny_lsyd.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Accepts only a TaskLzgdTb. It replaces the record and reruns initDatas, which rebuilds the
     * adapter and the result list and resets originSign and the date baselines.
     */
    @Override
    public void setOrginGallery(Gallery data) {
        if((data!=null)&&(data instanceof TaskLzgdTb)){
        	taskLzgdTb=(TaskLzgdTb)data;
        	initDatas();
        }
    }
    
    /**
     * Writes the form into the given record, which need not be taskLzgdTb. A non-TaskLzgdTb
     * argument is left untouched. Labels go back to codes through PubDef getCodeFromStr.
     */
    @Override
	public boolean save(Gallery data) {
		if (data instanceof TaskLzgdTb) {
			TaskLzgdTb temp = (TaskLzgdTb) data;
			temp.setJslx(PubDef.LzgdJslx.getCodeFromStr(jslxTv.getText().toString().trim()));
			temp.setSfjyfw(isSfjyfw);
			temp.setFwlb(PubDef.LzgdFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()));
			temp.setWysm(wysmEt.getText().toString().trim());
			temp.setJszt(jsztEt.getText().toString().trim());
			temp.setJszt_syzt_sfyz(isJszt_syzt_sfyz);
			temp.setDesc(descEt.getText().toString().trim());
			// Without a new signature the record keeps its current sign.
			if (newSign != null) {
				temp.setSign(newSign);
			}
			
			//农房信息
			temp.setTdly(PubDef.LzgdTdly.getCodeFromStr(tdlyTv.getText().toString()));
			temp.setJfyy(PubDef.LzgdJfyy.getCodeFromStr(jfyyTv.getText().toString()));
			temp.setFwjsyj(fwjsyjEt.getText().toString().trim());
			temp.setXmjszgbm(xmjszgbmEt.getText().toString().trim());
			// Empty area or storey fields leave the record's current numbers unchanged instead of
			// writing zero.
			if (!TextUtils.isEmpty(fwjzmjEt.getText().toString().trim())) {
				temp.setFwjzmj(Double.parseDouble(fwjzmjEt.getText().toString().trim()));
			}
			if (!TextUtils.isEmpty(csEt.getText().toString().trim())) {
				temp.setCs(Integer.parseInt(csEt.getText().toString().trim()));
			}
			temp.setJszk(PubDef.LzgdJszk.getCodeFromStr(jszkTv.getText().toString()));
			// Both dates are stored as timestamp strings in the same "yyyy-MM-dd" pattern the
			// pickers use; a ParseException is printed, and the remaining dates in the block are
			// skipped.
			try {
				if(!TextUtils.isEmpty(kgsjTv.getText().toString().trim())){
					temp.setKgsj(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
				}
				if(!TextUtils.isEmpty(jgsjTv.getText().toString().trim())){
					temp.setJgsj(TimeUtil.dateToStampStr(jgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			temp.setFwsyqk(PubDef.LzgdFwsyqk.getCodeFromStr(fwsyqkTv.getText().toString()));
			temp.setFwjtyt(fwjtytEt.getText().toString().trim());
			
			temp.setJszt_sfbccm(isJszt_sfbccm);
			// An ID number is stored only if it passes personIdValidation. Because an empty string
			// fails that regex, clearing the field keeps the old value in the record.
			if (personIdValidation(jsztSfzhEt.getText().toString())) {
				temp.setJszt_sfzh(jsztSfzhEt.getText().toString().trim());
			}
			temp.setJszt_mz(jsztMzEt.getText().toString().trim());
			temp.setJszt_zy(jsztZyEt.getText().toString().trim());
			// A phone number is written only when PhoneNumUtil.isMobileNO accepts it; otherwise
			// the record keeps its previous value.
			if (PhoneNumUtil.isMobileNO(jsztSjhEt.getText().toString())) {
				temp.setJszt_sjh(jsztSjhEt.getText().toString().trim());
			}
			temp.setJszt_zzmm(PubDef.LzgdZzmm.getCodeFromStr(jsztZzmmTv.getText().toString()));
			temp.setJszt_xz(PubDef.LzgdJsztXz.getCodeFromStr(jsztXzEt.getText().toString()));
			temp.setJszt_tyshxydm(jsztTyshxydmEt.getText().toString().trim());
			temp.setJszt_jszjly(jsztJszjlyEt.getText().toString().trim());
			temp.setJszt_frdb(jsztFrdbEt.getText().toString().trim());
			if (personIdValidation(jsztFrdbsfzhEt.getText().toString())) {
				temp.setJszt_frdbsfzh(jsztFrdbsfzhEt.getText().toString().trim());
			}
			
			temp.setSyzt(syztEt.getText().toString().trim());
			temp.setSyzt_bccm(isSyzt_bccm);
			if (personIdValidation(syztSfzhEt.getText().toString())) {
				temp.setSyzt_sfzh(syztSfzhEt.getText().toString().trim());
			}
			temp.setSyzt_mz(syztMzEt.getText().toString().trim());
			temp.setSyzt_zy(syztZyEt.getText().toString().trim());
			if (PhoneNumUtil.isMobileNO(syztSjhEt.getText().toString())) {
				temp.setSyzt_sjh(syztSjhEt.getText().toString().trim());
			}
			temp.setSyzt_zzmm(PubDef.LzgdZzmm.getCodeFromStr(syztZzmmTv.getText().toString()));
			temp.setSyzt_qdfwfs(PubDef.LzgdSyztqdfwfs.getCodeFromStr(syztQdfwfsEt.getText().toString()));
			temp.setSyzt_jszt_gx(syztJsztGxEt.getText().toString().trim());
		}

		// Returns true on every path, including when nothing was written.
		return true;
	}
	
	/**
	 * Handles the broadcast carrying the drawn signature as Base64 text in the "sign" extra.
	 */
	class SignResultReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				// newSign is set before the record is touched, so save and checkChange see the new
				// signature even when taskLzgdTb is null.
				newSign = intent.getStringExtra("sign");
				//替换保存到工程，直接替换内存对象
				if(taskLzgdTb!=null){
					taskLzgdTb.setSign(newSign);
					if(signIv!=null)
						signIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(newSign), 0, Base64Codec.decode(newSign).length));
				}
			}
		}
	}
	
	/**
	 * Called from onCreateView. The matching unregister is in onDestroyView.
	 */
	private void registReciver(){
		signResultReciver = new SignResultReceiver();
		IntentFilter filter = new IntentFilter(ACTIVITY_SIGN_ACTIION);
		// Registered as not exported (a signature permission before API 33), so the sign result
		// has to come from this app.
		ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, filter);
	}
	
	/**
	 * The listener is read when an item is clicked, so it can be set before or after the view is
	 * created.
	 */
	public void setClickFzListener(ClickFzListener listener){
		this.clickFzListener = listener;
	}
	
	/**
	 * For callers that changed the shared lzgdTbList: redraws the list and swaps between the list
	 * and the empty placeholder by its size.
	 */
	public void refreshLzgdTbList(){
		if(taskLzgdAdapter != null) taskLzgdAdapter.notifyDataSetChanged();
		
		if(lzgdTbList.size()>0){
			lzgdRecyclerview.setVisibility(View.VISIBLE);
			ll_fz_none.setVisibility(View.GONE);
		}else{
			lzgdRecyclerview.setVisibility(View.GONE);
			ll_fz_none.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runtime version of the visibility choice made in initDatas. With isMp true it dereferences
	 * taskPrj, so the project must be non-null.
	 */
	public void setMpjg(boolean isMp){
		if(isMp){
			//符合、正常
			if(taskPrj.getSffz()==1){
				//分幢
				setFz(true);
			}else{
				setFz(false);
			}
		}else{
			lzgdFzView.setVisibility(View.GONE);
			view_lzgd_main.setVisibility(View.GONE);
			view_wyjl_qm.setVisibility(View.VISIBLE);
			viewResult.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Split mode shows the record list and hides the single form and its signature block;
	 * otherwise it does the reverse. Both cases hide the result row.
	 */
	public void setFz(boolean isFz){
		if(isFz){
			lzgdFzView.setVisibility(View.VISIBLE);
			view_lzgd_main.setVisibility(View.GONE);
				
			if(lzgdTbList.size()>0){
				lzgdRecyclerview.setVisibility(View.VISIBLE);
				ll_fz_none.setVisibility(View.GONE);
			}else{
				lzgdRecyclerview.setVisibility(View.GONE);
				ll_fz_none.setVisibility(View.VISIBLE);
			}
			view_wyjl_qm.setVisibility(View.GONE);
		}else{
			lzgdFzView.setVisibility(View.GONE);
			view_lzgd_main.setVisibility(View.VISIBLE);
			view_wyjl_qm.setVisibility(View.VISIBLE);
		}
		viewResult.setVisibility(View.GONE);
	}

	/**
	 * Left empty, so audio media passed in is ignored.
	 */
	@Override
	public void addAudio(Media media) {}

	/**
	 * Reports whether any widget differs from taskLzgdTb, or mResult from the project result. It
	 * dereferences both taskLzgdTb and taskPrj, so both must be non-null.
	 */
	@Override
	public boolean checkChange() {
		// Any difference in this group returns true at once. Codes taken from labels are turned
		// into strings before comparing, and each stored string first goes through
		// StringUtil.getStringIgnoreCase with "null" and "". A blank area or storey field never
		// counts as a change, and a signature counts only when newSign is non-empty and differs
		// from originSign.
		if(
		taskLzgdTb.getJslx()!=PubDef.LzgdJslx.getCodeFromStr(jslxTv.getText().toString().trim())||
		taskLzgdTb.isSfjyfw()!=isSfjyfw||
		!String.valueOf(PubDef.LzgdFwlb.getCodeFromStr(fwlbTv.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwlb(), "null", ""))||
		!wysmEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getWysm(), "null", ""))||
		!jsztEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt(), "null", ""))||
		taskLzgdTb.isJszt_syzt_sfyz()!= isJszt_syzt_sfyz||
		!descEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getDesc(), "null", ""))||
		(!TextUtils.isEmpty(newSign) && !newSign.equals(originSign))||
		
		!String.valueOf(PubDef.LzgdTdly.getCodeFromStr(tdlyTv.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getTdly(), "null", ""))||
		!String.valueOf(PubDef.LzgdJfyy.getCodeFromStr(jfyyTv.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJfyy(), "null", ""))||
		!fwjsyjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwjsyj(), "null", ""))||
		!xmjszgbmEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getXmjszgbm(), "null", ""))||
		(!TextUtils.isEmpty(fwjzmjEt.getText().toString().trim())&&Double.parseDouble(fwjzmjEt.getText().toString().trim())!=taskLzgdTb.getFwjzmj())||
		(!TextUtils.isEmpty(csEt.getText().toString().trim())&&Integer.parseInt(csEt.getText().toString().trim())!=taskLzgdTb.getCs())||
		!PubDef.LzgdJszk.getCodeFromStr(jszkTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszk(), "null", "")))
			return true;
		// Dates are converted with the same pattern as in save and compared with the raw stamps
		// kept in initDatas; an empty date field is never a change. A ParseException is printed
		// and the check moves on.
		try {
			if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim()) && !TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd").equals(m_kgsj))
				return true;
			if (!TextUtils.isEmpty(jgsjTv.getText().toString().trim()) && !TimeUtil.dateToStampStr(jgsjTv.getText().toString().trim(), "yyyy-MM-dd").equals(m_jgsj))
				return true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The remaining fields, then mResult against the project result parsed as in initDatas. ID
		// and phone text is compared as typed, without the checks that save applies before
		// storing.
		return
		!PubDef.LzgdFwsyqk.getCodeFromStr(fwsyqkTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwsyqk(), "null", ""))||
		!fwjtytEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwjtyt(), "null", ""))||
		
		taskLzgdTb.isJszt_sfbccm()!= isJszt_sfbccm||
		!jsztSfzhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_sfzh(), "null", ""))||
		!jsztMzEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_mz(), "null", ""))||
		!jsztZyEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_zy(), "null", ""))||
		!jsztSjhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_sjh(), "null", ""))||
		!PubDef.LzgdZzmm.getCodeFromStr(jsztZzmmTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_zzmm(), "null", ""))||
		!PubDef.LzgdJsztXz.getCodeFromStr(jsztXzEt.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_xz(), "null", ""))||
		!jsztTyshxydmEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_tyshxydm(), "null", ""))||
		!jsztJszjlyEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_jszjly(), "null", ""))||
		!jsztFrdbEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_frdb(), "null", ""))||
		!jsztFrdbsfzhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_frdbsfzh(), "null", ""))||
		
		!syztEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt(), "null", ""))||
		taskLzgdTb.isSyzt_bccm()!= isSyzt_bccm||
		!syztSfzhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_sfzh(), "null", ""))||
		!syztMzEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_mz(), "null", ""))||
		!syztZyEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_zy(), "null", ""))||
		!syztSjhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_sjh(), "null", ""))||
		!PubDef.LzgdZzmm.getCodeFromStr(syztZzmmTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_zzmm(), "null", ""))||
		!PubDef.LzgdSyztqdfwfs.getCodeFromStr(syztQdfwfsEt.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_qdfwfs(), "null", ""))||
		!syztJsztGxEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_jszt_gx(), "null", ""))||

		mResult!=StringUtil.getInt(taskPrj.getResult(), 0);
	}

	/**
	 * Returns false on every call, whatever the form holds.
	 */
	@Override
	public boolean checkChangeWithoutAudio() {
		return false;
	}
	
	/**
	 * Returns the result id picked in the result row, or the one loaded by initDatas if the row
	 * was never used.
	 */
	public int getResult(){
		return mResult;
	}
	/**
	 * Stores the host's keyboard callback, which keyBoardLayoutListener then calls.
	 */
	@Override
	public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister listener){
		onKeyBoardLister = listener;
	}
}
