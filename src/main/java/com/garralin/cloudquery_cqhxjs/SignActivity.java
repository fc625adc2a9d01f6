/*
 * Captures a handwritten signature and sends it as a Base64 JPEG string in a system broadcast
 * limited to this app's package. The caller's REQUESTCODE, f_fieldName and sign extras are read in
 * onCreate and echoed back in the result. The OK handler first lowers JPEG quality, then lowers
 * resolution, until the data fits in about 300 KB. On failure it clears the drawing and shows a
 * toast instead of finishing.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.SignView;
import com.garralin.cloudquery_cqhxjs.wyjz.util.EncodeUtil;

import java.io.ByteArrayOutputStream;

/**
 * 签名控件
 */
public class SignActivity extends Activity {
	private SignView signView;
	private TextView okButton;
	private TextView resetButton;
	private ImageView imageView;
	/**
	 * Action of the result broadcast, from the incoming "sign" extra, or com.leader.sign_result
	 * when that is empty.
	 */
	private String signAction;
	private LinearLayout backLayout;
	private TextView titleView;
	/** 返回请求控件标识 **/
	private int requestCode = -1;
	/** 返回请求控件标识 **/
	private String fieldName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign_layout);

		requestCode = getIntent().getIntExtra("REQUESTCODE", -1);
		// 返回请求控件标识
		fieldName = getIntent().getStringExtra("f_fieldName");

		signAction = getIntent().getStringExtra("sign");
		// Added here and removed in onDestroy, so ActivityCollector.finishAll can close this
		// screen.
		ActivityCollector.addActivity(this);

		signView = (SignView) findViewById(R.id.sign_view);
		okButton = (TextView) findViewById(R.id.ok);
		resetButton = (TextView) findViewById(R.id.reset);
		imageView = (ImageView) findViewById(R.id.img);
		backLayout = (LinearLayout) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText("签名");
		initListeners();
	}

	@Override
	protected void onDestroy() {
		Log.i("haha", "SignActivity onDestroy  " + this.toString());
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("haha", "SignActivity onPause: " + this.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("haha", "SignActivity onResume: " + this.toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("haha", "SignActivity onStart: " + this.toString());
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("haha", "SignActivity onStop: " + this.toString());
	}

	/**
	 * 事件监听
	 */
	private void initListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SignActivity.this.finish();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bitmap bmp = null;
				bmp = signView.getImage();

				if (bmp != null) {
					Intent intent = new Intent();
					// Identifiers are copied back only when supplied, so a receiver can tell which
					// field requested the signature.
					if (requestCode != -1) {
						intent.putExtra("REQUESTCODE", requestCode);
					}
					if (!TextUtils.isEmpty(fieldName)) {
						intent.putExtra("f_fieldName", fieldName);
					}
					if (!TextUtils.isEmpty(signAction)) {
						intent.setAction(signAction);
					} else {
						intent.setAction("com.leader.sign_result");
					}
					// Quality steps from 100 to 90, 80 … 10, then 9 … 1, while the output exceeds
					// 307200 bytes (30 * 10240), stopping after quality 1 whatever the size.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					int mArg = 90;
					while (baos.toByteArray().length > 30 * 10240) { // 循环判断如果压缩后图片是否大于300kb,大于继续压缩
						baos.reset();// 重置baos即清空baos
						bmp.compress(Bitmap.CompressFormat.JPEG, mArg, baos);// 这里压缩变为指定mArg值，把压缩后的数据存放到baos中
						if (mArg == 1) {
							break;
						}

						if (mArg <= 10) {
							mArg -= 1;
						} else {
							mArg -= 10;
						}
					}

					// If quality alone was not enough, the JPEG is decoded at reduced resolution
					// and re-encoded at quality 50, repeating while it is too large. The sample
					// size is ceil(sqrt(len / 307200)) with integer division, and at least 2:
					// 1000000 bytes gives 3, sqrt 1.73, size 2; 5000000 gives 16, size 4. Each
					// pass decodes the previous output, so the reductions compound.
					while (baos.toByteArray().length > 30 * 10240) { // 再将图片压缩
						BitmapFactory.Options options = new BitmapFactory.Options();
						Double i = Math.ceil(Math.sqrt(baos.toByteArray().length / (30 * 10240)));
						int sampleSize = 2;
						if (i > 2.0) {
							sampleSize = i.intValue();
						}
						options.inSampleSize = sampleSize;
						Bitmap originBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,baos.toByteArray().length, options);
						baos.reset();// 重置baos即清空baos
						originBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
						if (!originBitmap.isRecycled()) {
							originBitmap.recycle(); // 回收图片所占的内存
						}
					}

					// On the failure path the drawing is cleared through the reset handler and the
					// screen stays open for another try.
					byte[] data = baos.toByteArray();
					if (data.length > 30 * 10240) {
						resetButton.callOnClick();
						ToastUtil.showMsgInCenterLong(SignActivity.this, "签名失败，请稍后再试");
						return;
					}
					try {
						intent.putExtra("sign", EncodeUtil.Base64Codec.encodeToString(data));
						// setPackage limits the system broadcast to receivers in this app's own
						// package.
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
						// The bitmap is recycled only after the data has been sent.
						if (!bmp.isRecycled()) {
							bmp.recycle();
						}
						finish();
					}catch (Exception e){
						resetButton.callOnClick();
						ToastUtil.showMsgInCenterLong(SignActivity.this, "签名失败，请稍后再试");
					}

				}
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empties the canvas so the next OK holds only new strokes, and hides the preview
				// image.
				signView.clearPaths();
				imageView.setVisibility(View.GONE);
			}
		});
	}

}
