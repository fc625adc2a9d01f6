/*
 * Renders a list of Answer items into rows with an avatar, name, time, content, optional delete
 * and reply controls, and a nested picture grid. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which pass the work to newAnswerViewHolder and bindAnswer. bindAnswer picks
 * one of two row styles from the AnswerName fixed at construction and routes clicks to the three
 * listener interfaces. Listeners are read from fields when a click happens, so a setter called
 * after binding still takes effect. A picture tap stores that answer's pictures on the shared
 * SurveyApp and then opens PicShowActivity.
 */
package com.garralin.cloudquery_cqhxjs.help.adapter;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.PicShowActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.entity.AnswerName;
import com.garralin.cloudquery_cqhxjs.help.bean.Answer;

import java.util.List;

public class AnswerListAdapter extends RecyclerView.Adapter {
    private List<Answer> answers;
    private SurveyApp surveyApp;
    private String currentUserId;
    /**
     * Set only in the constructor and never changed, so every row of one adapter takes the same
     * branch in bindAnswer. A recycled holder therefore never keeps state from the other style.
     */
    private AnswerName answerName;
    /**
     * An extra switch that hides delete even on the current user's own answers.
     */
    private boolean hideDelete;

    private ItemClickListener itemClickListener;
    private DeleteListener deleteListener;
    private ReplyListener replyListener;


