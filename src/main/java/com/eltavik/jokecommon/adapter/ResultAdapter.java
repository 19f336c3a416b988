/*
 * Binds a list of ResultBean items to RecyclerView rows, each showing the item's text and an image
 * loaded by Glide from the item's URL. onCreateViewHolder inflates item_result and the ViewHolder
 * looks up the text, image and progress views once; onBindViewHolder then fills them for a
 * position. A per-row progress bar is shown at the start of each bind and hidden when Glide
 * reports the image ready or failed. The adapter keeps the caller's list reference rather than a
 * copy, so it reads that list's current entries and size.
 */
package com.eltavik.jokecommon.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.eltavik.jokecommon.R;
import com.eltavik.jokecommon.bean.ResultBean;

import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {
    /**
     * Backing data; its order defines row positions and its size the item count.
     */
    private List<ResultBean> resultBeanList;
    /**
     * Passed to Glide.with for every image load.
     */
    private Context context;

    public ResultAdapter(List<ResultBean> resultBeanList, Context context) {
        this.resultBeanList = resultBeanList;
        this.context = context;

    }

    @Override
    public ResultAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets item_result's layout params apply.
        return new ResultAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_result, parent, false));
    }

    @Override
    public void onBindViewHolder(final ResultAdapter.ViewHolder holder, int position) {
        ResultBean resultBean = resultBeanList.get(position);
        holder.item_tv.setText(resultBean.getContent());
        // Reset on every bind because a recycled holder may still have the bar hidden from the row
        // it showed before.
        holder.progressBar.setVisibility(View.VISIBLE);
        // Failed loads show image_failed_to_load02; DiskCacheStrategy.SOURCE caches the original
        // downloaded data rather than resized versions, and memory caching stays enabled.
        Glide.with(context)
                .load(resultBean.getUrl())
                .error(R.drawable.image_failed_to_load02)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(holder.iv_picture) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        // The super call puts the drawable into the image view, so the bar is
                        // hidden only once the image is in place.
                        super.onResourceReady(resource, animation);
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // The super call shows the error drawable; hiding the bar here stops it
                        // staying visible after a failed load.
                        super.onLoadFailed(e, errorDrawable);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });

        holder.iv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so it reflects its current contents.
        return resultBeanList.size();
    }

    /**
     * Holds the three row views so each bind reuses them instead of searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_tv;
        ImageView iv_picture;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            item_tv = (TextView) itemView.findViewById(R.id.item_tv);
            iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }

}
