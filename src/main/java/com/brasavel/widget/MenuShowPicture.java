/*
 * Shows a popup menu a quarter of the screen wide with three rows whose labels come from the
 * caller's array and whose clicks all go to the caller's listener. Touches are caught on the root
 * view: a touch released above the pop_layout block dismisses the popup.
 */
package com.brasavel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.utils.ScreenUtils;

public class MenuShowPicture extends PopupWindow {
    private View mMenuView;

    public MenuShowPicture(Activity context, View.OnClickListener itemsClick, String[] menuArr) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.menu_show_picture, null);
        RelativeLayout distance = (RelativeLayout) mMenuView.findViewById(R.id.key_distance);
        RelativeLayout hotDegree = (RelativeLayout) mMenuView.findViewById(R.id.key_hot_degree);
        RelativeLayout time = (RelativeLayout) mMenuView.findViewById(R.id.key_time);
        TextView text1 = (TextView) mMenuView.findViewById(R.id.menu_text1);
        TextView text2 = (TextView) mMenuView.findViewById(R.id.menu_text2);
        TextView text3 = (TextView) mMenuView.findViewById(R.id.menu_text3);
        // menuArr must hold at least three entries, labelling the rows in order; a shorter array
        // throws ArrayIndexOutOfBoundsException.
        text1.setText(menuArr[0]);
        text2.setText(menuArr[1]);
        text3.setText(menuArr[2]);
        // All three rows share one listener, which tells them apart by view id.
        distance.setOnClickListener(itemsClick);
        hotDegree.setOnClickListener(itemsClick);
        time.setOnClickListener(itemsClick);

        int width = ScreenUtils.getScreenWidth(context);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(width / 4);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimDialog);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // pop_layout's top edge, in the root view's coordinates, is the boundary; an
                // ACTION_UP above it dismisses, and returning true consumes every touch on the
                // root.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

}
