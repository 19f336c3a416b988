/*
 * Popup menu offering share, rename and delete for one list item. A caller chains
 * setCurrentPosition and setOnPraiseOrCommentClickListener, then calls showPopupWindow with the
 * anchor view. Tapping an entry dismisses the popup and hands the stored position to the matching
 * listener method. The popup is a fixed 200 by 300 dp with a transparent background and closes on
 * outside touches.
 */
package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.Utils;

public class LikePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    /**
     * mCurrentPosition stays 0 until setCurrentPosition is called; the pixel width and height are
     * kept because showPopupWindow uses them to place the popup.
     */
    private int mCurrentPosition,mPopupWindowHeight,mPopupWindowWidth;
    private TextView commentPopupText;
    private OnPraiseOrCommentClickListener mOnPraiseOrCommentClickListener;

    public LikePopupWindow(Context context) {
        super();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_more,null);

        setContentView(view);
        //设置 view的各个点击事件
        view.findViewById( R.id.tv_fenxiang ).setOnClickListener(this);
        view.findViewById( R.id.tv_chongmingming ).setOnClickListener(this);
        view.findViewById( R.id.tv_delete).setOnClickListener(this);

        // 设置PopupWindow的高和宽
        mPopupWindowHeight = Utils.dp2px(300);
        mPopupWindowWidth = Utils.dp2px(200);
        this.setHeight(mPopupWindowHeight);
        this.setWidth(mPopupWindowWidth);
        //点击空白处时，隐藏掉pop窗口
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 设置popupwindow 显示和消失动画
        this.setAnimationStyle(R.style.anim_push_bottom);
        //刷新状态
        this.update();
        // 实例化一个ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //设置背景
        this.setBackgroundDrawable(dw);
    }
    /**
     * Returns this so the setters can be chained before showPopupWindow.
     */
    public LikePopupWindow setCurrentPosition(int position){
        mCurrentPosition=position;
        return this;
    }
    public LikePopupWindow setTextView(int praisedNum){
        // dialog_more has no like entry to label, so this popup has no such text view.
        if (commentPopupText != null)
            commentPopupText.setText(praisedNum==0?"点赞":"取消点赞");
        return this;
    }

    public LikePopupWindow setOnPraiseOrCommentClickListener(OnPraiseOrCommentClickListener onPraiseOrCommentClickListener){
        mOnPraiseOrCommentClickListener = onPraiseOrCommentClickListener;
        return this;
    }

    /**
     * 显示popWindow
     */
    public void showPopupWindow(View view) {
        if (null == view) {
            return;
        }
        // The x offset is the anchor's left edge minus the popup width and a 10 dp gap. The y
        // offset centres the popup on the anchor: with a 100 px anchor at y 500 and a 600 px
        // popup, y is 500 + (100 - 600) / 2 = 250.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        //设置依附的位置及坐标偏移值
        showAtLocation(view, Gravity.RIGHT, location[0] - mPopupWindowWidth - Utils.dp2px(10),
                location[1] + (view.getHeight() - mPopupWindowHeight) / 2);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before dispatch, so the popup closes even when no listener is set or the id
        // matches none of the three entries.
        dismiss();//记得隐藏起来
        switch (v.getId()){
            case R.id.tv_fenxiang:
                if(mOnPraiseOrCommentClickListener!=null){
                    mOnPraiseOrCommentClickListener.onShareClick(mCurrentPosition);
                }
                break;
            case R.id.tv_chongmingming:
                if(mOnPraiseOrCommentClickListener!=null){
                    mOnPraiseOrCommentClickListener.onRenameClick(mCurrentPosition);
                }
                break;
            case R.id.tv_delete:
                if(mOnPraiseOrCommentClickListener!=null){
                    mOnPraiseOrCommentClickListener.onDeleteClick(mCurrentPosition);
                }
                break;
        }
    }
}
