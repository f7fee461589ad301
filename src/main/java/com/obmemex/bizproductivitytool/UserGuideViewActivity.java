/*
 * Shows a six-page swipeable user guide with one dot per page and a cancel button that ends it.
 * onCreate inflates the pages and uses Chinese images when the default locale language contains
 * "zh", English ones otherwise. It then builds the dot row and passes the pages to
 * GuidePagerAdapter and GuidePageChangeListener. The cancel button marks the terms check as done
 * and opens TopActivity with its first-time guide overlay.
 */
package com.obmemex.bizproductivitytool;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class UserGuideViewActivity extends Activity implements
		android.view.View.OnClickListener {
	private ViewPager guidePager;
	/**
	 * Pages in display order; dotViews holds one dot per page at the same index.
	 */
	ArrayList<View> pageViews;
	private ViewGroup rootView;
	private LinearLayout showViewLayout;

	private ImageView item01Image;
	private ImageView item02Image;
	private ImageView item03Image;
	private ImageView item04Image;
	private ImageView item05Image;
	private ImageView item06Image;

	private ImageButton cancelButton;
	private ViewGroup dotsContainer;
	private ImageView dotView;
	ImageView[] dotViews;
	SharedPreferences tnCPreferences = null;

	/**
	 * Only cancelButton gets this listener. commit writes "firstLaunch" false synchronously, so
	 * TopActivity.isFirstLaunch reads false from then on. "start" 2 makes TopActivity show its
	 * guide overlay.
	 */
	public void onClick(View v) {
		tnCPreferences = getSharedPreferences("TnCCheck", 0);
		SharedPreferences.Editor editor = tnCPreferences.edit();
		editor.putBoolean("firstLaunch", false);
		editor.commit();

		Intent intent = new Intent(this.getApplicationContext(),
				TopActivity.class);
		Bundle selectedAction = new Bundle();
		selectedAction.putInt("start", 2);
		intent.putExtra("result", selectedAction);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs at the end of
		// onCreate.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		String loca_language = Locale.getDefault().getLanguage();
		Logger.logInfoWithTag("BizProductivityTools", "loca_language = " + loca_language);

		LayoutInflater layoutInflater = this.getLayoutInflater();

		View item01 = layoutInflater.inflate(R.layout.item01, null);
		View item02 = layoutInflater.inflate(R.layout.item02, null);
		View item03 = layoutInflater.inflate(R.layout.item03, null);
		View item04 = layoutInflater.inflate(R.layout.item04, null);
		View item05 = layoutInflater.inflate(R.layout.item05, null);
		View item06 = layoutInflater.inflate(R.layout.item06, null);
		item01Image = (ImageView) item01.findViewById(R.id.img_item_01);
		item02Image = (ImageView) item02.findViewById(R.id.img_item_02);
		item03Image = (ImageView) item03.findViewById(R.id.img_item_03);
		item04Image = (ImageView) item04.findViewById(R.id.img_item_04);
		item05Image = (ImageView) item05.findViewById(R.id.img_item_05);
		item06Image = (ImageView) item06.findViewById(R.id.img_item_06);
		// Any language code containing "zh" gets the Chinese images; every other language gets the
		// English ones.
		if (loca_language.contains("zh")) {
			item01Image.setBackgroundResource(R.drawable.userguide1_zh);
			item02Image.setBackgroundResource(R.drawable.userguide2_zh);
			item03Image.setBackgroundResource(R.drawable.userguide3_zh);
			item04Image.setBackgroundResource(R.drawable.userguide4_zh);
			item05Image.setBackgroundResource(R.drawable.userguide5_zh);
			item06Image.setBackgroundResource(R.drawable.userguide6_zh);
		} else {
			item01Image.setBackgroundResource(R.drawable.userguide1_en);
			item02Image.setBackgroundResource(R.drawable.userguide2_en);
			item03Image.setBackgroundResource(R.drawable.userguide3_en);
			item04Image.setBackgroundResource(R.drawable.userguide4_en);
			item05Image.setBackgroundResource(R.drawable.userguide5_en);
			item06Image.setBackgroundResource(R.drawable.userguide6_en);
		}

		pageViews = new ArrayList<View>();
		pageViews.add(item01);
		pageViews.add(item02);
		pageViews.add(item03);
		pageViews.add(item04);
		pageViews.add(item05);
		pageViews.add(item06);

		// Sized from pageViews, so adding a page also adds a dot.
		dotViews = new ImageView[pageViews.size()];

		rootView = (ViewGroup) layoutInflater
				.inflate(R.layout.use_guide_view, null);

		cancelButton = (ImageButton) rootView.findViewById(R.id.cancelUserGuide);
		cancelButton.bringToFront();

		dotsContainer = (ViewGroup) rootView.findViewById(R.id.viewGroup);
		guidePager = (ViewPager) rootView.findViewById(R.id.guidePages);

		showViewLayout = (LinearLayout) rootView.findViewById(R.id.show_View_Layout);

		// Each dot is 60 by 60 pixels with 20 pixels of side padding. The first starts black to
		// mark page one; the rest start gray.
		for (int i = 0; i < pageViews.size(); i++) {
			dotView = new ImageView(UserGuideViewActivity.this);
			dotView.setLayoutParams(new ViewGroup.LayoutParams(60, 60));
			dotView.setPadding(20, 0, 20, 0);
			dotViews[i] = dotView;
			if (i == 0) {
				dotViews[i]
						.setBackgroundResource(R.drawable.black_dot);
			} else {
				dotViews[i]
						.setBackgroundResource(R.drawable.gray_dot);
			}

			dotsContainer.addView(dotViews[i]);
		}

		// Raises the dot row above its siblings, as is done for the cancel button.
		dotsContainer.bringToFront();

		// size the guide layout to the screen height
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams paras;
		paras = showViewLayout.getLayoutParams();
		// Multiplying by 3 and dividing by 3 gives the full screen height in pixels; for example,
		// 1920 stays 1920.
		paras.height = dm.heightPixels * 3 / 3;
		showViewLayout.setLayoutParams(paras);
		
		// The guide layout's height is set before rootView becomes the content view.
		setContentView(rootView);

		cancelButton.setOnClickListener(this);
		// The adapter and page listener get this activity; the listener is attached after the
		// adapter.
		guidePager.setAdapter(new GuidePagerAdapter(this));
		guidePager.setOnPageChangeListener(new GuidePageChangeListener(this));

	}
}
