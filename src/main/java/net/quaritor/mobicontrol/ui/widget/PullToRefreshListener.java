package net.quaritor.mobicontrol.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Follows a pull down on the top of a {@link RefreshableListView}: turns the arrow and changes the caption
 * as the pull passes the release point, and asks the target to refresh when released past it.
 */
public class PullToRefreshListener {

    /**
     * The screen that reloads its list when asked.
     */
    public interface OnRefresh {
        void startRefresh();
    }

    private final Context context;
    private final RefreshableListView listView;
    private final TextView caption;
    private final ImageView arrow;
    private final int flipAnimation;
    private final int flipBackAnimation;
    private final OnRefresh target;

    private float startY = -1;
    private boolean releaseArmed;
    private boolean refreshing;

    public PullToRefreshListener(@NotNull final Context context, @NotNull final RefreshableListView listView,
                                 @NotNull final TextView caption, @NotNull final ImageView arrow,
                                 final int flipAnimation, final int flipBackAnimation, @NotNull final OnRefresh target) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(listView, "listView parameter can't be null.");
        Assert.notNull(target, "target parameter can't be null.");
        this.context = context;
        this.listView = listView;
        this.caption = caption;
        this.arrow = arrow;
        this.flipAnimation = flipAnimation;
        this.flipBackAnimation = flipBackAnimation;
        this.target = target;
        caption.setText(R.string.pull_to_refresh_pull_label);
    }

    /**
     * @return true when the event was taken by the pull.
     */
    boolean onTouchEvent(final MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = listView.getFirstVisiblePosition() == 0 ? event.getY() : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (startY >= 0) {
                    final boolean armed = event.getY() - startY > listView.getPullContentView().getHeight();
                    if (armed != releaseArmed) {
                        releaseArmed = armed;
                        caption.setText(armed ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
                        arrow.startAnimation(AnimationUtils.loadAnimation(context, armed ? flipAnimation : flipBackAnimation));
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
                startY = -1;
                if (releaseArmed) {
                    releaseArmed = false;
                    refreshing = true;
                    arrow.clearAnimation();
                    arrow.setVisibility(View.INVISIBLE);
                    caption.setText(R.string.pull_to_refresh_refreshing_label);
                    target.startRefresh();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    void refreshComplete() {
        refreshing = false;
        arrow.setVisibility(View.VISIBLE);
        caption.setText(R.string.pull_to_refresh_pull_label);
    }
}
