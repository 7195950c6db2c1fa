/*
 * Holds the menu cells shown behind a draggable row. Each added MenuItem2 becomes a FrameLayout
 * with a stretched background image and either text or a centred image. The frame is tagged with
 * its item so measuring and layout can read its width and side. The group starts hidden. Layout
 * packs cells with fromLeft == 1 rightward from the left edge and the others leftward from the
 * right edge, in child order.
 */
package com.syteza.weather.widget.dragslidelist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在上层拖动View后面显示的空间布局
 * 
 * 
 */
class ItemBackGroundLayout extends ViewGroup {
	/**
	 * Running positions used by onLayout; both are reset on each layout pass.
	 */
	private int leftOffset = 0;
	private int rightEdge = 0;
	/**
	 * The same frames in the order they were added, returned by getItemViews.
	 */
	private List<View> itemViews = new ArrayList<View>();

	public ItemBackGroundLayout(Context context) {
		this(context, null);
	}

	public ItemBackGroundLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemBackGroundLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setVisibility(View.GONE);
	}

	/**
	 * Text wins over centerDrawable. If both are absent, IllegalArgumentException is thrown before
	 * the frame is added to the group.
	 */
	protected View addMenuItem(MenuItem2 item) {
		final int childCount = getChildCount();

		final FrameLayout tmp = new FrameLayout(getContext());
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				item.width, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		tmp.setLayoutParams(lp);
		// fit_xy 背景
		tmp.addView(createFitImage(item));

		// The tag is required: onMeasure and onLayout cast it to MenuItem2 for every child.
		tmp.setTag(item);
		if (!TextUtils.isEmpty(item.text)) {
			tmp.addView(createTextView(item));
			addView(tmp, childCount);
			itemViews.add(tmp);
		} else if (item.centerDrawable != null) {
			tmp.addView(createCenterImage(item));
			addView(tmp, childCount);
			itemViews.add(tmp);
		} else {
			throw new IllegalArgumentException("必须得有一个!");
		}

		return tmp;
	}

	private ImageView createFitImage(MenuItem2 item) {
		ImageView tmp = new ImageView(getContext());
		tmp.setImageDrawable(item.fitDrawable);
		tmp.setScaleType(ImageView.ScaleType.FIT_XY);

		return tmp;
	}

	private TextView createTextView(MenuItem2 item) {
		TextView tv = new TextView(getContext());
		tv.setText(item.text);
		tv.setTextSize(item.textSize);
		tv.setTextColor(item.textColor);
		tv.setGravity(Gravity.CENTER);

		return tv;
	}

	private ImageView createCenterImage(MenuItem2 item) {
		ImageView img = new ImageView(getContext());
		img.setImageDrawable(item.centerDrawable);
		img.setScaleType(ImageView.ScaleType.CENTER);
		return img;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Each child is measured at exactly item.width and gets the parent's height spec
		// unchanged.
		final int childWidthSpec = MeasureSpec.EXACTLY;
		final int childHeightSpec = heightMeasureSpec;

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			MenuItem2 item = (MenuItem2) v.getTag();
			measureChild(v, MeasureSpec.makeMeasureSpec(item.width,
					childWidthSpec), childHeightSpec);
		}

	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		leftOffset = 0;
		rightEdge = getMeasuredWidth();
		for (int index = 0; index < childCount; ++index) {
			final View v = getChildAt(index);
			MenuItem2 item = (MenuItem2) v.getTag();
			// 1: laid out from the left edge, otherwise from the right edge
			if (item.fromLeft == 1) {
				v.layout(leftOffset, 0, leftOffset + item.width, b - t);
				leftOffset += item.width;
			} else {
				v.layout(rightEdge - item.width, 0, rightEdge, b - t);
				rightEdge -= item.width;
			}
		}
	}

	protected List<View> getItemViews() {
		return itemViews;
	}

}
