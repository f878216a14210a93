/*
 * Lets the user edit five swatch colours and choose one as the custom skin colour, all stored in
 * the "pre_calc" preferences. onCreate loads the five swatches and the current custom colour, each
 * defaulting to a colour resource. initViews selects the first swatch equal to the custom colour.
 * Tapping a swatch moves the selection, and changes from the ColorPickView overwrite only the
 * selected swatch in memory. Both Done and back save that swatch and make it the custom colour,
 * then finish with RESULT_OK.
 */
package com.calrivio.safepic.u;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.view.ColorPickView;

/**
 * 自定义颜色
 * 
 */
public class PickColorActivity extends BaseActivityForPrivacy {

	/**
	 * selectedIndex stays 0 when no swatch matches customColor; it indexes colors, colorViews,
	 * checkViews and prefKeys, which run parallel with five entries each.
	 */
	private int selectedIndex = 0, customColor;
	private int[] colors;
	private TextView[] colorViews;
	private ImageView[] checkViews;
	private ColorPickView colorPickView;
	private String[] prefKeys;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickcolor);
		setToolBar();

		prefKeys = new String[] { "skinPickColor1", "skinPickColor2", "skinPickColor3", "skinPickColor4", "skinPickColor5" };
		prefs = getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
		// The custom default matches swatch 1's default, so with nothing stored the first swatch
		// is selected.
		customColor = prefs.getInt("skinCustomColor", getResources().getColor(R.color.skin_pick_color1));
		colors = new int[] { prefs.getInt(prefKeys[0], getResources().getColor(R.color.skin_pick_color1)), prefs.getInt(prefKeys[1], getResources().getColor(R.color.skin_pick_color2)), prefs.getInt(prefKeys[2], getResources().getColor(R.color.skin_pick_color3)),
				prefs.getInt(prefKeys[3], getResources().getColor(R.color.skin_pick_color4)), prefs.getInt(prefKeys[4], getResources().getColor(R.color.skin_pick_color5)) };

		initViews();
		setListeners();
	}

	private void initViews() {
		toolbar_title.setText(R.string.pick_color);
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_tv_right.setText(R.string.done);
		toolbar_tv_right.setVisibility(View.VISIBLE);
		colorPickView = (ColorPickView) findViewById(R.id.cpv_pick_color);
		colorViews = new TextView[] { (TextView) findViewById(R.id.tv_pick_color1), (TextView) findViewById(R.id.tv_pick_color2), (TextView) findViewById(R.id.tv_pick_color3), (TextView) findViewById(R.id.tv_pick_color4),
				(TextView) findViewById(R.id.tv_pick_color5) };
		checkViews = new ImageView[] { (ImageView) findViewById(R.id.iv_pick_color_bg1), (ImageView) findViewById(R.id.iv_pick_color_bg2), (ImageView) findViewById(R.id.iv_pick_color_bg3),
				(ImageView) findViewById(R.id.iv_pick_color_bg4), (ImageView) findViewById(R.id.iv_pick_color_bg5) };
		// The first match wins, so if two swatches hold the same colour the lower index is
		// selected.
		for (int i = 0; i < colors.length; i++) {
			if (customColor == colors[i]) {
				selectedIndex = i;
				break;
			}
		}
		updateColorViews();
	}

	private void setListeners() {
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				PickColorActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the selected swatch is written; colours changed on other swatches before
				// switching stay in memory only.
				prefs.edit().putInt(prefKeys[selectedIndex], colors[selectedIndex]).commit();
				prefs.edit().putInt("skinCustomColor", colors[selectedIndex]).commit();
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the swatch index set in the loop below.
				int index = (Integer) v.getTag();
				if (selectedIndex != index) {
					selectedIndex = index;
					updateColorViews();
				}
			}
		};
		for (int i = 0; i < colorViews.length; i++) {
			colorViews[i].setTag(i);
			colorViews[i].setOnClickListener(clickListener);
		}
		colorPickView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				// Updates only the swatch background; the "=" mark and check image stay as they
				// were because updateColorViews is not called.
				colors[selectedIndex] = color;
				colorViews[selectedIndex].setBackgroundColor(color);
			}
		});
	}

	private void updateColorViews() {
		for (int i = 0; i < colorViews.length; i++) {
			colorViews[i].setBackgroundColor(colors[i]);
			if (selectedIndex == i) {
				// "=" plus the visible check image mark the selected swatch; every other swatch
				// gets empty text and a hidden check.
				colorViews[i].setText("=");
				checkViews[i].setVisibility(View.VISIBLE);
			} else {
				colorViews[i].setText("");
				checkViews[i].setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves exactly as Done does, so leaving this screen always keeps the selected
		// colour; Done passes an empty Intent, back passes none.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			prefs.edit().putInt(prefKeys[selectedIndex], colors[selectedIndex]).commit();
			prefs.edit().putInt("skinCustomColor", colors[selectedIndex]).commit();
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
