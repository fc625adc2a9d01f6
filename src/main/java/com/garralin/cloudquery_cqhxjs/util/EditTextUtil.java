/*
 * Adjusts an EditText's hint size and cursor: the hint is rebuilt as a spanned string sized in dp,
 * and the cursor is moved to the end of the text.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

public class EditTextUtil {

	public static void setHintTextSize(EditText editText, int textSize){
		// The hint must already be set, or getHint returns null and toString throws.
		String str = editText.getHint().toString();
		setHintTextSize(editText, str, textSize);
	}
	
	public static void setHintTextSize(EditText editText, String str , int textSize){
		SpannableString spannableString = new SpannableString(str);
		// true reads textSize as dp, and the span covers the whole hint.
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize, true);
		spannableString.setSpan(sizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setHint(new SpannedString(spannableString));
	}

	public static void setSelection(EditText editText) {
		Editable etext = editText.getText();
		// The position uses the full length. With "  ab", the cursor lands at 4.
		int position = etext.length();
		editText.setSelection(position);
	}
}
