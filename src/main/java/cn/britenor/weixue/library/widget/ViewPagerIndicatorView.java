/*
 * Stacks a 44dp row of tabs above a ViewPager that fills the remaining height. setupLayout builds
 * one equal-width TextView tab for each map in the list, plus a PagerAdapter over the same list.
 * Tab clicks move the pager, and page changes recolor the tabs through select.
 */
package cn.britenor.weixue.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * A row of tabs over a ViewPager; each page is a map with "name" (tab title) and "view" (page).
 */
public class ViewPagerIndicatorView extends LinearLayout {

	private final LinearLayout tabs;
	private final ViewPager pager;

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * getResources().getDisplayMetrics().density)));
		pager = new ViewPager(context);
		// Height 0 with weight 1 makes the pager take all the height the tab row leaves.
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setupLayout(final List<Map<String, Object>> list) {
		// Clearing the row first means a second call replaces the tabs instead of adding to them.
		tabs.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			// A map without a name shows the text null, since String.valueOf turns a null object
			// into that string.
			tab.setText(String.valueOf(list.get(i).get("name")));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			tabs.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The adapter reads the list passed here, so getCount follows that list's size.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view comes straight from the map and is added to the pager here and
				// removed in destroyItem as it scrolls in and out.
				View view = (View) list.get(position).get("view");
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Called directly because setting the adapter does not fire onPageSelected for the first
		// page.
		select(0);
	}

	private void select(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setTextColor(i == position ? Color.rgb(0x1e, 0x88, 0xe5) : Color.DKGRAY);
			tab.setBackgroundColor(i == position ? Color.rgb(0xe3, 0xf0, 0xfc) : Color.WHITE);
		}
	}
}
