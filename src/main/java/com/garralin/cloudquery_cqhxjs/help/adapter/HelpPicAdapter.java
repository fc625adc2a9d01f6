/*
 * Shows picture cells for a question, each entry drawn from a remote URL, in-memory bytes or a
 * local path, while an entry with none of these appears as a camera cell for adding a picture.
 * Tapping a filled cell asks the action listener to view it; tapping the camera cell opens
 * PicSourceDialog, whose take and choose buttons are routed to onAddPicture and onItemEdit with
 * the cell's position. Long-pressing a filled cell reports its position to the delete listener.
 * Cell size is fixed in the view holder so three square cells fit across the screen width.
 */
package com.garralin.cloudquery_cqhxjs.help.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.help.PicSourceDialog;
import com.garralin.cloudquery_cqhxjs.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;

import java.util.List;

public class HelpPicAdapter extends RecyclerView.Adapter {
    private List<QuestionAnswerPic> pictures;
    private PicDeleteListener deleteListener;
    private PicActionListener actionListener;

    public HelpPicAdapter(List<QuestionAnswerPic> pictures) {
        this.pictures = pictures;
    }

    public PicViewHolder createPicViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_askquestion_pic, parent, false);

        return new PicViewHolder(view);
    }

    public void bindPic(PicViewHolder holder, int position) {
        final QuestionAnswerPic pic = pictures.get(position);
        // Sources are tried in the order url, picData, path and the first one present wins, so an
        // entry holding both a url and bytes shows the url.
        if (!TextUtils.isEmpty(pic.getUrl())) {
            Glide.with(holder.itemView)
                    .load(pic.getUrl())
                    .apply(new RequestOptions().error(R.mipmap.icon_default))
                    .into(holder.image);
        } else if (pic.getPicData() != null) {
            Glide.with(holder.itemView)
                    .asBitmap()
                    .load(pic.getPicData())
                    .apply(new RequestOptions().error(R.mipmap.icon_default))
                    .into(holder.image);
        } else if(!TextUtils.isEmpty(pic.getPath())){
            Glide.with(holder.itemView)
                    .asBitmap()
                    .load(pic.getPath())
                    .apply(new RequestOptions().error(R.mipmap.icon_default))
                    .into(holder.image);
        } else {
            Glide.with(holder.itemView)
                    .load(R.mipmap.icon_camera)
                    .into(holder.image);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener != null){
                    // The same three-source test as in the loading code decides between a filled
                    // cell and the camera cell, so the two must stay in step.
                    if (!TextUtils.isEmpty(pic.getUrl()) || pic.getPicData() != null || !TextUtils.isEmpty(pic.getPath())) {
                        actionListener.onItemClick2(position);
                    } else {
                        //点加号，弹框选择
                        PicSourceDialog dialog = new PicSourceDialog(holder.itemView.getContext(), position);
                        dialog.setListener(new PicSourceDialog.PicSourceListener() {
                            @Override
                            public void onTakePhoto(int index) {
                                // Taking a photo maps to onAddPicture and choosing one maps to
                                // onItemEdit; actionListener was already checked before the dialog
                                // was built.
                                actionListener.onAddPicture(index);
                                dialog.dismiss();
                            }

                            @Override
                            public void onChoosePhoto(int index) {
                                actionListener.onItemEdit(index);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The camera cell, which has no url, no media and no local path, is not reported for deletion.
                if(TextUtils.isEmpty(pic.getUrl()) && pic.getPicData() == null && TextUtils.isEmpty(pic.getPath()))
                    return false;
                // The reported position is the one captured when the cell was bound.
                if(deleteListener != null){
                    deleteListener.onItemDelete(position);
                }
                return false;
            }
        });
    }

    public void setActionListener(PicActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setDeleteListener(PicDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getItemCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindPic((PicViewHolder)holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPicViewHolder(viewGroup, i);
    }

    //图片viewholder
    class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public PicViewHolder(View itemView) {
            super(itemView);
            // Cells are square with a side of one third of the screen width less 20dp; with a
            // 1080px screen where 20dp comes out as 60px, each side is (1080 - 60) / 3 = 340px,
            // integer division dropping any remainder.
            int width = itemView.getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(itemView.getContext(), 20.0F);

            itemView.setLayoutParams(new LinearLayout.LayoutParams(width / 3, width / 3));
            // Padding of 4dp left and right and 2dp top and bottom sits inside that fixed size, so
            // it shrinks the image rather than the cell.
            itemView.setPadding(DensityUtil.dip2px(itemView.getContext(), 4.0F),DensityUtil.dip2px(itemView.getContext(), 2.0F),DensityUtil.dip2px(itemView.getContext(), 4.0F),DensityUtil.dip2px(itemView.getContext(), 2.0F));
            image = itemView.findViewById(R.id.item_askquestion_pic_iv);
        }
    }

    //长按删除接口
    public interface PicDeleteListener{
        void onItemDelete(int position);
    }

    //单击动作接口
    public interface PicActionListener{
        void onItemClick2(int position);//点击查看图片
        void onItemEdit(int position);//选相册编辑
        void onAddPicture(int position);//相机编辑
    }
}
