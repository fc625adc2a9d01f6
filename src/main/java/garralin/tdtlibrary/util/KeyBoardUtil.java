/*
 * Hides the soft keyboard for an activity and returns quietly when the activity is null.
 */
package garralin.tdtlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘相关方法
 */
public class KeyBoardUtil {
	/**
	 * 隐藏软键盘（不论当前是否显示）
	 */
	public static void hideSoftInptAlways(Activity activity) {
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With nothing focused, the decor view's window token is used so the hide request still
		// targets this window.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
