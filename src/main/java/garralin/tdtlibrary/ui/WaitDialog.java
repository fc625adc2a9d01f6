/*
 * Shows a wait dialog that touches outside cannot close, with its label text set at construction;
 * every constructor chains to the single-context one, which inflates the layout and finds the
 * label before any text is set. Any key press, back included, first notifies the optional callback
 * with (null, 0, null) and then cancels the dialog.
 */
package garralin.tdtlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import garralin.tdtlibrary.R;
import garralin.tdtlibrary.util.ICallBack;

/**
 * 进度等待框
 * 
 */
public class WaitDialog extends Dialog {
	/** 默认信息显示 */
	private static final String defaultMsg = "请稍后...";

	/** 显示等待信息 */
	private TextView txtView;

	private ICallBack callBack;

	public WaitDialog(Context context) {
		super(context, R.style.waitDialog);
		setContentView(R.layout.wait_dialog);
		txtView = (TextView) findViewById(R.id.waitMsgView);
		setCanceledOnTouchOutside(false);
	}

	public WaitDialog(Context context, ICallBack callBack) {
		this(context);
		this.callBack = callBack;
	}

	public WaitDialog(Context context, String msg) {
		this(context);
		// A null or whitespace-only message falls back to the default text.
		if (msg == null || msg.trim().length() == 0) {
			msg = defaultMsg;
		}
		txtView.setText(msg);
	}

	public WaitDialog(Context context, String msg, ICallBack callBack) {
		this(context, msg);
		this.callBack = callBack;
	}

	/**
	 * 处理按键事件：通知回调并关闭对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (callBack != null) {
			callBack.callBack(null, 0, null);
		}
		cancel();
		return true;
	}
}
