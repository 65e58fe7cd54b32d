/*
 * Builds a wrap-content, focusable popup from the action_popupwindow layout. It always has a
 * delete item, and it adds a copy-all item plus its divider when isCopy is true. Both items share
 * the one click listener passed in, so the caller gets the tapped view and must tell the actions
 * apart from it. The popup does not dismiss itself.
 */
package com.lanrovex.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrovex.app.R;

public class SelectActionPopupWindow extends PopupWindow {

    private View mMenuView;
    private TextView mDeleteVeiw;
    private TextView mCopyAllVeiw;
    private TextView mDivVeiw;

    @SuppressWarnings("deprecation")
    public SelectActionPopupWindow(Activity context,Boolean isCopy, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.action_popupwindow, null);
        mDeleteVeiw = (TextView) mMenuView.findViewById(R.id.delete);
        mCopyAllVeiw = (TextView) mMenuView.findViewById(R.id.copy_all);
        mDivVeiw = (TextView) mMenuView.findViewById(R.id.div);
        // isCopy is unboxed here, so a null Boolean throws. The divider is shown or hidden
        // together with the copy-all item so that no stray separator remains.
        if(isCopy){
            mCopyAllVeiw.setVisibility(View.VISIBLE);
            mDivVeiw.setVisibility(View.VISIBLE);
        }else{
            mCopyAllVeiw.setVisibility(View.GONE);
            mDivVeiw.setVisibility(View.GONE);
        }
        // 设置按钮监听
        mDeleteVeiw.setOnClickListener(itemsOnClick);
        mCopyAllVeiw.setOnClickListener(itemsOnClick);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
    }
}
