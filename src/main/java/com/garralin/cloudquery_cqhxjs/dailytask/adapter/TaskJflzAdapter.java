/*
 * Renders TaskJflzFw records as item_task_lagd rows. Each row has a numbered label with the
 * record's tbbh and a status text. The status wording and colour come from the task state, or, for
 * other states, from whether any field has been filled in. Row numbers count down from the list
 * size. Taps hand the whole record to an ItemClickListener, which must be set before rows are
 * bound.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;

import java.util.List;

public class TaskJflzAdapter extends RecyclerView.Adapter<TaskJflzAdapter.JflzHolder> {

	private List<TaskJflzFw> TaskJflzFws;
	private Context mContext;
	private ItemClickListener mItemClickListener;

	public TaskJflzAdapter(List<TaskJflzFw> fws,Context context) {
		this.TaskJflzFws = fws;
		this.mContext = context;

	}
	/**
	 * Counts the media GalleryDao stores under the record's id and answers true when there is at
	 * least one.
	 */
	private boolean hasMedia(TaskJflzFw bizJflz){
		int count=GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(bizJflz.getId(),new StringBuffer());
		return count>0?true:false;
	}

	/**
	 * A record counts as filled in when any one of three holds: jslx is non-zero, desc is
	 * non-empty, or sign is non-empty. They are checked in that order and the first hit returns.
	 */
	private boolean isTx(TaskJflzFw b) {
		if (b.getJslx() != 0) {
			return true;
		}
		if (!TextUtils.isEmpty(b.getDesc()))
			return true;
		return !TextUtils.isEmpty(b.getSign());//有签名
	}

	@Override
	public int getItemCount() {
		return TaskJflzFws==null?0:TaskJflzFws.size();
	}

	@Override
	public void onBindViewHolder(JflzHolder holder, int position) {
		final TaskJflzFw item = TaskJflzFws.get(position);
		// Rows with needhc set get opaque red (ARGB 0xffff0000) number text; all others get dark
		// grey.
		if(item.isNeedhc()){
			holder.fileNoText.setTextColor(0xffff0000);
		}else{
			holder.fileNoText.setTextColor(Color.parseColor("#333333"));
		}
		// Numbers run backwards: with 5 items, position 0 shows 5 and position 4 shows 1.
		holder.fileNoText.setText("房屋"+(TaskJflzFws.size()-position)+"："+item.getTbbh());
		if(!TextUtils.isEmpty(item.getTbbh())){
			// When tbbh contains "F" after its first character, only the part from the first "F"
			// on is shown, so "12F3" becomes "F3". With an "F" at index 0, or none at all, the
			// full tbbh stays.
			if(item.getTbbh().indexOf("F")>0){
				String fjno = item.getTbbh().substring(item.getTbbh().indexOf("F"));
				if(!TextUtils.isEmpty(fjno))
					holder.fileNoText.setText("房屋"+(TaskJflzFws.size()-position)+"："+fjno);
			}
		}

		// States 1 and 4 have fixed labels and colours; any other state is labelled by isTx.
		switch (item.getTaskState()){
			case 1:
				holder.txText.setTextColor(0xff2aa300);
				holder.txText.setText("已调查");
				break;
			case 4:
				holder.txText.setTextColor(0xff4287ff);
				holder.txText.setText("补充调查");
				break;
			default:
				if(isTx(item)){
					holder.txText.setTextColor(Color.parseColor("#3a9efb"));
					holder.txText.setText("已填写");
				}else{
					holder.txText.setTextColor(Color.parseColor("#666666"));
					holder.txText.setText("未填写");
				}
		}
		
		// The listener is attached only if one exists at bind time. Rows bound earlier stay
		// unclickable until rebound, and a recycled view keeps its previous click handler.
		if(mItemClickListener!=null){
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mItemClickListener.onItemClick(item);
				}
			});
		}
		
		
	}

	@Override
	public JflzHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context mContext = parent.getContext();
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_lagd, parent, false);
		return new JflzHolder(view);
	}
	class JflzHolder extends RecyclerView.ViewHolder{
		TextView fileNoText;
		TextView txText;
		TextView needHcText;
		public JflzHolder(View itemView) {
			super(itemView);
			needHcText = (TextView) itemView.findViewById(R.id.needhc);
			fileNoText = (TextView) itemView.findViewById(R.id.tv_fz_tbbh);
			txText = (TextView) itemView.findViewById(R.id.tv_fz_tx);
		}
	}

	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}

	public interface ItemClickListener{
		void onItemClick(TaskJflzFw lzgd);
	}
}
