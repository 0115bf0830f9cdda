package net.quaritor.mobicontrol.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import net.quaritor.mobicontrol.common.R;

/**
 * A list whose first row is a pull header; pulling it down past its height asks for a refresh.
 */
public class RefreshableListView extends ListView {

    private final View pullContentView;
    private PullToRefreshListener refreshListener;
    private boolean pullEnabled = true;

    public RefreshableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        pullContentView = LayoutInflater.from(context).inflate(R.layout.pull_view, this, false);
        addHeaderView(pullContentView, null, false);
    }

    public View getPullContentView() {
        return pullContentView;
    }

    public void setListRefreshListener(final PullToRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setPullEnabled(final boolean enabled) {
        this.pullEnabled = enabled;
    }

    public void refreshComplete() {
        if (refreshListener != null) {
            refreshListener.refreshComplete();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (pullEnabled && refreshListener != null && refreshListener.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
