/*
 * Uses its own layout children as pages instead of views built by an adapter. After inflation it
 * collects the non-decor children and wraps them in a PagerAdapter that returns them by position
 * and never detaches them. setPagingEnabled(false) jumps back to the first page. While paging is
 * off, the touch and key handlers report nothing handled, so the pager cannot be swiped or keyed
 * to another page.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager of the call control buttons: its pages are the child views declared in the layout
 * (main actions, CRM actions); swiping between them can be switched off.
 */
public class CallControlViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CallControlViewPager(@NonNull Context context) {
        super(context);
    }

    public CallControlViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
        // Turning paging off while another page is showing returns to page 0 without animation.
        if (!enabled && getCurrentItem() != 0) {
            setCurrentItem(0, false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // An adapter set elsewhere, or a layout with no children, is left as it is.
        if (getAdapter() != null || getChildCount() == 0) {
            return;
        }
        final List<View> pages = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Decor children, such as a tab strip, are laid out by ViewPager itself and are not
            // pages.
            if (!(lp instanceof LayoutParams) || !((LayoutParams) lp).isDecor) {
                pages.add(child);
            }
        }
        // Keeps every page alive: with 3 pages the limit is 2; with 1 or 2 pages it is 1.
        setOffscreenPageLimit(Math.max(1, pages.size() - 1));
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = pages.get(position);
                // Layout children are already attached, so only a page that has been detached is
                // added back.
                if (page.getParent() == null) {
                    container.addView(page);
                }
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // the pages belong to the layout; they stay attached
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled the pager never intercepts, so touches still reach the buttons on the
        // current page.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean executeKeyEvent(@NonNull KeyEvent event) {
        return pagingEnabled && super.executeKeyEvent(event);
    }
}
