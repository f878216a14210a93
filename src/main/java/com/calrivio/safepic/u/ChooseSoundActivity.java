/*
 * Lets the user pick a key-press sound (no sound or one of seven rows) and turn vibration on or
 * off. Each choice is saved at once to the "pre_calc" preferences and marks the result OK for the
 * caller. onCreate reads the saved values, finds the views, draws the check marks, wires the
 * listeners, loads the samples into a one-stream SoundPool and draws the vibrate switch; the icon
 * and listener steps must come after the views are found. Each row click sets soundType, previews
 * its sample through playSound, redraws every check mark from soundType and commits the value. The
 * pool lives from onCreate until onDestroy releases it.
 */
package com.calrivio.safepic.u;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrivio.safepic.R;

import java.util.HashMap;
import java.util.Map;

public class ChooseSoundActivity extends BaseActivityForPrivacy {

	/**
	 * One-stream pool built in initSoundPool and released in onDestroy; it is used only to preview
	 * the samples.
	 */
	private SoundPool soundPool;
	private static AudioManager audioManager;
	/**
	 * Maps a raw resource id to the sample id that SoundPool.load returned for it; playSound looks
	 * ids up here and ignores any that were never loaded.
	 */
	private Map<Integer, Integer> soundIds;

	private RelativeLayout soundNoneLayout, sound1Layout, sound2Layout,
			sound3Layout, sound4Layout,sound5Layout, sound6Layout, sound7Layout,
			vibrateLayout;
	private ImageView soundNoneCheck, sound1Check, sound2Check, sound3Check,
			sound4Check,sound5Check, sound6Check, sound7Check, vibrateIcon;

	/**
	 * Selected row: 0 is no sound and 1 to 7 are the numbered rows. Any other value leaves every
	 * check icon as the layout drew it, because updateSoundIcons has no branch for it.
	 */
	private int soundType = 0;
	private boolean vibrateOn;
	private SharedPreferences preferences;

