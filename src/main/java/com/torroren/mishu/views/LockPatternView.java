/*
 * Builds a 3x3 grid of buttons in code and records the order in which the user taps them as a
 * string of cell indexes. The first tap on a cell appends its index and highlights it; later taps
 * on the same cell are ignored. clearPattern empties the record and restores every cell's default
 * colour, and the constructor calls it to set the initial colours.
 */
package com.torroren.mishu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 3x3 的手势密码盘：依次点的格子（0-8）连成密码，每格只算一次
 */
public class LockPatternView extends LinearLayout implements View.OnClickListener {
	private final Button[] mCells = new Button[9];
	private final StringBuilder mPattern = new StringBuilder();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are given in dp and scaled by density: 72 dp cells with 12 dp margins become 144
		// px and 24 px at density 2.0.
		int size = (int) (72 * density);
		int margin = (int) (12 * density);
		for (int row = 0; row < 3; row++) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(HORIZONTAL);
			for (int col = 0; col < 3; col++) {
				Button cell = new Button(context);
				// The tag is the cell index row * 3 + col, so row 1, column 2 is cell 5.
				cell.setTag(row * 3 + col);
				cell.setOnClickListener(this);
				LayoutParams lp = new LayoutParams(size, size);
				lp.setMargins(margin, margin, margin, margin);
				line.addView(cell, lp);
				mCells[row * 3 + col] = cell;
			}
			addView(line);
		}
		clearPattern();
	}

	@Override
	public void onClick(View v) {
		String index = String.valueOf(v.getTag());
		// Indexes are single digits, so indexOf on the string finds exactly the cells already
		// tapped.
		if (mPattern.indexOf(index) < 0) {
			mPattern.append(index);
			v.setBackgroundColor(0xFFE0662F);
		}
	}

	/** 已点的格子，如 "0124" */
	public String getPattern() {
		return mPattern.toString();
	}

	public void clearPattern() {
		mPattern.setLength(0);
		for (Button cell : mCells) {
			cell.setBackgroundColor(0xFFDDDDDD);
		}
	}
}
