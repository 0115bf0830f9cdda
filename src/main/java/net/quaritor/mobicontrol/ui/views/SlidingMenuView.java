/*
 * A horizontal scroller that lays a menu and a content view side by side and moves between them
 * only under program control, since both touch handlers return false. initViews adds the child
 * views hidden; on the first global layout a listener asks SizeCallback for each view's size,
 * re-adds the views at those sizes and scrolls to the chosen view. setViews must be called before
 * showMenu, hideMenu, toggleMenu or bringFragmentToFront, which use the menu and fragment
 * container it stores.
 */
package net.quaritor.mobicontrol.ui.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.FragmentContainer;

public class SlidingMenuView extends HorizontalScrollView {
    public interface SizeCallback {
        void getViewSize(int idx, int menuWidth, int menuHeight, int[] dims);
        void onGlobalLayout();
    }
    private View menuView;
    private FragmentContainer fragmentHolder;
    private boolean menuShown;
    private final Handler handler;

    public SlidingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        handler = new Handler();
    }

    public void initViews(List<View> views, int scrollToViewIdx, SizeCallback sizeCallback) {
        // The views go into the scroller's single child. The listener later removes the first
        // views.size() children of it, so that child is expected to hold no other children ahead
        // of them.
        ViewGroup parent = (ViewGroup) getChildAt(0);

        for (View view : views) {
            // The views stay invisible until the listener has sized them and made them visible.
            view.setVisibility(View.INVISIBLE);
            parent.addView(view);
        }

        ViewTreeObserver.OnGlobalLayoutListener listener = new SliderOnGlobalLayoutListener(parent, views,
                scrollToViewIdx, sizeCallback);

        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public void setViews(View menuView, View contentView) {
        this.menuView = menuView;
        this.fragmentHolder = (FragmentContainer) contentView.findViewById(R.id.contentFragment);
        this.menuShown = false;
    }

    public boolean isMenuShown() {
        return menuShown;
    }

    /**
     * Hides the menu.
     */
    public void hideMenu() {
        // Scrolls by the menu's measured width, moving the menu out of view and blocking it from
        // clicks while content touches are allowed again.
        smoothScrollTo(menuView.getMeasuredWidth(), 0);
        menuView.setClickable(false);
        menuView.setEnabled(false);
        fragmentHolder.setBlockTouchEvents(false);
        // Visibility is switched off in a posted task rather than immediately, so it happens on a
        // later pass of the handler's message loop.
        handler.post(new Runnable() {
            @Override
            public void run() {
                menuView.setVisibility(View.INVISIBLE);
            }
        });
        menuShown = false;
    }

    /**
     * Shows the menu.
     */
    public void showMenu() {
        smoothScrollTo(0, 0);
        menuView.setVisibility(View.VISIBLE);
        menuView.setClickable(true);
        menuView.setEnabled(true);
        fragmentHolder.setBlockTouchEvents(true);
        menuShown = true;
    }

    public void toggleMenu() {
        if (menuShown) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    public void bringFragmentToFront() {
        fragmentHolder.bringToFront();
    }

    class SliderOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final List<View> views;
        private final ViewGroup parent;
        private final int scrollToViewIdx;
        private int scrollToViewPos;
        private final SizeCallback sizeCallback;

        SliderOnGlobalLayoutListener(ViewGroup parent, List<View> viewsParam, int scrollToViewIdxParam, SizeCallback sizeCallbackParam) {
            this.parent = parent;
            this.views = viewsParam;
            this.scrollToViewIdx = scrollToViewIdxParam;
            this.sizeCallback = sizeCallbackParam;
        }

        @Override
        public void onGlobalLayout() {
            final HorizontalScrollView scrollView = SlidingMenuView.this;
            // The listener is removed first so that the layout pass triggered by re-adding the
            // views below does not run it again.
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            sizeCallback.onGlobalLayout();
            parent.removeViewsInLayout(0, views.size());
            final int width = scrollView.getMeasuredWidth();
            final int height = scrollView.getMeasuredHeight();
            int viewPos = 0;
            // One array is reused for every view, so getViewSize must write both the width
            // (dims[0]) and the height (dims[1]) on each call.
            final int[] dims = new int[2];
            for (int i = 0; i < views.size(); i++) {
                final View view = views.get(i);

                sizeCallback.getViewSize(i, width, height, dims);

                view.setVisibility(View.VISIBLE);
                parent.addView(view, dims[0], dims[1]);

                // Sums the widths of the views before scrollToViewIdx: with widths 600 and 1080
                // and index 1, the scroll offset is 600, which brings the second view to the left
                // edge.
                if (i < scrollToViewIdx) {
                    viewPos += dims[0];
                }
            }
            this.scrollToViewPos = viewPos;
            // The scroll is posted so that it runs after the re-added views have been laid out.
            SlidingMenuView.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollBy(scrollToViewPos, 0);
                }
            });
        }
    }

}
