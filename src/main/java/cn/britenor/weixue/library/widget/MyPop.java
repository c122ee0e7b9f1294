/*
 * Wraps one PopupWindow around two views: an anchor that positions it and a content view it
 * displays. Each constructor sizes the window (wrapped, fixed width, or full screen), builds it,
 * then installs the content view with a touch listener that dismisses it. Callers show it below
 * the anchor or centered on screen, may swap either view later, and dismiss it.
 */
package cn.britenor.weixue.library.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class MyPop {
    private PopupWindow popupWindow = null;
    private Context context = null;
    /**
     * view is the anchor used by show and showCenter; contentView is what the window actually
     * displays.
     */
    private View view, contentView = null;

    /**
     * 初始化Popwindow
     *
     * @param contentView
     * @param context
     * @param view
     */
    public MyPop(View contentView, Context context, View view) {
        // Both views are stored before initPopWindow runs, because it reads view and contentView.
        this.context = context;
        this.view = view;
        this.contentView = contentView;
        initPopWindow();
    }

    /**
     * Popwindow定义宽度
     *
     * @param contentView
     * @param context
     * @param view
     * @param width
     */
    public MyPop(View contentView, Context context, View view, int width) {
        this.context = context;
        this.view = view;
        this.contentView = contentView;
        // width is passed straight to PopupWindow, so it may be pixels or a LayoutParams constant;
        // for example 300 gives a 300-pixel-wide window whose height wraps its content.
        initPopWindow(width);

    }
    public MyPop(View contentView, Context context, View view, boolean fullScreen) {
        this.context = context;
        this.view = view;
        this.contentView = contentView;
        initPopWindow(fullScreen);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * 初始化Popwindow
     */
    private void initPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // The anchor is passed as the initial content only; initPop replaces it with contentView,
        // and the last argument makes the window focusable.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initPop();
    }

    /**
     * 初始化属性
     */
    private void initPop() {

        setContentView();

        // An empty drawable gives the window a background, which together with outside
        // touchability lets a tap outside the window dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOutsideTouchable(true);

        popupWindow.setFocusable(true);

    }

    /**
     * Popwindow定义宽度
     *
     * @param width
     */
    private void initPopWindow(int width) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new PopupWindow(view, width,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initPop();
    }

    private void initPopWindow(boolean fullScreen) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Without fullScreen the window wraps its content, as the plain constructor's does.
        if (fullScreen) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
        } else {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        initPop();
    }

    /**
     * 显示在view的下面
     */
    public void show() {
        popupWindow.showAsDropDown(view);
    }

    /**
     * 显示在屏幕最中间
     */
    public void showCenter() {

        // Here the anchor only supplies the window token; Gravity.CENTER with zero offsets centers
        // the popup on screen.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    /**
     * 关闭popupwindow
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * 设置显示位置
     *
     * @param view
     */
    public void setView(View view) {
        // Only stores the new anchor; the window is not moved until the next show or showCenter
        // call.
        this.view = view;
    }

    /**
     * 重新设置布局（view不变）
     *
     * @param view
     */
    public void setContentView(View view) {
        // setContentView() reattaches the dismiss-on-touch listener to the new view, so the
        // replacement keeps that behaviour.
        contentView = view;
        setContentView();
        popupWindow.update();
    }

    /**
     * 重新设置布局和View
     *
     * @param contentView
     * @param view
     */
    public void setContentView(View contentView, View view) {
        this.contentView = contentView;
        this.view = view;
        setContentView();
        popupWindow.update();
    }

    /**
     * 用于对布局进行控制的
     */
    private void setContentView() {
        popupWindow.setContentView(contentView);
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Any touch that reaches this listener dismisses a showing window on its first
                // event; returning true consumes it, so the content view's own touch handling does
                // not run.
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
                return true;
            }

        });

    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

}
