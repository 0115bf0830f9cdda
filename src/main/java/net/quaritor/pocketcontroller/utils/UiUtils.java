/*
 * Inflates a layout without a parent and sets its background to a bitmap resource that repeats
 * horizontally.
 */
package net.quaritor.pocketcontroller.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;

public class UiUtils {

	private static BitmapDrawable prepareBackgroundImage(final int backgroundImageId, final Context context) {
		Bitmap backgroundImage = BitmapFactory.decodeResource(context.getResources(), backgroundImageId);
		BitmapDrawable background = new BitmapDrawable(context.getResources(), backgroundImage);
		// Only horizontal repeat is set; no vertical tile mode is given.
		background.setTileModeX(Shader.TileMode.REPEAT);
		return background;
	}

	@SuppressWarnings("deprecation")
	public static View applyBackground(final int layoutId, final int backgroundImageId, final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because the root is null, the layout_* attributes of the inflated root are not applied
		// until the caller adds the view to a parent.
		View backgroundLayout = inflater.inflate(layoutId, null);
		backgroundLayout.setBackgroundDrawable(prepareBackgroundImage(backgroundImageId, context));
		return backgroundLayout;
	}
}
