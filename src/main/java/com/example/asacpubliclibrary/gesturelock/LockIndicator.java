/*
 * Draws a rows-by-columns grid of node drawables, 3×3 by default. A node is drawn pressed when its
 * 1-based number appears in the string given to setPath. Node size comes from the pressed
 * drawable, and onMeasure sizes the view to fit the grid exactly. With the one-argument
 * constructor the drawables stay null, so nothing is drawn and measuring falls back to the
 * default.
 */
package com.example.asacpubliclibrary.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanmeto.eshare.R;

@SuppressWarnings("deprecation")
public class LockIndicator extends View {

	private int rows = 3;
	private int columns = 3;
	private int nodeWidth = 40;
	private int nodeHeight = 40;
	private int verticalSpacing = 5;
	private int horizontalSpacing = 5;
	private int strokeWidth = 1;
	private Paint paint = null;
	private Drawable normalDrawable = null;
	private Drawable pressedDrawable = null;

	private String path;

	public LockIndicator(Context context) {
		super(context);
	}

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		normalDrawable =  getResources().getDrawable(R.drawable.lock_pattern_node_normal);
		pressedDrawable = getResources().getDrawable(R.drawable.lock_pattern_node_pressed);
		if (pressedDrawable != null) {
			nodeWidth = pressedDrawable.getIntrinsicWidth();
			nodeHeight = pressedDrawable.getIntrinsicHeight();
			// Spacing grows with the node size: a 40-pixel node gives 40/4+9 = 19 pixels.
			verticalSpacing = nodeWidth / 4 + 9;
			horizontalSpacing = nodeHeight / 4 + 9;
			pressedDrawable.setBounds(0, 0, nodeWidth, nodeHeight);
			normalDrawable.setBounds(0, 0, nodeWidth, nodeHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if ((pressedDrawable != null) && (normalDrawable != null)) {
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < columns; j++) {
					paint.setColor(Color.BLACK);
					// Each node's offset is its index times node size plus spacing. For example,
					// column 2 with a 40-pixel node and 19-pixel spacing starts at x = 80+38 =
					// 118.
					int x = j * nodeHeight + j * horizontalSpacing;
					int y = i * nodeWidth + i * verticalSpacing;
					canvas.save();
					canvas.translate(x, y);
					// Numbers run row by row, so row 1, column 0 is "4". indexOf checks for a
					// substring, so each single-digit node counts as pressed if its digit appears
					// anywhere in the path.
					String nodeNumber = String.valueOf(i * columns + j + 1);
					if (!TextUtils.isEmpty(path)) {
						if (path.indexOf(nodeNumber) == -1) {
							normalDrawable.draw(canvas);
						} else {
							pressedDrawable.draw(canvas);
						}
					} else {
						normalDrawable.draw(canvas);
					}
					canvas.restore();
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a 40-pixel node and 19-pixel spacing in a 3×3 grid, each side is 3×40 + 2×19 = 158
		// pixels.
		if (pressedDrawable != null)
			setMeasuredDimension(nodeHeight * columns + horizontalSpacing
					* (columns - 1), nodeWidth * rows + verticalSpacing
					* (rows - 1));
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setPath(String path) {
		this.path = path;
		// invalidate schedules onDraw, so the new path appears on the next frame.
		invalidate();
	}
}
