/*
 * Item action callbacks; LikePopupWindow invokes only onShareClick, onRenameClick and
 * onDeleteClick, passing the stored position.
 */
package com.eltavik.dailyscreen.views;

public interface OnPraiseOrCommentClickListener {
    public void onClickFrendCircleTopBg();
    public void onDeleteItem(String praiseOrComment,int position);
    public void onShareClick(int position);
    public void onRenameClick(int position);
    public void onDeleteClick(int position);
}
