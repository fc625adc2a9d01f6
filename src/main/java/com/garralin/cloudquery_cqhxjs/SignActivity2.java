/*
 * Lets the user draw a signature in a SignView and returns it to the caller as a Base64 string
 * under the "sign" extra with RESULT_OK. On confirm, the JPEG quality is lowered step by step,
 * then the JPEG is downsampled, until the data is at most 300 KB. Reset clears the drawing, and
 * back just finishes. The activity registers itself with ActivityCollector on create and removes
 * itself on destroy.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.SignView;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;

import java.io.ByteArrayOutputStream;

/**
 * 签名Activity--V2版本
 */
public class SignActivity2 extends Activity {
	private SignView signView;
	private TextView okButton, resetButton;
	private ImageView signImage;
	// 自定义标题栏
	private LinearLayout backLayout;
	private TextView titleText;

	private void setClickListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		// 确定点击事件
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null image means there is nothing to save, so the tap does nothing.
				Bitmap image = signView.getImage();
				if (image != null) {
					// 压缩 Bitmap
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					// Quality goes 90, 80 … 10, then 9, 8 … 1, and each pass re-encodes the
					// original bitmap. The break after quality 1 ends the loop even if the data is
					// still over 300 KB.
					int options = 90;
					while (baos.toByteArray().length > 300 * 1024) {
						baos.reset();
						image.compress(Bitmap.CompressFormat.JPEG, options, baos);
						if(options==1){
							break;
						}
						if (options <= 10) {
							options = options - 1;
						} else {
							options = options - 10;
						}
					}
					// Only reached if quality 1 is still too large. Each pass decodes the current
					// JPEG at a reduced size and re-encodes it at quality 50.
					while (baos.toByteArray().length > 300 * 1024) {
						BitmapFactory.Options newOpts = new BitmapFactory.Options();
						// The division is integer: 700 KB (716800 bytes) / 307200 = 2, sqrt ≈
						// 1.41, ceil = 2, so inSampleSize is 2. A ratio of 10 gives ceil(3.16) =
						// 4.
						Double sampleSize = Math.ceil(Math.sqrt(baos.toByteArray().length/(300*1024)));
						if(sampleSize>2){
							newOpts.inSampleSize = sampleSize.intValue();//设置缩放比例
						}else{
							newOpts.inSampleSize = 2;
						}
						Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length, newOpts);
						baos.reset();//重置baos即清空baos
						bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);//以质量50压缩，把压缩后的数据存放到baos中
						// The downsampled copy is freed on every pass; only the bytes in baos
						// carry over to the next one.
						if(!bitmap.isRecycled()){
							bitmap.recycle();
						}
					}

					byte[] bytes = baos.toByteArray();

					// Both the raw JPEG and its Base64 text are capped, because the Base64 text is
					// what travels in the result Intent.
					if (bytes.length <= 300 * 1024 && Base64Codec.encodeToString(bytes).getBytes().length<=400*1024) {
						try {
							// The source bitmap is recycled before the result is sent; nothing
							// reads it after this point.
							if (!image.isRecycled()) {
								image.recycle();
							}
							Intent intent = new Intent();
							intent.putExtra("sign",
									Base64Codec.encodeToString(bytes));
							setResult(RESULT_OK, intent);
							SignActivity2.this.finish();
						} catch (Exception e) {
							// Reset clears the drawn paths and hides the preview image, so the
							// user can sign again.
							resetButton.callOnClick();
							ToastUtil.showMsgInCenterLong(
									SignActivity2.this, "签名失败，请稍后再试");
						}
					}else{
						resetButton.callOnClick();
						ToastUtil.showMsgInCenterLong(SignActivity2.this,
								"签名失败，请稍后再试");
					}



				}
			}
		});
		// 重置点击事件
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signView.clearPaths();
				signImage.setVisibility(View.GONE);
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_layout);
		// 添加Activity到堆栈
		ActivityCollector.addActivity(this);
		signView = (SignView) findViewById(R.id.sign_view);
		okButton = (TextView) findViewById(R.id.ok);
		resetButton = (TextView) findViewById(R.id.reset);
		signImage = (ImageView) findViewById(R.id.img);
		backLayout = (LinearLayout) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("签名");
		setClickListeners();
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

}