	/**
	 * Stream id returned by the last play call, stopped before the next preview; it is 0 until
	 * something has played.
	 */
	private int currentStreamId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_select);
		setToolBar();
		preferences = getSharedPreferences("pre_calc",Context.MODE_PRIVATE);
		// With no saved value, the first sound row shows as selected, not the no-sound row.
		soundType = preferences.getInt("soundType", 1);
		vibrateOn = preferences.getBoolean("is_vibrate", false);
		initViews();
		updateSoundIcons();
		setListeners();
		initSoundPool();
		updateVibrateIcon();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pool created in onCreate, so it is non-null here as long as onCreate
		// completed.
		soundPool.release();
	}

	private void initViews() {
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_title.setText(R.string.sound_open);

		soundNoneLayout = (RelativeLayout) findViewById(R.id.rl_sound_none);
		sound1Layout = (RelativeLayout) findViewById(R.id.rl_sound1);
		sound2Layout = (RelativeLayout) findViewById(R.id.rl_sound2);
		sound3Layout = (RelativeLayout) findViewById(R.id.rl_sound3);
		sound4Layout = (RelativeLayout) findViewById(R.id.rl_sound4);
		sound5Layout = (RelativeLayout) findViewById(R.id.rl_sound5);
		sound6Layout = (RelativeLayout) findViewById(R.id.rl_sound6);
		sound7Layout = (RelativeLayout) findViewById(R.id.rl_sound7);
		vibrateLayout = (RelativeLayout) findViewById(R.id.rl_vibrate);

		soundNoneCheck = (ImageView) findViewById(R.id.iv_sound_none_checked);
		sound1Check = (ImageView) findViewById(R.id.iv_sound1_checked);
		sound2Check = (ImageView) findViewById(R.id.iv_sound2_checked);
		sound3Check = (ImageView) findViewById(R.id.iv_sound3_checked);
		sound4Check = (ImageView) findViewById(R.id.iv_sound4_checked);
		sound5Check = (ImageView) findViewById(R.id.iv_sound5_checked);
		sound6Check = (ImageView) findViewById(R.id.iv_sound6_checked);
		sound7Check = (ImageView) findViewById(R.id.iv_sound7_checked);
		vibrateIcon = (ImageView) findViewById(R.id.iv_vibrate);

	}

	/**
	 * Sets all eight check icons so that only the one matching soundType shows as checked; for
	 * example, soundType 5 checks sound5Check and unchecks the other seven. It must run after
	 * initViews, because it uses the ImageViews found there.
	 */
	private void updateSoundIcons() {
		if (soundType == 0) {
			soundNoneCheck.setImageResource(R.drawable.ico_checked);
			sound1Check.setImageResource(R.drawable.ico_unchecked);
			sound2Check.setImageResource(R.drawable.ico_unchecked);
			sound3Check.setImageResource(R.drawable.ico_unchecked);
			sound4Check.setImageResource(R.drawable.ico_unchecked);
			sound5Check.setImageResource(R.drawable.ico_unchecked);
			sound6Check.setImageResource(R.drawable.ico_unchecked);
			sound7Check.setImageResource(R.drawable.ico_unchecked);

		} else if (soundType == 1) {
			soundNoneCheck.setImageResource(R.drawable.ico_unchecked);
			sound1Check.setImageResource(R.drawable.ico_checked);
			sound2Check.setImageResource(R.drawable.ico_unchecked);
			sound3Check.setImageResource(R.drawable.ico_unchecked);
			sound4Check.setImageResource(R.drawable.ico_unchecked);
			sound5Check.setImageResource(R.drawable.ico_unchecked);
			sound6Check.setImageResource(R.drawable.ico_unchecked);
			sound7Check.setImageResource(R.drawable.ico_unchecked);

		} else if (soundType == 2) {
			soundNoneCheck.setImageResource(R.drawable.ico_unchecked);
			sound1Check.setImageResource(R.drawable.ico_unchecked);
			sound2Check.setImageResource(R.drawable.ico_checked);
			sound3Check.setImageResource(R.drawable.ico_unchecked);
			sound4Check.setImageResource(R.drawable.ico_unchecked);
			sound5Check.setImageResource(R.drawable.ico_unchecked);
			sound6Check.setImageResource(R.drawable.ico_unchecked);
			sound7Check.setImageResource(R.drawable.ico_unchecked);
		} else if (soundType == 3) {
			soundNoneCheck.setImageResource(R.drawable.ico_unchecked);
			sound1Check.setImageResource(R.drawable.ico_unchecked);
			sound2Check.setImageResource(R.drawable.ico_unchecked);
			sound3Check.setImageResource(R.drawable.ico_checked);
			sound4Check.setImageResource(R.drawable.ico_unchecked);
			sound5Check.setImageResource(R.drawable.ico_unchecked);
			sound6Check.setImageResource(R.drawable.ico_unchecked);
			sound7Check.setImageResource(R.drawable.ico_unchecked);
		} else if (soundType == 4) {
			soundNoneCheck.setImageResource(R.drawable.ico_unchecked);
			sound1Check.setImageResource(R.drawable.ico_unchecked);
			sound2Check.setImageResource(R.drawable.ico_unchecked);
			sound3Check.setImageResource(R.drawable.ico_unchecked);
			sound4Check.setImageResource(R.drawable.ico_checked);
			sound5Check.setImageResource(R.drawable.ico_unchecked);
			sound6Check.setImageResource(R.drawable.ico_unchecked);
			sound7Check.setImageResource(R.drawable.ico_unchecked);
		}else if (soundType == 5) {
			soundNoneCheck.setImageResource(R.drawable.ico_unchecked);
			sound1Check.setImageResource(R.drawable.ico_unchecked);
			sound2Check.setImageResource(R.drawable.ico_unchecked);
			sound3Check.setImageResource(R.drawable.ico_unchecked);
			sound4Check.setImageResource(R.drawable.ico_unchecked);
			sound5Check.setImageResource(R.drawable.ico_checked);
			sound6Check.setImageResource(R.drawable.ico_unchecked);
			sound7Check.setImageResource(R.drawable.ico_unchecked);
		}else if (soundType == 6) {
			soundNoneCheck.setImageResource(R.drawable.ico_unchecked);
			sound1Check.setImageResource(R.drawable.ico_unchecked);
			sound2Check.setImageResource(R.drawable.ico_unchecked);
			sound3Check.setImageResource(R.drawable.ico_unchecked);
			sound4Check.setImageResource(R.drawable.ico_unchecked);
			sound5Check.setImageResource(R.drawable.ico_unchecked);
			sound6Check.setImageResource(R.drawable.ico_checked);
			sound7Check.setImageResource(R.drawable.ico_unchecked);
		} else if (soundType == 7) {
			soundNoneCheck.setImageResource(R.drawable.ico_unchecked);
			sound1Check.setImageResource(R.drawable.ico_unchecked);
			sound2Check.setImageResource(R.drawable.ico_unchecked);
			sound3Check.setImageResource(R.drawable.ico_unchecked);
			sound4Check.setImageResource(R.drawable.ico_unchecked);
			sound5Check.setImageResource(R.drawable.ico_unchecked);
			sound6Check.setImageResource(R.drawable.ico_unchecked);
			sound7Check.setImageResource(R.drawable.ico_checked);
		}

	}
	private void setListeners() {
		toolbar_iv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Builds a back-key press and passes it to onKeyDown, so the toolbar arrow takes
				// the same path as the hardware back key.
				KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, e);
			}
		});
		soundNoneLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The no-sound row plays no preview; it only saves 0.
				soundType = 0;
				updateSoundIcons();
				// commit writes synchronously, so the choice is stored before the user can leave
				// the screen.
				preferences.edit().putInt("soundType", soundType).commit();
				// Tells the calling activity that a setting changed; this is set on every click,
				// even when the user picks the same row again.
				setResult(RESULT_OK);
			}
		});
		sound1Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// soundType is set before playSound because playSound reads it to choose the
				// playback rate.
				soundType = 1;
				playSound(R.raw.tap);
				updateSoundIcons();
				preferences.edit().putInt("soundType", soundType).commit();
				setResult(RESULT_OK);
			}
		});
		sound2Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				soundType = 2;
				playSound(R.raw.touch);
				updateSoundIcons();
				preferences.edit().putInt("soundType", soundType).commit();
				setResult(RESULT_OK);
			}
		});
		sound3Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				soundType = 3;
				playSound(R.raw.one);
				updateSoundIcons();
				preferences.edit().putInt("soundType", soundType).commit();
				setResult(RESULT_OK);
			}
		});
		sound4Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				soundType = 4;
				playSound(R.raw.one);
				updateSoundIcons();
				preferences.edit().putInt("soundType", soundType).commit();
				setResult(RESULT_OK);
			}
		});

		sound5Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				soundType = 5;
				playSound(R.raw.dingding);
				updateSoundIcons();
				preferences.edit().putInt("soundType", soundType).commit();
				setResult(RESULT_OK);
			}
		});

		sound6Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				soundType = 6;
				playSound(R.raw.tata);
				updateSoundIcons();
				preferences.edit().putInt("soundType", soundType).commit();
				setResult(RESULT_OK);
			}
		});
		sound7Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				soundType = 7;
				playSound(R.raw.piano_0);
				updateSoundIcons();
				preferences.edit().putInt("soundType", soundType).commit();
				setResult(RESULT_OK);
			}
		});

		
		sound7Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				soundType = 7;
				playSound(R.raw.piano_0);
				updateSoundIcons();
				preferences.edit().putInt("soundType", soundType).commit();
				setResult(RESULT_OK);
			}
		});

		vibrateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag flips on every click, so two taps give back the stored state; the pulse
				// plays before the icon and the preference are updated.
				vibrateOn = !vibrateOn;

				vibrate();
				updateVibrateIcon();
				preferences.edit().putBoolean("is_vibrate", vibrateOn)
						.commit();
				setResult(RESULT_OK);
			}
		});
	}

	private void initSoundPool() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		soundIds = new HashMap<Integer, Integer>();

		// At most one stream plays at a time, on the system stream, so a new preview cuts off one
		// that is still playing.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 100);
		// Six samples are loaded, each keyed by its raw id so that playSound can take resource
		// ids; rows 3 and 4 both use R.raw.one.
		soundIds.put(R.raw.tap, soundPool.load(this, R.raw.tap, 1));
		soundIds.put(R.raw.touch, soundPool.load(this, R.raw.touch, 1));
		soundIds.put(R.raw.one, soundPool.load(this, R.raw.one, 1));

		soundIds.put(R.raw.dingding, soundPool.load(this, R.raw.dingding, 1));
		soundIds.put(R.raw.tata, soundPool.load(this, R.raw.tata, 1));
		soundIds.put(R.raw.piano_0, soundPool.load(this, R.raw.piano_0, 1));
	}

	protected void playSound(final int rawId) {
		// A resource id of 0 names no sample, so nothing plays.
		if (rawId == 0) {
			return;
		}

		// An id with no loaded sample returns early, so no null is unboxed in the play call below,
		// which would throw.
		if (null == soundIds.get(rawId)) {
			return;
		}

		// Stopping the previous stream stops quick taps from layering previews.
		soundPool.stop(currentStreamId);

		// sound type 4 reuses the same sample, played faster
		float rate = 1;
		if (soundType == 4) {
			rate = 1.5f;
		}
		// Plays at full volume on both channels, with priority 0 and no loop, at rate 1.5 for
		// soundType 4 and 1.0 for every other type. The returned stream id is kept for the next
		// stop.
		currentStreamId = soundPool.play(soundIds.get(rawId), 1, 1, 0, 0,rate);
	}

	/**
	 * Shows the on or off switch image from vibrateOn; it is called at start and after each
	 * toggle.
	 */
	private void updateVibrateIcon() {
		if (vibrateOn) {
			vibrateIcon.setImageResource(R.drawable.turn_on);
		} else {
			vibrateIcon.setImageResource(R.drawable.turn_off);
		}
	}

	/**
	 * Gives one 100 ms vibration as feedback for the toggle, using the Vibrator service obtained
	 * through mContext.
	 */
	private void vibrate() {
		Vibrator vibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100L);
	}
}
