/*
 * A ListView subclass that adds no behaviour; its three constructors pass creation from code, from
 * XML attributes and with a default style straight to ListView.
 */
package com.torroren.mishu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 提醒时间线的列表
 */
public class ExtendedListView extends ListView {

	public ExtendedListView(Context context) {
		super(context);
	}

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
