package com.norvivia.newlms.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.norvivia.newlms.R;

/**
 * Draws a red circle with a count in the top-right of a menu icon layer. Counts longer than two
 * characters show "99+".
 */
public class BadgeDrawable extends Drawable {

private Paint mBadgePaint,mBadgePaint1;
private Paint mTextPaint;
private Rect mTxtRect = new Rect();

private String mCount = "";
private boolean mWillDraw;

public BadgeDrawable(Context context) {

	float mTextSize = context.getResources().getDimension(R.dimen.badge_text_size);
	
	mBadgePaint = new Paint();
	mBadgePaint.setColor(Color.RED);
		mBadgePaint.setAntiAlias(true);
	mBadgePaint.setStyle(Paint.Style.FILL);

	mBadgePaint1 = new Paint();
		mBadgePaint1.setColor(ContextCompat.getColor(context.getApplicationContext(),R.color.red));
	mBadgePaint1.setAntiAlias(true);
	mBadgePaint1.setStyle(Paint.Style.FILL);

	
	mTextPaint = new Paint();
	mTextPaint.setColor(Color.WHITE);
	mTextPaint.setTypeface(Typeface.DEFAULT);
	mTextPaint.setTextSize(mTextSize);
	mTextPaint.setAntiAlias(true);
	mTextPaint.setTextAlign(Paint.Align.CENTER);
}

@Override
public void draw(@NonNull Canvas canvas) {
	// setCount("0") hides the badge. Until setCount is called, nothing is drawn.
	if (!mWillDraw) {
		return;
	}

	Rect bounds = getBounds();
	float width = bounds.right - bounds.left;
	float height = bounds.bottom - bounds.top;

	// Position the badge in the top-right quadrant of the icon.

	float radius = ((Math.max(width, height) / 2)) / 2;
	float centerX = (width - radius - 1) + 5;
	float centerY = radius -5;
	// A two-ring badge is drawn: the outer circle is 2px larger as a border. Longer text gets
	// rings 1px wider.
	if (mCount.length() <= 2) {
		// Draw badge circle.
		canvas.drawCircle(centerX, centerY, (int) (radius + 7.5), mBadgePaint1);
		canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), mBadgePaint);
	} else {
		canvas.drawCircle(centerX, centerY, (int) (radius + 8.5), mBadgePaint1);
		// Draw badge circle.
		canvas.drawCircle(centerX, centerY, (int) (radius + 6.5), mBadgePaint);
	}
	// Draw badge count text inside the circle.
	mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
	float textHeight = mTxtRect.bottom - mTxtRect.top;
	// The baseline drops half the text height below the centre to centre the glyphs vertically.
	float textY = centerY + (textHeight / 2f);
	if (mCount.length() > 2)
		canvas.drawText("99+", centerX, textY, mTextPaint);
	else
		canvas.drawText(mCount, centerX, textY, mTextPaint);
}

	@Override
	public void setAlpha(int i) {

	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {

	}

	/*
*Sets the count (i.e notifications) to display.
*/
public void setCount(String count) {
	mCount = count;

	// Only draw a badge if there are notifications.
	mWillDraw = !count.equalsIgnoreCase("0");
	invalidateSelf();
}

	@Override
	public int getOpacity() {
		return 0;
	}

	/*
     * This method will set the calculated count of notification to LayerDrawable.
     *
     * @param context get application context of the OS.
     * @param icon the LayerDrawable icon on which the notification count has to be set.
     * @param count the count of unread notifications.
     */
	public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

		BadgeDrawable badge;
		// Reuse drawable if possible
		Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
		if (reuse != null && reuse instanceof BadgeDrawable) {
			badge = (BadgeDrawable) reuse;
		} else {
			badge = new BadgeDrawable(context);
		}
		badge.setCount(count);
		// mutate() keeps the layer change from spreading to other users of the same icon drawable.
		icon.mutate();
		icon.setDrawableByLayerId(R.id.ic_badge, badge);
	}
}
