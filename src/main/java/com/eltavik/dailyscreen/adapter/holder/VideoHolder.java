/*
 * Binds one recorded video's entry in the home list. The constructor looks up every child view
 * once, and bindData fills them from a VideolistBean. The thumbnail is loaded with Glide from a
 * content Uri for the file, then cropped and rounded. The name, modification date, size and
 * duration are set straight from the bean as text.
 */
package com.eltavik.dailyscreen.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.bean.VideolistBean;
import com.eltavik.dailyscreen.transform.GlideRoundTransform;
import com.eltavik.dailyscreen.utils.FileUtil;

import java.io.File;

/**
 * 首页录屏列表项的ViewHolder
 */
public class VideoHolder extends RecyclerView.ViewHolder {

    public  ImageView videoBtMap;//首页录屏列表的缩略图
    public  ImageView tv_share;
    public  TextView  videoTimeLong;//首页录屏列表的文件大小
    public  TextView videoCreateTime;//视频的创建时间
    public TextView videoName;//首页录屏列表的视频的title;
    public  ImageView  moreOperation;//首页录屏列表的更多的三个点;
    public LinearLayout ll_jc;
    public LinearLayout ll_peiyin;
    public LinearLayout ll_yasuo;
    public LinearLayout ll_more;

    public ImageView ivJj;
    public ImageView ivcmm;
    public ImageView ivdelate;

    /**
     * Shows the bean's duration, while videoTimeLong shows its size.
     */
    public TextView timeLong;

    public ImageView iconPeiyin;
    public ImageView icon_yasuo;


    /**
     * Each view is found once here, so binding a recycled row needs no further lookups;
     * findViewById returns null for any id missing from the inflated layout.
     */
    public VideoHolder(View view) {
        super(view);

        videoBtMap=(ImageView) view.findViewById(R.id.vedio_Bitmap);//首页录屏列表的缩略图
        tv_share=(ImageView) view.findViewById(R.id.tv_share);
        videoTimeLong=(TextView) view.findViewById(R.id.video_time_long);//首页录屏列表的文件大小
        videoCreateTime=(TextView) view.findViewById(R.id.video_CreateTime);//视频的创建时间
        videoName=(TextView) view.findViewById(R.id.video_Name);//首页录屏列表的视频的title;
        ivJj=(ImageView) view.findViewById(R.id.iv_jc);

        ivcmm=(ImageView) view.findViewById(R.id.iv_cmm);
        ivdelate=(ImageView) view.findViewById(R.id.iv_delate);
        timeLong=(TextView) view.findViewById(R.id.video_LongTime);
        iconPeiyin=(ImageView) view.findViewById(R.id.icon_peiyin);
        icon_yasuo=(ImageView) view.findViewById(R.id.icon_yasuo);
        ll_yasuo=(LinearLayout) view.findViewById(R.id.ll_yasuo);
        ll_peiyin = (LinearLayout) view.findViewById(R.id.ll_peiyin);

        ll_jc=(LinearLayout) view.findViewById(R.id.ll_jc);
        ll_more=(LinearLayout) view.findViewById(R.id.ll_more);

    }
    /**
     * If the file no longer exists, the thumbnail is cleared, so a recycled holder shows nothing
     * of the video it held before.
     */
    public  void bindData(Context context,VideolistBean bean){
        // Existence is checked on every bind, so a file that is gone from disk takes the clearing
        // branch instead of starting a load.
        File file = new File(bean.getFilepath());
        if (!file.exists()) {
            Glide.clear(videoBtMap);
        } else {
            Log.i("TAG",bean.getFilepath());

            // CenterCrop runs before GlideRoundTransform, which is given 8, so the corners are
            // rounded on the cropped image; the image is loaded from the content Uri that FileUtil
            // builds for the file, not from the raw path.
            Glide.with(context).load(FileUtil.getVideoContentUri(context,new File(bean.getFilepath()))).transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context,8)}).into(videoBtMap);
        }
        videoName.setText(bean.getFilename());
        videoCreateTime.setText(bean.getDateModified());
        // A size string equal to ".00B" is shown as "10KB"; any other value is shown unchanged.
        // equals is called on the bean's value, so that value must not be null.
        videoTimeLong.setText(bean.getFileSize().equals(".00B")?"10KB":bean.getFileSize());
        timeLong.setText(bean.getDuration());
    }
}
