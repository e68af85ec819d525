/*
 * Adds a second copy of BridgeWebView's drag-direction logic with its own fields, and keeps a
 * reference to a RelativeLayout. Each event is judged here first, then passed to
 * BridgeWebView.dispatchTouchEvent, which repeats the same decision on its own fields before
 * WebView handles it. Both copies see the same events and use the same 5-pixel threshold, so they
 * reach the same answer and ancestors receive each request twice.
 */
package com.android.hoge.webview_java.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class MyBridgeWebView extends BridgeWebView {
    // 用于存储WebView的父布局
    public RelativeLayout parentLayout;

    public float lastTouchX2;
    public float lastTouchY2;

    //当前View的方向
    public int touchDirection2 = 0;
    /**
     * Only the layout-inflation constructor exists, so creating one in code needs a Context and an
     * AttributeSet.
     */
    public MyBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public String delimiter ="@";

    // 递归禁止父布局拦截触摸事件
    private void disallowParentIntercept(ViewParent parent, boolean disallow) {
        // Recurses to the root; a null parent stops it.
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
            disallowParentIntercept(parent.getParent(), disallow);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();

        //判断触摸事件按下、滑动、抬起
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                this.touchDirection2 = 0;
                break;
            case MotionEvent.ACTION_UP:
                this.touchDirection2 = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                this.disallowParentIntercept(this.getParent(), true);
                this.lastTouchY2 = currentY;
                this.lastTouchX2 = currentX;
                break;
            case MotionEvent.ACTION_MOVE:
                //判断当前触摸事件的方向
                if (touchDirection2 == 0) {
                    // The same rules as the base class: 1 after more than 5 pixels vertically, 2
                    // after more than 5 horizontally, with 2 winning when both pass in one move.
                    if (Math.abs(currentY - lastTouchY2) > 5.0f) {
                        touchDirection2 = 1;
                    }
                    if (Math.abs(currentX - lastTouchX2) > 5.0f) {
                        touchDirection2 = 2;
                    }
                }

                //根据方向设置父view是否可以拦截触摸事件
                if (touchDirection2 == 1) {
                    this.disallowParentIntercept(this.getParent(), false);
                }
                if (touchDirection2 == 2) {
                    this.disallowParentIntercept(this.getParent(), true);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    // 设置父布局的引用
    public void setParentLayout(RelativeLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    public RelativeLayout getParentLayout() {
        return parentLayout;
    }

}
