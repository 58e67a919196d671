/*
 * Vertical layout with a column of item views, hidden at first, above a "Menu" button. The button
 * toggles the column, and the column's visibility is itself the expanded state. addItem appends a
 * view and wraps its listener, so the menu closes before the listener runs. A null listener only
 * closes the menu.
 */
package com.telralor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A menu of item views above a control that opens and closes it. Tapping an item runs its
 * listener and closes the menu.
 */
public class ArcMenu extends LinearLayout {

	private LinearLayout mItemLayout;
	private Button mControl;

	public ArcMenu(Context context) {
		super(context);
		init(context);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		mItemLayout = new LinearLayout(context);
		mItemLayout.setOrientation(VERTICAL);
		mItemLayout.setVisibility(GONE);
		addView(mItemLayout);

		mControl = new Button(context);
		mControl.setText("Menu");
		mControl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setExpanded(!isExpanded());
			}
		});
		addView(mControl);
	}

	public void addItem(View item, final OnClickListener listener) {
		mItemLayout.addView(item);
		// Replaces any click listener the item view already had.
		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setExpanded(false);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public boolean isExpanded() {
		return mItemLayout.getVisibility() == VISIBLE;
	}

	private void setExpanded(boolean expanded) {
		// GONE rather than INVISIBLE, so the closed column takes no space above the button.
		mItemLayout.setVisibility(expanded ? VISIBLE : GONE);
	}
}
