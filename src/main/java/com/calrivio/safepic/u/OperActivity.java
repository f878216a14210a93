/*
 * Shows a fixed, read-only list of the secret operation descriptions: the string resources are
 * resolved once in onCreate and handed to an ArrayAdapter.
 */
package com.calrivio.safepic.u;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calrivio.safepic.R;

/**
 * Secret operations: what the calculator's keys do besides calculating, one row per string.
 */
public class OperActivity extends BaseActivityForPrivacy {
	/**
	 * Array order is the row order; adding a string here adds a row.
	 */
	private static final int[] OPERATIONS = { R.string.oper_real, R.string.oper_fake, R.string.oper_wrong,
			R.string.oper_back, R.string.oper_calc };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oper);
		setToolBar();
		toolbar_title.setText(R.string.secret_operation);
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// An ArrayAdapter given only a layout id expects item_oper's root to be a TextView, into
		// which each string goes.
		String[] rows = new String[OPERATIONS.length];
		for (int i = 0; i < OPERATIONS.length; i++) {
			rows[i] = getString(OPERATIONS[i]);
		}
		((ListView) findViewById(R.id.lv_oper)).setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_oper, rows));
	}
}
