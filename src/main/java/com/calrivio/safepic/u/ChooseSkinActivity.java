/*
 * Lets the user choose one of eight preset skins or a custom colour skin, and stores the choice in
 * the "pre_calc" preferences. onCreate loads the stored skin type and custom colour, then builds
 * the views, marks the current choice and wires the click handlers. Picking a preset writes its
 * type and button colour at once. The custom entry and the colour row both open PickColorActivity
 * with request code 110. onActivityResult then reads the new colour back from preferences and,
 * depending on pickingCustomColor, either switches to the custom skin or only updates the swatch.
 */
package com.calrivio.safepic.u;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrivio.safepic.R;

public class ChooseSkinActivity extends BaseActivityForPrivacy  {
	/**
	 * Preference file shared with the rest of the app: skinType and skinCustomColor are read here,
	 * and skinType and skinSelectColor are written on every selection.
	 */
	private SharedPreferences prefs;
	private LinearLayout skinCustomPanel;
	/**
	 * Rows skin1..skin8 map to skinType 0..7, one below their number; customSkinLayout maps to 99.
	 */
	private RelativeLayout skin1Layout, skin2Layout, skin3Layout, skin4Layout,
		skin5Layout, skin6Layout, skin7Layout, skin8Layout,
		customSkinLayout, pickColorLayout;
	/**
	 * Check-mark icons, one per row; updateCheckedIcons keeps exactly one of them checked for any
	 * known skinType.
	 */
	private ImageView skin1Checked, skin2Checked, skin3Checked, skin4Checked,
		skin5Checked, skin6Checked, skin7Checked, skin8Checked,
		customSkinChecked;
	/**
	 * Custom-skin swatch; its background is tinted with customColor once a colour exists.
	 */
	private TextView customSkinText;
	private int skinType; //皮肤选择: 0-7 为预置皮肤, 99 为自定义皮肤
	private int customColor = -1; //自定义皮肤的颜色, -1 表示未设置
	private boolean panelVisible; //自定义皮肤的二级面板是否显示
	private boolean pickingCustomColor; //true --> 正在选择自定义皮肤颜色; false --> 选择皮肤颜色
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences are read before initViews because initViews tints the swatch from
		// customColor, and updateCheckedIcons must run after initViews has looked up the icons.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_select);
		setToolBar();
		
		prefs = getSharedPreferences("pre_calc", MODE_PRIVATE);
		
		// Set before initViews, which reads it, so the custom panel is always shown.
		panelVisible = true;
		
		// With nothing stored, skinType is 1, so the second preset row is shown as checked.
		skinType = prefs.getInt("skinType", 1);
		// Only read here; this activity never writes skinCustomColor, so the colour must already
		// be in preferences when it is read.
		customColor = prefs.getInt("skinCustomColor", -1);
		
