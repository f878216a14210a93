/*
 * onCreate loads every CaptureInfoDB row that has a path, newest first, into captures. The adapter
 * and the click handler read rows by the same positions, as the list has no header. A tap decodes
 * the photo file and shows it in a dialog titled with the photo's time.
 */
package com.calrivio.safepic.u;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.base.ListBaseAdapter;
import com.calrivio.safepic.b.CaptureInfoDB;
import com.calrivio.safepic.util.BitmapUtils;

import org.litepal.crud.DataSupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Intrusion photos: the CaptureInfoDB rows CalcActivity saves on a wrong password, newest first,
 * with their time. A tap shows the photo.
 */
public class CameraRecActivity extends BaseActivityForPrivacy {
	private ListView listView;
	private List<CaptureInfoDB> captures = new ArrayList<CaptureInfoDB>();
	/**
	 * Formats a row's millisecond time for both the list and the dialog title, in the default
	 * locale.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_rec);
		setToolBar();
		toolbar_title.setText(R.string.capture_record);
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.lv_capture);
		// The empty view is shown instead of the list when no row matches.
		listView.setEmptyView(findViewById(R.id.tv_capture_empty));
		// Rows are read once, so photos taken while this screen is open appear only after it is
		// opened again.
		captures.addAll(DataSupport.where("path is not null").order("time desc").find(CaptureInfoDB.class));
		listView.setAdapter(new CaptureAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPhoto(captures.get(position));
			}
		});
	}

	private void showPhoto(CaptureInfoDB capture) {
		ImageView photo = new ImageView(mContext);
		// Adjusting bounds lets the dialog size itself to the decoded photo's shape.
		photo.setAdjustViewBounds(true);
		photo.setImageBitmap(BitmapUtils.decodeFile(capture.getPath()));
		Dialog dialog = new Dialog(mContext);
		dialog.setTitle(timeFormat.format(new Date(capture.getTime())));
		dialog.setContentView(photo);
		dialog.show();
	}

	private class CaptureAdapter extends ListBaseAdapter<CaptureInfoDB> {
		CaptureAdapter() {
			replace(captures);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse a recycled view when the list offers one and inflate a new item_capture
			// layout only when it does not.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_capture, parent, false);
			}
			CaptureInfoDB capture = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_capture_time)).setText(timeFormat.format(new Date(capture.getTime())));
			((TextView) convertView.findViewById(R.id.tv_capture_name)).setText(capture.getName());
			return convertView;
		}
	}
}
