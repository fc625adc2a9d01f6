/*
 * Binds RepositoryEntity rows to item_repository views, holding the caller's list by reference
 * rather than copying it. Each row shows a type icon, the name, the size and the date of the
 * server edit time. A download area shows one of three widgets, chosen by downloadState. Clicks
 * pass the bound position to OnRepositoryClickListener: the "查看" text goes to onRepositoryClick,
 * while the "更新" text and the download icon go to onDownloadClick.
 */
package com.garralin.cloudquery_cqhxjs.repository;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import garralin.tdtlibrary.util.UtilsFile;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepositoryAdapter extends RecyclerView.Adapter<RepositoryAdapter.RepositoryViewholder>
{

    /**
     * May be null, in which case getItemCount reports 0 rows.
     */
    private List<RepositoryEntity> repositoryList;

    private OnRepositoryClickListener mOnRepositoryClickListener;

    public RepositoryAdapter(List<RepositoryEntity> repositoryList)
    {
        this.repositoryList = repositoryList;
    }

    @Override
    public int getItemCount()
    {
        return repositoryList == null ? 0 : repositoryList.size();
    }

    @Override
    public void onBindViewHolder(final RepositoryViewholder holder, final int position)
    {
        RepositoryEntity repositoryEntity = repositoryList.get(position);

        // Only the PDF, Word and Excel codes choose an icon here; any other code sets no image.
        switch (repositoryEntity.getFileType())
        {
            case FileType.FILE_PDF:
                holder.iv_type.setImageResource(R.drawable.icon_pdf);
                break;
            case FileType.FILE_WORD:
                holder.iv_type.setImageResource(R.drawable.icon_word);
                break;
            case FileType.FILE_EXCEL:
                holder.iv_type.setImageResource(R.drawable.icon_excel);
                break;
            default:
                break;
        }
        holder.tv_name.setText(StringUtil.getString(repositoryEntity.getFileNameWithoutSuffix(), ""));
        holder.tv_size.setText(UtilsFile.getFileSize(repositoryEntity.getFileSize()));
        try
        {
            // Parses with SDF_TIME_SERVER; Calendar.MONTH is zero-based, hence the +1, and the
            // text is year, month and day joined by 年, 月 and 日. If parsing fails, the time text is
            // cleared.
            Date date = RepositoryEntity.SDF_TIME_SERVER.parse(repositoryEntity.getServerEditTime());
            if (date != null)
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                String format = String.format(Locale.getDefault(), "%d年%d月%d日", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                holder.tv_time.setText(format);
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            holder.tv_time.setText("");
        }
        // NONE shows only the download icon; START and ING show the progress text; FINISH and
        // UPDATE show the action text, whose wording later decides where a click goes.
        switch (repositoryEntity.getDownloadState())
        {
            case RepositoryEntity.DOWNLOAD_NONE:
                holder.iv_download.setVisibility(View.VISIBLE);
                holder.tv_download_detail.setVisibility(View.GONE);
                holder.tv_seedetail.setVisibility(View.GONE);
                break;
            case RepositoryEntity.DOWNLOAD_START:
                holder.iv_download.setVisibility(View.GONE);
                holder.tv_download_detail.setVisibility(View.VISIBLE);
                holder.tv_seedetail.setVisibility(View.GONE);
                holder.tv_download_detail.setText("开始下载");
                break;
            case RepositoryEntity.DOWNLOAD_ING:
                holder.iv_download.setVisibility(View.GONE);
                holder.tv_download_detail.setVisibility(View.VISIBLE);
                holder.tv_seedetail.setVisibility(View.GONE);
                // The progress text is the downloaded size over the total size, each formatted by
                // UtilsFile.getFileSize.
                String speed = UtilsFile.getFileSize(repositoryEntity.getDownloadedSize());
                String total = UtilsFile.getFileSize(repositoryEntity.getFileSize());
                String detail = String.format(Locale.getDefault(), "%s/%s", speed, total);
                holder.tv_download_detail.setText(detail);
                break;
            case RepositoryEntity.DOWNLOAD_FINISH:
                holder.iv_download.setVisibility(View.GONE);
                holder.tv_download_detail.setVisibility(View.GONE);
                holder.tv_seedetail.setVisibility(View.VISIBLE);
                holder.tv_seedetail.setText("查看");
                break;
            case RepositoryEntity.DOWNLOAD_UPDATE:
                holder.iv_download.setVisibility(View.GONE);
                holder.tv_download_detail.setVisibility(View.GONE);
                holder.tv_seedetail.setVisibility(View.VISIBLE);
                holder.tv_seedetail.setText("更新");
                break;
            default:
                break;
        }

        holder.tv_seedetail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Routing depends on the displayed text: "查看" opens the file and any other text
                // downloads it, so the texts set in the state switch above must match this check.
                if (holder.tv_seedetail.getText().toString().equals("查看"))
                {
                    if (mOnRepositoryClickListener != null)
                    {
                        mOnRepositoryClickListener.onRepositoryClick(position);
                    }
                }
                else
                {
                    if (mOnRepositoryClickListener != null)
                    {
                        mOnRepositoryClickListener.onDownloadClick(position);
                    }
                }
            }
        });

        holder.iv_download.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnRepositoryClickListener != null)
                {
                    mOnRepositoryClickListener.onDownloadClick(position);
                }
            }
        });

    }

    @Override
    public RepositoryViewholder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_repository, viewGroup, false);
        RepositoryViewholder viewholder = new RepositoryViewholder(view);
        return viewholder;
    }

    public void setOnRepositoryClickListener(OnRepositoryClickListener onRepositoryClickListener)
    {
        mOnRepositoryClickListener = onRepositoryClickListener;
    }

    /**
     * updateData swaps in a new list reference and redraws every row; updateProgress redraws one
     * row.
     */
    public void updateData(List<RepositoryEntity> repositoryEntityList)
    {
        this.repositoryList = repositoryEntityList;
        notifyDataSetChanged();
    }

    public void updateProgress(int position)
    {
        notifyItemChanged(position);
    }

    /**
     * Looks up each item view once when the holder is created, so binding does not repeat
     * findViewById.
     */
    class RepositoryViewholder extends RecyclerView.ViewHolder
    {

        ImageView iv_type;
        TextView tv_name;
        TextView tv_size;
        TextView tv_time;
        ImageView iv_download;
        TextView tv_seedetail;
        TextView tv_download_detail;

        public RepositoryViewholder(View itemView)
        {
            super(itemView);
            iv_type = itemView.findViewById(R.id.item_repository_type_iv);
            tv_name = itemView.findViewById(R.id.item_repository_name_tv);
            tv_size = itemView.findViewById(R.id.item_repository_size_tv);
            tv_time = itemView.findViewById(R.id.item_repository_time_tv);
            iv_download = itemView.findViewById(R.id.item_repository_download_iv);
            tv_seedetail = itemView.findViewById(R.id.item_repository_seedetail_tv);
            tv_download_detail = itemView.findViewById(R.id.item_repository_download_detail_tv);
        }
    }

    /**
     * Receives row clicks as positions in the list the adapter currently holds.
     */
    public interface OnRepositoryClickListener
    {
        void onRepositoryClick(int position);

        /**
         * 点击下载或者更新->下载
         *
         * @param position 列表中的位置
         */
        void onDownloadClick(int position);
    }
}
