/*
 * Animates an integer from a start value to a final value over a fixed duration by posting tick
 * messages to a Handler every step milliseconds. Each tick turns the elapsed time into a fraction,
 * maps it through the interpolator and reports the resulting position to the listener. When the
 * fraction reaches 1, the tick reports the final value and posts no more ticks. The listener
 * should be set before animate is called, because a tick that finds no listener stops the chain
 * without reporting an end.
 */
package net.quaritor.mobicontrol.ui.animation;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Interpolator;

public class ValueAnimator {
	private final Interpolator interpolator;
	/**
	 * Stored as a float so that the elapsed-time division in the tick handler gives a fraction
	 * instead of truncating to 0.
	 */
	private final float duration;
	private final long step;

    private long startTime;
    private int interval;
    private int startValue;
    private ValueAnimationListener listener;
	private int currentPosition;
	private int finalValue;

	private static final int MSG_ON_TICK = 1;
	
	private final Handler animation = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(final Message msg) {
			
			if(msg.what == MSG_ON_TICK) {
                // Example: with a duration of 500 and 250 ms elapsed, time is 0.5. With start 20,
                // final 120 and a linear interpolator, the position is 20 + 100 * 0.5 = 70.
                final float time = (System.currentTimeMillis() - startTime) / duration;
                if (time >= 1) {
                	if(ValueAnimator.this.listener != null) {
                		ValueAnimator.this.listener.onAnimationEnd(ValueAnimator.this.finalValue);
                	}
                } else {
    				// With no listener, no further tick is posted, so the animation stops here and
    				// onAnimationEnd is never called.
    				if(listener != null) {
                        currentPosition = (int) (startValue + interval * interpolator.getInterpolation(time));
                        listener.onProgress(currentPosition);
    					animation.sendEmptyMessageDelayed(MSG_ON_TICK, step);
    				}
                }
			}
			
			return true;
		}
	});

	public ValueAnimator(final Interpolator interpolator, long duration, long step) {
		this.interpolator = interpolator;
		this.duration = duration;
		this.step = step;
	}
	
	public static ValueAnimator newInstance(Interpolator interpolator, long duration, long step) {
		return new ValueAnimator(interpolator, duration, step);
	}
	
	public ValueAnimator setListener(ValueAnimationListener listener) {
		this.listener = listener;
		return this;
	}
	
	public ValueAnimator animate(int startValue, int finalValue) {
    	this.startTime = System.currentTimeMillis();
		// Can be negative, which animates downward. For example, 100 to 40 gives -60.
		this.interval = finalValue - startValue;
		this.startValue =  startValue;
		this.finalValue =  finalValue;
		this.currentPosition = startValue;
		
		animation.sendEmptyMessageDelayed(MSG_ON_TICK, step);
		
		return this;
	}
}
