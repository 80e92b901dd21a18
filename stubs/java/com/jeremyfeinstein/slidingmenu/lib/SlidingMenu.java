/*
 * Stand-in for the side-menu library's SlidingMenu, which no registry serves: only the members
 * this app calls. The menu (the "behind" view) lies over the content, left-aligned, leaving the
 * behind offset of the content visible; showMenu() shows it and showContent() hides it. Shadow,
 * fade and touch mode are kept as settings and not drawn or animated.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mMenu;
	private int mShadowWidth;
	private int mShadowDrawable;
	private float mFadeDegree;
	private int mTouchModeAbove;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public void setMenu(View menu) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = menu;
		addView(mMenu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Here setMenu must come first, because the offset goes onto the menu view's margin; the
	 * library keeps the offset apart from the menu view.
	 */
	public void setBehindOffsetRes(int resID) {
		int offset = getContext().getResources().getDimensionPixelSize(resID);
		((FrameLayout.LayoutParams) mMenu.getLayoutParams()).rightMargin = offset;
		mMenu.requestLayout();
	}

	public void setShadowWidthRes(int resID) {
		mShadowWidth = getContext().getResources().getDimensionPixelSize(resID);
	}

	public void setShadowDrawable(int resID) {
		mShadowDrawable = resID;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void showMenu() {
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	public void showContent() {
		setVisibility(View.GONE);
	}
}
