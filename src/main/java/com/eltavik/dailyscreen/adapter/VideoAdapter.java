/*
 * Binds a list of VideolistBean rows to item views and turns each click into a ButtonInterface
 * call. Listeners are attached once, when a holder is created, and look up the row by the holder's
 * current adapter position at click time. A recycled holder therefore always reports the row it
 * shows now. Clicks are dropped while no ButtonInterface is set, or while the holder's position is
 * unknown or past the end of the list.
 */
package com.eltavik.dailyscreen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.adapter.holder.VideoHolder;
import com.eltavik.dailyscreen.bean.VideolistBean;

import java.util.List;

/**
 * The rows of the video list; each row's buttons report to the ButtonInterface with the row's
 * position and file.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {

    /**
     * The row actions: a tap calls playVideo, a long press calls moreOperationBtnSelected, and
     * each button of the row calls one of the others; position is the row's adapter position at
     * click time.
     */
    public interface ButtonInterface {
        void moreOperationBtnSelected(int position, String path);

        void playVideo(String videoId, String url);

        void editFile(int position, String path);

        void peiyinVideo(int position, String path, String videoId);

        void yasuovideo(int position, String videoId, String path);

        void morevideo(int position, View item, LinearLayout anchor, String path);

        void reNameFile(int position, String path);

        void delateFiel(int position, String path);

        void shareFile(int position, String path);
    }

    private final Context context;
    /**
     * The list is held, not copied; after changing it the caller must notify the adapter, and
     * bean() guards against a position that a shrunk list no longer has.
     */
    private final List<VideolistBean> data;
    private ButtonInterface btnInterface;

    public VideoAdapter(Context context, List<VideolistBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * May be set or replaced at any time, since each click reads it when it happens.
     */
    public void setBtnInterface(ButtonInterface btnInterface) {
        this.btnInterface = btnInterface;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final VideoHolder holder = new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideolistBean bean = bean(holder);
                if (bean != null) {
                    btnInterface.playVideo(bean.getVideoId(), bean.getFilepath());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                VideolistBean bean = bean(holder);
                if (bean != null) {
                    btnInterface.moreOperationBtnSelected(holder.getAdapterPosition(), bean.getFilepath());
                }
                // The long press is consumed only when a listener took it; otherwise it is
                // reported as unhandled.
                return bean != null;
            }
        });
        holder.ll_jc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideolistBean bean = bean(holder);
                if (bean != null) {
                    btnInterface.editFile(holder.getAdapterPosition(), bean.getFilepath());
                }
            }
        });
        holder.ll_peiyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideolistBean bean = bean(holder);
                if (bean != null) {
                    btnInterface.peiyinVideo(holder.getAdapterPosition(), bean.getFilepath(), bean.getVideoId());
                }
            }
        });
        holder.ll_yasuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideolistBean bean = bean(holder);
                if (bean != null) {
                    btnInterface.yasuovideo(holder.getAdapterPosition(), bean.getVideoId(), bean.getFilepath());
                }
            }
        });
        holder.ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideolistBean bean = bean(holder);
                if (bean != null) {
                    // Besides the file, the listener gets the row view and the ll_more view that
                    // was clicked.
                    btnInterface.morevideo(holder.getAdapterPosition(), holder.itemView, holder.ll_more, bean.getFilepath());
                }
            }
        });
        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideolistBean bean = bean(holder);
                if (bean != null) {
                    btnInterface.shareFile(holder.getAdapterPosition(), bean.getFilepath());
                }
            }
        });
        holder.ivcmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideolistBean bean = bean(holder);
                if (bean != null) {
                    btnInterface.reNameFile(holder.getAdapterPosition(), bean.getFilepath());
                }
            }
        });
        holder.ivdelate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideolistBean bean = bean(holder);
                if (bean != null) {
                    btnInterface.delateFiel(holder.getAdapterPosition(), bean.getFilepath());
                }
            }
        });
        return holder;
    }

    /**
     * The row's video, or null while the row is not bound or no one listens.
     */
    private VideolistBean bean(VideoHolder holder) {
        // This is NO_POSITION while the row is being removed or while its change is not yet laid
        // out.
        int position = holder.getAdapterPosition();
        // For example, with three rows, a click reported at position 3 after the data shrank
        // returns null instead of throwing.
        if (btnInterface == null || position == RecyclerView.NO_POSITION || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        // The holder fills its views from the row's bean; the listeners are not touched here.
        holder.bindData(context, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
