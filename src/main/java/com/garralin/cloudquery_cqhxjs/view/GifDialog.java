/*
 * Plays a GIF and closes either on a tap or after the movie's length plus 200 ms. On dismiss it
 * stores a true flag in the "gif" preferences, with the key chosen by type. setType and
 * setGifResId are read in onCreate, so they must be called before the dialog is first shown.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

/**
 * gif对话框
 */
public class GifDialog extends Dialog {
	private Context context;
	/**
	 * 1 writes isHome and 2 writes isNewAdd on dismiss. Any other value writes no key.
	 */
	private int type;//类型，决定关闭时记录的标记
    private int gifResId;

	public GifDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}

	public void setType(int type) {
		this.type = type;
	}

    public void setGifResId(int resId) {
        this.gifResId = resId;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alg_gif);
		final MyGifView gif = (MyGifView) findViewById(R.id.gif);

		if (type == 1) {
			gif.setMovieResource(R.drawable.timg);
		} else if (type == 2) {
			gif.setMovieResource(R.drawable.timg);
		}

        // 如果指定了另一个gif资源，则优先显示指定的gif资源
        if (gifResId != 0) {
            // A non-zero resource ID replaces the movie chosen by type. With a type other than 1
            // or 2 and no ID, no movie resource is set.
            gif.setMovieResource(gifResId);
        }

		// 点击关闭
		TextView gifTv = (TextView) findViewById(R.id.gif_tv);
		gifTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
		// 延时关闭
		final Handler handler = new Handler();
		// The delay comes from getMovieTime, so the dialog closes 200 ms after the movie's length.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}
		}, gif.getMovieTime() + 200);

		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@SuppressLint("CommitPrefEdits")
            @Override
			public void onDismiss(DialogInterface dialog) {

				SharedPreferences.Editor preferences = context.getSharedPreferences("gif",
						Context.MODE_PRIVATE).edit();
				if (type == 1) {
					preferences.putBoolean("isHome", true);
				} else if (type == 2) {
					preferences.putBoolean("isNewAdd", true);
				}
				// commit writes synchronously. For types other than 1 and 2 it commits an empty
				// edit.
				preferences.commit();
			}
		});
	}
}
