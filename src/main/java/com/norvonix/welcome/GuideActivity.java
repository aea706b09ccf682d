/*
 * Guide screen that pages through the children of MyScrollLayout. The current page index mCurSel
 * changes when the layout reports a page change or when a dot in llayout is tapped. A tap also
 * scrolls to that page. The start button fires the login action and finishes this activity.
 */
package com.norvonix.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvonix.R;

/**
 * 应用的向导界面
 */
public class GuideActivity extends FragmentActivity implements OnViewChangeListener,
		View.OnClickListener {

	private MyScrollLayout mScrollLayout;

	private int mViewCount;
	private int mCurSel;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		init();
	}

	private void init() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);

		mViewCount = mScrollLayout.getChildCount();

		mCurSel = 0;
		LinearLayout points = (LinearLayout) findViewById(R.id.llayout);
		for (int i = 0; i < mViewCount; i++) {
			// Dot i gets tag i, which onClick reads back as the page index. llayout needs at least
			// as many children as the scroll layout, or getChildAt returns null here.
			points.getChildAt(i).setTag(i);
			points.getChildAt(i).setOnClickListener(this);
		}

		mScrollLayout.SetOnViewChangeListener(this);

		Button start_button = (Button) findViewById(R.id.start_button);
		start_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction("com.lorrolor.login");
				startActivity(intent);
				GuideActivity.this.finish();
			}
		});
	}

	private void setCurPoint(int index) {
		// Out-of-range and unchanged indices are ignored: with 3 pages, -1 or 3 leave mCurSel as
		// it was.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}

		mCurSel = index;
	}

	@Override
	public void OnViewChange(int screen) {
		setCurPoint(screen);
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) (v.getTag());
		setCurPoint(pos);
		// Scrolls even when setCurPoint ignored the index.
		mScrollLayout.snapToScreen(pos);
	}
}
