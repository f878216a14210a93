/*
 * Loads the image named by the "intent_path" extra into a crop view and returns the cropped result
 * to the caller. On confirm, a background thread saves the crop as a new JPEG and posts to the
 * main-thread handler, which returns the new path under "intent_path" with RESULT_OK. Both the
 * toolbar back icon and the back key lead to a confirmation dialog that ends with RESULT_CANCELED.
 * An image that decodes to null or throws also ends the activity at once with RESULT_CANCELED.
 */
package com.calrivio.safepic.u;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.calrivio.safepic.R;
import com.calrivio.safepic.allv.cropper.CropImageView;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.BitmapUtils;

/**
 * 裁剪图片
 * 
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class PicFilterCropActivity extends BaseActivityForPrivacy {

	private CropImageView cropImageView;

	// Holds the input path until a save completes, then the path returned by saveBitmap, which is
	// what the handler sends back.
	private String picPath;
	private Bitmap bitmap;
	// Only an initial value; before each save it is replaced by "crop" plus the current
	// milliseconds and ".jpg".
	private String fileName = "pic.jpg";
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_filter_crop);
		setToolBar();
		initViews();
		setListeners();
		// Must follow initViews, because showImage needs cropImageView to be found first.
		loadImage();
	}

	private void initViews() {
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_tv_right.setVisibility(View.VISIBLE);
		toolbar_title.setText(getResources().getString(R.string.edit));
		toolbar_tv_right.setText(getResources().getString(R.string.confirm));
		cropImageView = (CropImageView) findViewById(R.id.imagefilter_crop_display);
	}

	private void setListeners() {
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the toolbar back icon through onKeyDown so both exits show the same
				// cancel dialog; a new KeyEvent has repeat count 0, so it passes the check there.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				PicFilterCropActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown before the worker starts and dismissed only in handleMessage, so the user
				// cannot act while the crop is written.
				progressDialog = AppUtil.showProgressDialog(mContext, mContext.getResources().getString(R.string.being_save), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						fileName = "crop" + System.currentTimeMillis() + ".jpg";
						// Cropping and file writing run off the UI thread; picPath is assigned
						// before the message is sent, so the handler reads the saved path.
						picPath = BitmapUtils.saveBitmap(cropImageView.getCropImage(), 60, fileName);
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		});
	}

	private void loadImage() {
		picPath = getIntent().getStringExtra("intent_path");
		try {
			bitmap = BitmapUtils.decodeFile(picPath);
			// A null decode and a thrown exception get the same toast and cancel result.
			if (bitmap == null) {
				AppUtil.showToast(this, getResources().getString(R.string.image_not_found));
				setResult(RESULT_CANCELED);
				finish();
			}else{
				showImage(bitmap);
			}
		} catch (Exception e) {
			AppUtil.showToast(this, getResources().getString(R.string.image_not_found));
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void showImage(Bitmap bitmap) {
		cropImageView.setDrawable(new BitmapDrawable(bitmap), 320, 320);
	}

	@SuppressWarnings("deprecation")
	private void showCancelDialog() {
		AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
		builder.setTitle(getResources().getString(R.string.tip));
		builder.setMessage(getResources().getString(R.string.dialog_edit_cancel));
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press opens the dialog, so holding the key does not
		// stack dialogs; other keys keep default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showCancelDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The confirm click is the only sender of a message, so progressDialog has been set by
			// then.
			progressDialog.dismiss();
			Intent intent = new Intent();
			intent.putExtra("intent_path", picPath);
			setResult(RESULT_OK, intent);
			finish();
			// Frees the decoded source bitmap, not the cropped one, after the result is set.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	};

}
