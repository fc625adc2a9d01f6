/*
 * Shows an in-layout rename overlay for either an interest group or a single interest point, and
 * performs the rename in two steps. First it sends a GET request to the server, using the URL
 * prefix from the app's survey logic. Only after that request succeeds does it update the local
 * database through InterestDbManager. open sets the mode and the target beans, builds or re-shows
 * the overlay and focuses the input, and the OK button then acts on the chosen mode. A successful
 * rename dismisses the overlay and sends a "com.interest.data_change" broadcast, and pending
 * requests live in a CompositeDisposable that dismiss disposes and open replaces.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.rename;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.storage.InterestDbManager;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.FilterUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class RenameDialog {

	public static int GROUP_MODE = 1; // 组模式
	public static int POINT_MODE = 2; // 点模式

	private Context context;
	private ViewGroup parentView;
	private View rootView;
	private TextView cancelView;
	private TextView okView;
	private EditText inputView;
	private TextView titleView;
	private SurveyApp app;
	/**
	 * Receives the failure text from InterestDbManager's rename calls, and that text is then shown
	 * as a toast.
	 */
	private StringBuffer errorMessage = new StringBuffer();

	// 修改模式
	private int mode = GROUP_MODE;
	private InterestBean groupBean;
	private InterestBean.InterestPointBean pointBean;

	private ProgressDialog progressDialog;
	/**
	 * open replaces this with a fresh instance, because a disposed CompositeDisposable immediately
	 * disposes anything added to it later.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();

	public RenameDialog(Context context, ViewGroup parentView) {
		super();
		this.context = context;
		this.parentView = parentView;
		// The context must be an Activity, since any other Context makes this cast throw
		// ClassCastException; dismiss relies on the same cast to get the window token.
		this.app = (SurveyApp)(((Activity)context).getApplication());
	}

	/**
	 * Sends the point rename to the server and applies it locally on success; both branches of the
	 * group-name check build the same query, the point id plus the URL-encoded new name.
	 */
	private void renamePoint(final InterestBean.InterestPointBean bean0, final String text1) {
		if(progressDialog == null){
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setMessage("请稍后...");
		progressDialog.show();
		String str = "/interestPoint/updateInterestPoint.action";
		String params;
		if(bean0.getGroupName() == null || bean0.getGroupName().equals("")){
			params = "?id="+bean0.getPointId()+"&name="+Uri.encode(text1);
		} else{
			params = "?id="+bean0.getPointId()+"&name="+Uri.encode(text1);
		}
		str = str + params;

		// The subscription is kept in disposables so that dismiss can cancel a request that has
		// not answered yet.
		Disposable subscription = HttpApiClient.getInstance().getText(app.getSurveyLogic().getUrlPrefix(), str)
				.compose(RxJavaUtil.transformerToMain())
				.subscribe(new Consumer<String>() {

					@Override
					public void accept(String result) {
						if (null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The local database changes only after the server call succeeded; if the
						// local update fails, the overlay stays open and the error is toasted.
						if (!InterestDbManager.getInstance(context).renamePoint(bean0, inputView.getText().toString(), errorMessage)) {
							Toast.makeText(context, errorMessage.toString(), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, "重命名成功！", Toast.LENGTH_SHORT).show();
							dismiss();
							// 通知刷新
							Intent broadIntent = new Intent("com.interest.data_change");
							context.sendBroadcast(broadIntent);
						}
					}
				}, new Consumer<Throwable>() {

					@Override
					public void accept(Throwable throwable) {
						if (null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// String.valueOf turns a null message into "null", so the contains check
						// cannot throw. A message containing "Bad Request" is reported as an
						// illegal-character hint, and any other message is shown as is.
						String message = String.valueOf(throwable.getMessage());
						if(message.contains("Bad Request")){
							Toast.makeText(context, "输入了非法字符！请修改!", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
		disposables.add(subscription);
	}

	private void createView() {
		// Inflated without a parent because show2 attaches it to parentView itself at match-parent
		// size.
		rootView = LayoutInflater.from(context).inflate(R.layout.add_new_group_layout, null);
		cancelView = (TextView) rootView.findViewById(R.id.cancel);
		titleView = (TextView) rootView.findViewById(R.id.title_name);
		okView = (TextView) rootView.findViewById(R.id.ok);
		inputView = (EditText)rootView.findViewById(R.id.edit_et);


		InputFilter inputFilter = FilterUtil.getInputFilter(context, "输入了非法字符", "[A-Za-z0-9_\\-\\u4e00-\\u9fa5\\p{P}]+");
		inputView.setFilters(new InputFilter[]{inputFilter});


		bindListeners();
	}

	private void bindListeners() {
		rootView.findViewById(R.id.back_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Returning true consumes every touch that reaches the overlay, so views underneath never
		// receive it.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a group, the bean is checked before the text; for a point, the text is
				// checked before the bean; a mode matching neither constant makes OK do nothing.
				if(mode == GROUP_MODE){
					if(groupBean == null) {
						Toast.makeText(context, "组信息为空！", Toast.LENGTH_SHORT).show();
						return;
					}
					if(inputView.getText() == null || inputView.getText().toString().equals("")){
						Toast.makeText(context, "请输入分组名称", Toast.LENGTH_SHORT).show();
						return;
					}
					// 先做后台请求操作
					if(progressDialog == null){
						progressDialog = new ProgressDialog(context);
					}
					progressDialog.setMessage("请稍后...");
					progressDialog.show();
					String str = "/interestPoint/renameInterestGroup.action";
					// The new name is URL-encoded before it is added to the query string.
					String params = "?groupId="+groupBean.getGroupId()+"&groupName="+ Uri.encode(inputView.getText().toString());
					str = str + params;

					Disposable subscription = HttpApiClient.getInstance().getText(app.getSurveyLogic().getUrlPrefix(), str)
							.compose(RxJavaUtil.transformerToMain())
							.subscribe(new Consumer<String>() {

								@Override
								public void accept(String result) {
									if (null != progressDialog && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									// The text is read again on success, and this value goes both
									// to the database and into the broadcast's "renameGroupName"
									// extra.
									String text = inputView.getText().toString();
									// 然后更新数据库
									if (!InterestDbManager.getInstance(context).renameGroup(groupBean, text, errorMessage)) {
										Toast.makeText(context, errorMessage.toString(), Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(context, "重命名成功！", Toast.LENGTH_SHORT).show();
										dismiss();
										// 通知刷新
										Intent broadIntent = new Intent("com.interest.data_change");
										broadIntent.putExtra("renameGroupName", text);
										context.sendBroadcast(broadIntent);
									}
								}
							}, new Consumer<Throwable>() {

								@Override
								public void accept(Throwable throwable) {
									if (null != progressDialog && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									String message = String.valueOf(throwable.getMessage());
									if(message.contains("Bad Request")){
										Toast.makeText(context, "输入了非法字符！请修改!", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
									}
								}
							});
					disposables.add(subscription);
				}
				else if(mode == POINT_MODE){
					if(inputView.getText() == null || inputView.getText().toString().equals("")){
						Toast.makeText(context, "请输入收藏点名称", Toast.LENGTH_SHORT).show();
						return;
					}
					if(pointBean != null) {
						renamePoint(pointBean, inputView.getText().toString());
					} else{
						Toast.makeText(context, "无收藏点信息", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		});
	}

	protected void show2() {
		// If the view is not attached, it is created when null (on first open or after dismiss
		// cleared it) and added full-size; otherwise it is only made visible again.
		if (!ViewUtil.checkViewAdded(parentView, rootView)) {
			if (rootView == null) {
				createView();
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			parentView.addView(rootView, params);
		}
		else {
			rootView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 打开对话框
	 */
	public void open(int mode, InterestBean groupBean, InterestBean.InterestPointBean pointBean){
		this.mode = mode;
		this.groupBean = groupBean;
		this.pointBean = pointBean;
		// show2 has to run before the title and hint are set, because createView is what assigns
		// titleView and inputView.
		show2();
		if(this.mode == GROUP_MODE){
			titleView.setText("分组重命名");
			// The current name is shown only as a hint, so the input starts empty and OK rejects
			// it until something is typed.
			inputView.setHint(groupBean != null ? groupBean.getGroupName() : "");
		} else if(this.mode == POINT_MODE){
			titleView.setText("收藏点重命名");
			inputView.setHint(pointBean != null ? pointBean.getName() : "");
		}
		disposables = new CompositeDisposable();

		inputView.setFocusable(true);
		inputView.setFocusableInTouchMode(true);
		inputView.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputView, 0) ;
	}

	public boolean isShowing(){
		// Returns false after dismiss, because dismiss clears rootView.
		return rootView != null && rootView.getVisibility() == View.VISIBLE;
	}

	public void dismiss(){
		if(rootView != null){
			// Removing and nulling the view makes the next open inflate a fresh overlay with an
			// empty input.
			parentView.removeView(rootView);
			rootView = null;
		}
		if(disposables!=null&&!disposables.isDisposed()){
			// Disposing cancels any request still in flight, so its callbacks no longer reach the
			// removed views.
			disposables.dispose();
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((Activity)context).getWindow().getDecorView().getWindowToken(),0);
	}

}
