/*
 * Shows a popup menu a quarter of the screen wide with two tappable rows, both handled by the
 * caller's click listener. Touches are caught on the root view: a touch released above the
 * pop_layout block dismisses the popup. setDeleteMenuVisible and setGoal let the caller hide the
 * row bound to menu_delete or relabel its text.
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

public class MenuBabyPicture extends PopupWindow {
    private View mMenuView;
    private RelativeLayout random;
    private RelativeLayout circle;

    public MenuBabyPicture(Activity context, View.OnClickListener itemsClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.menu_baby_picture, null);
        circle = (RelativeLayout) mMenuView.findViewById(R.id.menu_share);
        random = (RelativeLayout) mMenuView.findViewById(R.id.menu_delete);
        // Both rows share the caller's listener, which tells them apart by view id.
        circle.setOnClickListener(itemsClick);
        random.setOnClickListener(itemsClick);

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

                // pop_layout's top edge, in the root view's coordinates, marks the boundary; an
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

    /**
     * ret is passed straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
     * View.GONE.
     */
    public void setDeleteMenuVisible(int ret) {
        if (random != null) {
            random.setVisibility(ret);
        }
    }

    /**
     * Relabels the delete text view with the set-goal string; the row's click handling is
     * unchanged.
     */
    public void setGoal() {
        TextView delete = (TextView) mMenuView.findViewById(R.id.delete);
        delete.setText(R.string.set_goal);
    }
}