    public AnswerListAdapter(SurveyApp surveyApp, String currentUserId, boolean hideDelete, List<Answer> answers, AnswerName answerName) {
        this.surveyApp = surveyApp;
        this.currentUserId = currentUserId;
        this.hideDelete = hideDelete;
        this.answers = answers;
        this.answerName = answerName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newAnswerViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindAnswer((AnswerViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return answers == null ? 0 : answers.size();
    }

    public AnswerViewHolder newAnswerViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it to the parent.
        return new AnswerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_question_detail_answer, viewGroup, false));
    }

    public void bindAnswer(AnswerViewHolder holder, int position) {
        // The position must be in range for the list as it was when RecyclerView asked for the
        // bind, or get throws.
        Answer answer = answers.get(position);
        // A null entry returns before any view is touched, so that holder keeps whatever it last
        // showed.
        if (answer == null) {
            return;
        }
        if (answerName == AnswerName.expertQuestion_Support || answerName == AnswerName.expertQuestion_ExpertEdition) {
            // 只有当前用户自己的回答才显示删除
            if (answer.getUserId() == null || currentUserId == null || !answer.getUserId().equals(currentUserId)) {
                holder.deleteView.setVisibility(View.GONE);
            }
            else if (hideDelete) {
                holder.deleteView.setVisibility(View.GONE);
            }
            else {
                holder.deleteView.setVisibility(View.VISIBLE);
            }

            // Only the expert branch makes the time visible; the other branch leaves the time
            // view's visibility as it is.
            holder.timeView.setVisibility(View.VISIBLE);
            if (answer.getResponderName() != null) {
                holder.nameView.setText(answer.getResponderName());
            } else {
                holder.nameView.setText("");
            }

            Glide.with(holder.itemView)
                    .load(R.drawable.expert_head_img)
                    .into(holder.avatarView);
        } else {
            // 客服回复
            if (answer.getResponderName() != null) {
                holder.nameView.setText(answer.getResponderName());
            } else {
                // Falls back to a fixed label when the reply has no responder name.
                holder.nameView.setText("客服");
            }

            Glide.with(holder.itemView)
                    .load(R.drawable.icon_garralin)
                    .into(holder.avatarView);

            // The customer-service style never shows delete or a reply count. replyToAskerView is
            // not touched in this branch.
            holder.deleteView.setVisibility(View.GONE);
            holder.replyCountView.setVisibility(View.GONE);
        }

        // The listener captures position at bind time, so a click reports that index, not the
        // row's current adapter position.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteListener != null) {
                    deleteListener.onDeleteClick(position);
                }
            }
        });

        // In the expert edition, a replyFlag of "N" shows the reply-to-asker control. The count
        // shows when the flag is "N" or the count is non-zero: flag "N" with 0 replies shows
        // "0条回复", flag "Y" with 2 shows "2条回复", and flag "Y" with 0 hides it.
        if (answerName == AnswerName.expertQuestion_ExpertEdition) {
            if (answer.getReplyFlag() != null && answer.getReplyFlag().equals("N")) {
                holder.replyToAskerView.setVisibility(View.VISIBLE);
            } else {
                holder.replyToAskerView.setVisibility(View.GONE);
            }

            if ((answer.getReplyFlag() != null && answer.getReplyFlag().equals("N")) || answer.getReplyCount() != 0) {
                holder.replyCountView.setVisibility(View.VISIBLE);
                holder.replyCountView.setText((answer == null ? 0 : answer.getReplyCount()) + "条回复");
            } else {
                holder.replyCountView.setVisibility(View.GONE);
            }
        }

        // In the support style the count needs both flag "Y" and a non-zero count, so flag "N"
        // with 3 replies stays hidden.
        if (answerName == AnswerName.expertQuestion_Support) {
            if ((answer.getReplyFlag() != null && answer.getReplyFlag().equals("Y")) && answer.getReplyCount() != 0) {
                holder.replyCountView.setVisibility(View.VISIBLE);
                holder.replyCountView.setText((answer == null ? 0 : answer.getReplyCount()) + "条回复");
            } else {
                holder.replyCountView.setVisibility(View.GONE);
            }
        }

        // Both reply views get listeners on every row whatever the style. ReplyListener tells the
        // reply control apart from the count through its two methods.
        holder.replyToAskerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyClick(position);
                }
            }
        });

        holder.replyCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyCountClick(position);
                }
            }
        });


        holder.timeView.setText(answer.getCreateTime());
        holder.contentView.setText(answer.getContent());
        // Hides the divider under the last row. With three answers, positions 0 and 1 show it and
        // position 2 does not.
        if (position < answers.size() - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        // A new PicAdapter is built on every bind, so the grid always shows this answer's own
        // pictures.
        if (answer.getPics() != null && answer.getPics().size() > 0) {
            PicAdapter picAdapter = new PicAdapter(answer.getPics());
            holder.picList.setAdapter(picAdapter);
            picAdapter.setPicListener(new PicAdapter.PicListener() {
                @Override
                public void onPicDelete(int pos) {

                }

                @Override
                public void onPicClick(int pos) {
                    // The picture list travels through the shared SurveyApp, not the Intent. Only
                    // the tag value 2 and the tapped index go as extras.
                    surveyApp.setPicList(answer.getPics());
                    Intent intent = new Intent(holder.itemView.getContext(), PicShowActivity.class);
                    intent.putExtra("tag", 2);
                    intent.putExtra("pos", pos);
                    holder.itemView.getContext().startActivity(intent);
                }
            });
            holder.picList.setVisibility(View.VISIBLE);
        } else {
            // Hidden when the list is null or empty, so an empty grid takes no space.
            holder.picList.setVisibility(View.GONE);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Looks up each child view once per inflated row; bindAnswer then reads them through these
     * fields.
     */
    class AnswerViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private View deleteView;
        private TextView contentView;
        private RecyclerView picList;
        private View dividerView;
        private LinearLayout replyToAskerView;
        private TextView replyCountView;


        public AnswerViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.item_question_detail_answer_iv);
            nameView = itemView.findViewById(R.id.item_question_detail_answer_name);
            timeView = itemView.findViewById(R.id.item_question_detail_answer_time);
            deleteView = itemView.findViewById(R.id.item_question_detail_answer_delete);
            contentView = itemView.findViewById(R.id.item_question_detail_answer_content);
            dividerView = itemView.findViewById(R.id.item_question_detail_answer_divider);
            replyToAskerView = itemView.findViewById(R.id.send_reply_to_asker);
            replyCountView = itemView.findViewById(R.id.item_question_detail_answers_nums);
            picList = itemView.findViewById(R.id.item_question_detail_answer_recyclerview);
            // The picture grid gets its three-column layout manager once, here, and not on each
            // bind.
            picList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));

        }
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

    public interface DeleteListener {
        void onDeleteClick(int pos);
    }

    /**
     * onReplyClick comes from the reply-to-asker control and onReplyCountClick from the reply
     * count text, each with the position captured at bind time.
     */
    public interface ReplyListener {
        void onReplyClick(int pos);

        void onReplyCountClick(int pos);
    }
}
