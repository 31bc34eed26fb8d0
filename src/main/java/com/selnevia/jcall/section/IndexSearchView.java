/*
 * A vertical strip of text labels, one per added IndexInfo, that maps a touch to the label under
 * the finger and reports it to a listener. addIndex appends the IndexInfo and its label in the
 * same order, so slot n of the height stands for indexes.get(n). Each label has weight 1, so the
 * labels share the height equally, which the slot arithmetic in onTouchEvent relies on.
 */
package com.selnevia.jcall.section;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selnevia.jcall.R;

import java.util.ArrayList;

public class IndexSearchView extends LinearLayout {
	/**
	 * Kept in step with the child views; addIndex is the only method that appends to either.
	 */
	ArrayList<IndexInfo> indexes = new ArrayList<>();
	Context context;
	OnSelectIndexListener listener;

	public IndexSearchView(Context context) {
		super(context);
		initialize(context);
	}

	public IndexSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public IndexSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	void initialize(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	public void addIndex(IndexInfo index) {
		indexes.add(index);

		TextView text = new TextView(getContext());
		text.setText(index.title);
		// getHeight is 0 before layout, so labels added then get the smaller bold style; the size
		// is chosen once per label and not changed on resize.
		if (getHeight() > 310) {
			text.setTextSize(12);
		} else {
			text.setTextSize(10);
			text.setTypeface(Typeface.DEFAULT_BOLD);
		}
		text.setTextColor(ContextCompat.getColor(context, R.color.index_search_text));
		text.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
		text.setLayoutParams(layoutParam);
		addView(text);
	}

	public static class IndexInfo {
		public String title;
		public int index;

		public IndexInfo(String title, int index) {
			this.title = title;
			this.index = index;
		}
	}

	public interface OnSelectIndexListener {
		void onSelectIndex(IndexSearchView search, IndexInfo index);
	}

	public void setListener(OnSelectIndexListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The OR test holds when action's bits are a subset of ACTION_MOVE (2), so it admits DOWN
		// (0) and MOVE but not UP (1) or CANCEL (3).
		if (indexes.size() > 0 && (action == MotionEvent.ACTION_DOWN || (action | MotionEvent.ACTION_MOVE) == MotionEvent.ACTION_MOVE)) {
			int height = getHeight();
			int y = (int) event.getY();
			// A drag above the top gives a negative y; clamping it selects the first index.
			if (y < 0)
				y = 0;

			// The height is split into one equal slot per index, as the labels share it. With 10
			// indexes and a height of 300, each slot is 30 px and y = 305 gives 10, clamped to 9.
			int index = (int) (y / ((float) height / indexes.size()));
			if (index >= indexes.size())
				index = indexes.size() - 1;
			if (listener != null)
				listener.onSelectIndex(this, indexes.get(index));
		}
		// Every touch is consumed, even with no indexes or on release, so none reach parent views.
		return true;
	}
}