		initViews();
		updateCheckedIcons();
		setClickListeners();
    }
	
	@SuppressWarnings("deprecation")
	private void initViews() {
		// toolbar_iv_left and toolbar_title are inherited fields; the left toolbar icon acts as
		// the back button below.
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_title.setText(R.string.skin);
		skinCustomPanel = (LinearLayout)findViewById(R.id.ll_skin_custom_panel);
		skin1Layout = (RelativeLayout)findViewById(R.id.rl_skin1);
		skin2Layout = (RelativeLayout)findViewById(R.id.rl_skin2);
		skin3Layout = (RelativeLayout)findViewById(R.id.rl_skin3);
		skin4Layout = (RelativeLayout)findViewById(R.id.rl_skin4);
		skin5Layout = (RelativeLayout)findViewById(R.id.rl_skin5);
		skin6Layout = (RelativeLayout)findViewById(R.id.rl_skin6);
		skin7Layout = (RelativeLayout)findViewById(R.id.rl_skin7);
		skin8Layout = (RelativeLayout)findViewById(R.id.rl_skin8);
		customSkinLayout = (RelativeLayout)findViewById(R.id.rl_skin_custom);
		pickColorLayout = (RelativeLayout)findViewById(R.id.rl_pick_color);
		
		skin1Checked = (ImageView)findViewById(R.id.iv_skin1_checked);
		skin2Checked = (ImageView)findViewById(R.id.iv_skin2_checked);
		skin3Checked = (ImageView)findViewById(R.id.iv_skin3_checked);
		skin4Checked = (ImageView)findViewById(R.id.iv_skin4_checked);
		skin5Checked = (ImageView)findViewById(R.id.iv_skin5_checked);
		skin6Checked = (ImageView)findViewById(R.id.iv_skin6_checked);
		skin7Checked = (ImageView)findViewById(R.id.iv_skin7_checked);
		skin8Checked = (ImageView)findViewById(R.id.iv_skin8_checked);
		customSkinChecked = (ImageView)findViewById(R.id.iv_skin_custom_checked);
		customSkinText = (TextView)findViewById(R.id.tv_skin_custom);
		
		// With no colour yet (-1), the swatch keeps the background given by the layout.
		if (customColor != -1) {
			// mutate() gives this drawable its own state, so setColor does not tint other views
			// that use btn_operation_shape3.
			GradientDrawable backGroundDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.btn_operation_shape3).mutate();
			backGroundDrawable.setColor(customColor);
			customSkinText.setBackgroundDrawable(backGroundDrawable);
		}
		if (panelVisible)
			skinCustomPanel.setVisibility(View.VISIBLE);
		else
			skinCustomPanel.setVisibility(View.GONE);
	}
	
	/**
	 * Sets the checked icon for the row matching skinType and the unchecked icon for all the
	 * others; a value outside 0..7 and 99 falls through every branch and leaves the icons
	 * unchanged.
	 */
	private void updateCheckedIcons() {
		if (skinType == 0) {
			skin1Checked.setImageResource(R.drawable.ico_checked);
			skin2Checked.setImageResource(R.drawable.ico_unchecked);
			skin3Checked.setImageResource(R.drawable.ico_unchecked);
			skin4Checked.setImageResource(R.drawable.ico_unchecked);
			skin5Checked.setImageResource(R.drawable.ico_unchecked);
			skin6Checked.setImageResource(R.drawable.ico_unchecked);
			skin7Checked.setImageResource(R.drawable.ico_unchecked);
			skin8Checked.setImageResource(R.drawable.ico_unchecked);
			customSkinChecked.setImageResource(R.drawable.ico_unchecked);
		} else if (skinType == 1) {
			skin1Checked.setImageResource(R.drawable.ico_unchecked);
			skin2Checked.setImageResource(R.drawable.ico_checked);
			skin3Checked.setImageResource(R.drawable.ico_unchecked);
			skin4Checked.setImageResource(R.drawable.ico_unchecked);
			skin5Checked.setImageResource(R.drawable.ico_unchecked);
			skin6Checked.setImageResource(R.drawable.ico_unchecked);
			skin7Checked.setImageResource(R.drawable.ico_unchecked);
			skin8Checked.setImageResource(R.drawable.ico_unchecked);
			customSkinChecked.setImageResource(R.drawable.ico_unchecked);
		} else if (skinType == 2) {
			skin1Checked.setImageResource(R.drawable.ico_unchecked);
			skin2Checked.setImageResource(R.drawable.ico_unchecked);
			skin3Checked.setImageResource(R.drawable.ico_checked);
			skin4Checked.setImageResource(R.drawable.ico_unchecked);
			skin5Checked.setImageResource(R.drawable.ico_unchecked);
			skin6Checked.setImageResource(R.drawable.ico_unchecked);
			skin7Checked.setImageResource(R.drawable.ico_unchecked);
			skin8Checked.setImageResource(R.drawable.ico_unchecked);
			customSkinChecked.setImageResource(R.drawable.ico_unchecked);
		} else if (skinType == 3) {
			skin1Checked.setImageResource(R.drawable.ico_unchecked);
			skin2Checked.setImageResource(R.drawable.ico_unchecked);
			skin3Checked.setImageResource(R.drawable.ico_unchecked);
			skin4Checked.setImageResource(R.drawable.ico_checked);
			skin5Checked.setImageResource(R.drawable.ico_unchecked);
			skin6Checked.setImageResource(R.drawable.ico_unchecked);
			skin7Checked.setImageResource(R.drawable.ico_unchecked);
			skin8Checked.setImageResource(R.drawable.ico_unchecked);
			customSkinChecked.setImageResource(R.drawable.ico_unchecked);
		} else if (skinType == 4) {
			skin1Checked.setImageResource(R.drawable.ico_unchecked);
			skin2Checked.setImageResource(R.drawable.ico_unchecked);
			skin3Checked.setImageResource(R.drawable.ico_unchecked);
			skin4Checked.setImageResource(R.drawable.ico_unchecked);
			skin5Checked.setImageResource(R.drawable.ico_checked);
			skin6Checked.setImageResource(R.drawable.ico_unchecked);
			skin7Checked.setImageResource(R.drawable.ico_unchecked);
			skin8Checked.setImageResource(R.drawable.ico_unchecked);
			customSkinChecked.setImageResource(R.drawable.ico_unchecked);
		} else if (skinType == 5) {
			skin1Checked.setImageResource(R.drawable.ico_unchecked);
			skin2Checked.setImageResource(R.drawable.ico_unchecked);
			skin3Checked.setImageResource(R.drawable.ico_unchecked);
			skin4Checked.setImageResource(R.drawable.ico_unchecked);
			skin5Checked.setImageResource(R.drawable.ico_unchecked);
			skin6Checked.setImageResource(R.drawable.ico_checked);
			skin7Checked.setImageResource(R.drawable.ico_unchecked);
			skin8Checked.setImageResource(R.drawable.ico_unchecked);
			customSkinChecked.setImageResource(R.drawable.ico_unchecked);
		} else if (skinType == 6) {
			skin1Checked.setImageResource(R.drawable.ico_unchecked);
			skin2Checked.setImageResource(R.drawable.ico_unchecked);
			skin3Checked.setImageResource(R.drawable.ico_unchecked);
			skin4Checked.setImageResource(R.drawable.ico_unchecked);
			skin5Checked.setImageResource(R.drawable.ico_unchecked);
			skin6Checked.setImageResource(R.drawable.ico_unchecked);
			skin7Checked.setImageResource(R.drawable.ico_checked);
			skin8Checked.setImageResource(R.drawable.ico_unchecked);
			customSkinChecked.setImageResource(R.drawable.ico_unchecked);
		} else if (skinType == 7) {
			skin1Checked.setImageResource(R.drawable.ico_unchecked);
			skin2Checked.setImageResource(R.drawable.ico_unchecked);
			skin3Checked.setImageResource(R.drawable.ico_unchecked);
			skin4Checked.setImageResource(R.drawable.ico_unchecked);
			skin5Checked.setImageResource(R.drawable.ico_unchecked);
			skin6Checked.setImageResource(R.drawable.ico_unchecked);
			skin7Checked.setImageResource(R.drawable.ico_unchecked);
			skin8Checked.setImageResource(R.drawable.ico_checked);
			customSkinChecked.setImageResource(R.drawable.ico_unchecked);
		} else if (skinType == 99) {
			skin1Checked.setImageResource(R.drawable.ico_unchecked);
			skin2Checked.setImageResource(R.drawable.ico_unchecked);
			skin3Checked.setImageResource(R.drawable.ico_unchecked);
			skin4Checked.setImageResource(R.drawable.ico_unchecked);
			skin5Checked.setImageResource(R.drawable.ico_unchecked);
			skin6Checked.setImageResource(R.drawable.ico_unchecked);
			skin7Checked.setImageResource(R.drawable.ico_unchecked);
			skin8Checked.setImageResource(R.drawable.ico_unchecked);
			customSkinChecked.setImageResource(R.drawable.ico_checked);
		}
	}
	
	private void setClickListeners() {
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a synthetic back key press and passes it to onKeyDown, so the toolbar
				// arrow follows the same path as the hardware back key.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(event.getKeyCode(), event);
			}
		});
		skin1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row that is already selected does nothing: no prefs write and no
				// result.
				if (skinType != 0) {
					skinType = 0;
					updateCheckedIcons();
					// Two separate edits, each committed synchronously; skinType is stored first,
					// then the colour the buttons should use.
					prefs.edit().putInt("skinType", skinType).commit();
					// The stored colour is the resolved int from btn_operation_color1, not a
					// resource id, so readers need no Resources lookup.
					prefs.edit().putInt("skinSelectColor", getResources().getColor(R.color.btn_operation_color1)).commit();
					// Marks the caller's result as OK so it knows the skin changed; the result is
					// delivered when this activity finishes.
					setResult(RESULT_OK);
				}
			}
		});
		skin2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (skinType != 1) {
					skinType = 1;
					updateCheckedIcons();
					prefs.edit().putInt("skinType", skinType).commit();
					prefs.edit().putInt("skinSelectColor", getResources().getColor(R.color.btn_operation_color2)).commit();
					setResult(RESULT_OK);
				}
			}
		});
		skin3Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (skinType != 2) {
					skinType = 2;
					updateCheckedIcons();
					prefs.edit().putInt("skinType", skinType).commit();
					prefs.edit().putInt("skinSelectColor", getResources().getColor(R.color.btn_operation_color3)).commit();
					setResult(RESULT_OK);
				}
			}
		});
		skin4Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (skinType != 3) {
					skinType = 3;
					updateCheckedIcons();
					prefs.edit().putInt("skinType", skinType).commit();
					prefs.edit().putInt("skinSelectColor", getResources().getColor(R.color.btn_operation_color4)).commit();
					setResult(RESULT_OK);
				}
			}
		});
		skin5Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (skinType != 4) {
					skinType = 4;
					updateCheckedIcons();
					prefs.edit().putInt("skinType", skinType).commit();
					prefs.edit().putInt("skinSelectColor", getResources().getColor(R.color.btn_operation_color5)).commit();
					setResult(RESULT_OK);
				}
			}
		});
		skin6Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (skinType != 5) {
					skinType = 5;
					updateCheckedIcons();
					prefs.edit().putInt("skinType", skinType).commit();
					prefs.edit().putInt("skinSelectColor", getResources().getColor(R.color.btn_operation_color6)).commit();
					setResult(RESULT_OK);
				}
			}
		});
		skin7Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (skinType != 6) {
					skinType = 6;
					updateCheckedIcons();
					prefs.edit().putInt("skinType", skinType).commit();
					prefs.edit().putInt("skinSelectColor", getResources().getColor(R.color.btn_operation_color7)).commit();
					setResult(RESULT_OK);
				}
			}
		});
		skin8Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (skinType != 7) {
					skinType = 7;
					updateCheckedIcons();
					prefs.edit().putInt("skinType", skinType).commit();
					prefs.edit().putInt("skinSelectColor", getResources().getColor(R.color.btn_operation_color8)).commit();
					setResult(RESULT_OK);
				}
			}
		});
		customSkinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting custom when already on 99 is a no-op, like the preset rows.
				if (skinType != 99) {
					// No colour picked yet, so open the picker first; the switch to 99 happens in
					// onActivityResult because pickingCustomColor is true.
					if (customColor == -1) {
						pickingCustomColor = true;
						startActivityForResult(new Intent(mContext, PickColorActivity.class), 110);
					} else {
						// A colour already exists, so switch to the custom skin at once, storing
						// customColor as the selection colour.
						skinType = 99;
						updateCheckedIcons();
						prefs.edit().putInt("skinType", skinType).commit();
						prefs.edit().putInt("skinSelectColor", customColor).commit();
						setResult(RESULT_OK);
					}
				}
			}
		});
		pickColorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-picking the colour should not by itself switch skins; the flag tells
				// onActivityResult to leave a preset selection alone.
				pickingCustomColor = false;
				// Uses the same request code 110 as the custom row; pickingCustomColor is the only
				// thing telling the two launches apart.
				startActivityForResult(new Intent(mContext, PickColorActivity.class), 110);
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing: customColor, the swatch and skinType stay as they
		// were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 110:
				// The new colour is read from preferences, not from the returned intent, so it is
				// whatever was last stored under skinCustomColor.
				customColor = prefs.getInt("skinCustomColor", -1);
				// If nothing was stored, the swatch keeps its previous background.
				if (customColor != -1) {
					GradientDrawable backGroundDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.btn_operation_shape3).mutate();
					backGroundDrawable.setColor(customColor);
					customSkinText.setBackgroundDrawable(backGroundDrawable);
				}
				// Example: on preset skinType 3, tapping the colour row sets the flag to false, so
				// only the swatch is retinted and skinType stays 3. Already on 99, the new colour
				// also becomes skinSelectColor. From the custom row, the flag is true and skinType
				// becomes 99.
				if (pickingCustomColor || skinType == 99) {
					skinType = 99;
					updateCheckedIcons();
					prefs.edit().putInt("skinType", skinType).commit();
					prefs.edit().putInt("skinSelectColor", customColor).commit();
					// Forwards the picker's intent to the caller along with RESULT_OK.
					setResult(RESULT_OK, data);
				}
				break;

			default:
				break;
			}
		}
	}
}
