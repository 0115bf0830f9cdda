package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the main screen's content fragment; while the side menu is open it keeps touches from
 * reaching the fragment.
 */
public class FragmentContainer extends FrameLayout {

    private boolean blockTouchEvents;

    public FragmentContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlockTouchEvents(final boolean blockTouchEvents) {
        this.blockTouchEvents = blockTouchEvents;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return blockTouchEvents || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return blockTouchEvents || super.onTouchEvent(event);
    }
}
