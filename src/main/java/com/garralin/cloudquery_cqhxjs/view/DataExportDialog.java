/*
 * Shows a titleless progress dialog for a transfer, with a title, a description, a bar with byte
 * counts and a percentage, and a close icon and action button that both dismiss it. Before show(),
 * the setters for title, description, max and the detail and upload flags only store values, and
 * onCreate applies them once it has looked up the views. Setters that touch views directly do
 * nothing, or fail, until then. updateProgress drives the bar and keeps the action button disabled
 * until the transfer completes.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

import java.text.DecimalFormat;

public class DataExportDialog extends Dialog {

	private CharSequence title;
	private String description;
	private TextView titleView,titleTypeView;
	private TextView descView;
	private TextView cancelView;
	private ProgressBar progressBar;
	private Button actionButton;
	private TextView downloadedView;
	private TextView totalView;
	private TextView percentView;
	/**
	 * When false, onCreate hides the size row and the title bar and enlarges the description text.
	 */
	private boolean detailVisible = true;
	private boolean uploading = false;
	private LinearLayout sizeLayout;
	public DataExportDialog(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		title = "";
		description = "";
	}

	private ImageView closeView;
	private DecimalFormat sizeFormat = new DecimalFormat("#0.00");

	/**
	 * Uses two decimals and 1024-based units: 0 gives "0B", 1536 gives "1.50KB", and from 1048576
	 * up the result is in MB, so 3145728 gives "3.00MB".
	 */
	private String formatSize(long byteNum) {
		if (byteNum == 0) {
			return "0B";
		} else if (byteNum < 1024*1024) {
			return sizeFormat.format(byteNum * 1.0 / 1024) + "KB";
		} else {
			return sizeFormat.format(byteNum * 1.0 / 1024 / 1024) + "MB";
		}
	}

	private int max = 100;
	private DecimalFormat percentFormat = new DecimalFormat("#0");

	/**
	 * onCreate applies the stored value too, so a call made before show() still takes effect.
	 */
	public void setMax(int max) {
		this.max = max;
		if (null != progressBar) {
			this.progressBar.setMax(this.max);
		}
	}

	/**
	 * Needs onCreate to have run, since it uses the views without null checks. The bar scales by
	 * max, while the label always uses 100: with max 1000, 512 of 2048 bytes sets progress 250 and
	 * shows "25%". Once downloaded reaches total, including 0 of 0, no division happens and the
	 * button turns clickable with the blue background.
	 */
	public void updateProgress(long downloadedSize, long totalSize) {
		this.downloadedView.setText(formatSize(downloadedSize));
		this.totalView.setText(formatSize(totalSize));
		// 这里获取百分比
		if (downloadedSize < totalSize) {
			this.actionButton.setClickable(false);
			this.actionButton.setBackgroundResource(R.drawable.button_gray_bg);
			Log.i("upload","updateProgress: "+this.max+", "+(int) (max * 1.0f *downloadedSize/ totalSize));
			this.progressBar.setProgress((int) (max * 1.0f *downloadedSize/ totalSize));
			this.percentView.setText(percentFormat.format(100.0f * downloadedSize / totalSize) + "%");
		} else {
			this.actionButton.setClickable(true);
			this.actionButton.setBackgroundResource(R.drawable.button_blue_bg);
			this.progressBar.setProgress(this.max);
			this.percentView.setText("100%");
		}

	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		if (null != cancelView) {
			cancelView.setVisibility(View.VISIBLE);
			cancelView.setOnClickListener(cancelListener);
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setPercentFormat(DecimalFormat percentFormat){
		this.percentFormat = percentFormat;
	}

	public void setDetailVisible( boolean detailVisible){
		this.detailVisible = detailVisible;
	}
	/**
	 * Writes the view at once, so it needs onCreate to have run, unlike setDescription, which only
	 * stores the text.
	 */
	public  void  updateDescription(String s){
		this.description = s;
		descView.setText(description);
	}
	/**
	 * Before onCreate this only records the flag, and onCreate then shows the size row.
	 */
	public void setUploading(boolean uploading){
		this.uploading =uploading;
		if(uploading&&descView!=null){
			descView.setText("数据上传中...");
		}
	}
	public void setStatusText(String statusStr){
		if(descView!=null){
			descView.setText(statusStr);
		}
	}

	public void setCancelVisible(boolean cancelVisible){
		if(null != cancelView) {
			if(cancelVisible) {
				cancelView.setVisibility(View.VISIBLE);
			}else{
				cancelView.setVisibility(View.GONE);
			}
		}
	}
	public void setCloseVisible(boolean closeVisible){
		if(null != closeView) {
			closeView.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_data_export);
		sizeLayout = (LinearLayout) findViewById(R.id.dlg_data_export_size);
		RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.dlg_data_export_title);
		descView = (TextView) findViewById(R.id.dlg_data_export_descr_tv);
		// Runs before the detail check, so detailVisible false still hides the size row while
		// uploading.
		if(uploading){
			sizeLayout.setVisibility(View.VISIBLE);
		}

		if(!detailVisible) {
			sizeLayout.setVisibility(View.INVISIBLE);
			// INVISIBLE keeps the space of the hidden rows in the layout.
			rLayout.setVisibility(View.INVISIBLE);
			descView.setTextSize(17);
		}
		titleView = (TextView) findViewById(R.id.dlg_data_export_title_tv);
		titleTypeView = (TextView) findViewById(R.id.dlg_data_export_title_type_tv);
		closeView = (ImageView) findViewById(R.id.dlg_data_export_iv_close);
		progressBar = (ProgressBar) findViewById(R.id.dlg_data_export_pb);
		downloadedView = (TextView) findViewById(R.id.dlg_data_export_tv_downloadedsize);
		totalView = (TextView) findViewById(R.id.dlg_data_export_tv_totalsize);
		percentView = (TextView) findViewById(R.id.dlg_data_export_tv_percent);
		actionButton = (Button) findViewById(R.id.dlg_data_export_btn);
		cancelView = (TextView) findViewById(R.id.cancel_tv);
		// An empty title or description leaves the text the layout defines.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		if (!TextUtils.isEmpty(description)) {
			descView.setText(description);
		}

		progressBar.setMax(max);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
