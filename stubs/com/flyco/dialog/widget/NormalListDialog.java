// Stand-in for FlycoDialog's NormalListDialog (not served here): a title over a list of items with icons.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.base.BaseDialog;

import java.util.ArrayList;

/**
 * Draws only a title over a ListView of text-and-icon items and passes item clicks to the
 * listener; FlycoDialog's own version also offers corner radius, divider and item press colour
 * settings, which this stub lacks.
 */
public class NormalListDialog extends BaseDialog<NormalListDialog> {

    private final ArrayList<DialogMenuItem> mContents;
    private String mTitle = "提示";
    private int mTitleBgColor = Color.parseColor("#303030");
    private int mItemTextColor = Color.parseColor("#303030");
    private float mItemTextSize = 15;
    private OnOperItemClickL mListener;

    public NormalListDialog(Context context, ArrayList<DialogMenuItem> baseItems) {
        super(context);
        mContents = baseItems;
    }

    public NormalListDialog title(String title) {
        mTitle = title;
        return this;
    }

    public NormalListDialog titleBgColor(int color) {
        mTitleBgColor = color;
        return this;
    }

    public NormalListDialog itemTextColor(int color) {
        mItemTextColor = color;
        return this;
    }

    public NormalListDialog itemTextSize(float size) {
        mItemTextSize = size;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(mContext);
        title.setText(mTitle);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(mTitleBgColor);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(dp(18), dp(10), 0, dp(10));
        root.addView(title);
        ListView list = new ListView(mContext);
        list.setAdapter(new ArrayAdapter<DialogMenuItem>(mContext, 0, mContents) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
                DialogMenuItem menuItem = getItem(position);
                item.setText(menuItem.mOperName);
                item.setTextColor(mItemTextColor);
                item.setTextSize(mItemTextSize);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setCompoundDrawablesWithIntrinsicBounds(menuItem.mResId, 0, 0, 0);
                item.setCompoundDrawablePadding(dp(10));
                item.setPadding(dp(18), dp(10), dp(18), dp(10));
                return item;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onOperItemClick(parent, view, position, id);
                }
            }
        });
        root.addView(list);
        return root;
    }
}
