/*
 * Lists the account's notes and adds new ones through two backend calls, each signed by baseParams
 * with the user id, a timestamp and a token. loadNotes fetches the whole list, refills the notes
 * list that NoteAdapter was given at construction and tells the adapter to redraw. addNote posts
 * one note and, on success, calls loadNotes again. The add button opens a dialog whose confirm
 * handler feeds addNote.
 */
package com.calrivio.safepic.u;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.base.ListBaseAdapter;
import com.calrivio.safepic.b.NoteInfo;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.CipherUtil;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.TextUtil;
import com.calrivio.safepic.util.TokenUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's notes, kept by the backend (XMGetNoteList, XMAddNote). Titles and contents travel
 * in the backend's reversed form (CipherUtil); NoteInfo's getters turn them back.
 */
public class NotepadActivity extends BaseActivityForPrivacy {
	private ListView listView;
	/**
	 * Refilled in place by loadNotes rather than replaced, since NoteAdapter received this
	 * reference once in its constructor.
	 */
	private List<NoteInfo> notes = new ArrayList<NoteInfo>();
	private NoteAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notepad);
		setToolBar();
		toolbar_title.setText(R.string.notepad);
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_tv_right.setText(R.string.note_add);
		toolbar_tv_right.setVisibility(View.VISIBLE);
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});
		listView = (ListView) findViewById(R.id.lv_notepad);
		listView.setEmptyView(findViewById(R.id.tv_notepad_empty));
		adapter = new NoteAdapter();
		listView.setAdapter(adapter);
		loadNotes();
	}

	private Map<String, String> baseParams() {
		// A new timestamp per call, and the token is built from that same timestamp string and the
		// user id, so each request carries a matching pair.
		long timestamp = new Date().getTime();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);
		params.put("timestamp", timestamp + "");
		params.put("token", TokenUtil.createToken(timestamp + "", mUserId));
		return params;
	}

	private void loadNotes() {
		HttpUtils.post(mContext, "XMGetNoteList.ashx", baseParams(), new HttpCallback() {
			@Override
			public void onResult(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A code of zero or less, or a missing code (optInt gives 0), means failure:
					// the backend's des text is shown and the current list is kept.
					if (jsonObject.optInt("code") <= 0) {
						AppUtil.showToast(mContext, jsonObject.optString("des"));
						return;
					}
					// A missing or non-array result throws here and lands in the catch, which
					// shows the connection error instead.
					JSONArray rows = jsonObject.getJSONArray("result");
					// Cleared only once the array is in hand, so failures before this point leave
					// the shown notes untouched.
					notes.clear();
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						NoteInfo note = new NoteInfo();
						// Missing fields fall back to 0 or an empty string; the texts are stored
						// as received.
						note.setRecID(row.optInt("RecID"));
						note.setTitle(row.optString("Title"));
						note.setContent(row.optString("Content"));
						note.setPostTime(row.optString("PostTime"));
						notes.add(note);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					AppUtil.showToast(mContext, R.string.connct_error);
				}
			}
		});
	}

	private void showAddDialog() {
		final View form = LayoutInflater.from(mContext).inflate(R.layout.dialog_note_add, null);
		AppUtil.createDialogBuilder(mContext).setTitle(R.string.note_add).setView(form)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String title = ((EditText) form.findViewById(R.id.et_note_title)).getText().toString();
						String content = ((EditText) form.findViewById(R.id.et_note_content)).getText().toString();
						// Sent when either field has text; with both empty the dialog just closes.
						if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) {
							addNote(title, content);
						}
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	private void addNote(String title, String content) {
		Map<String, String> params = baseParams();
		// Each text is reversed into the backend's form first, then passed through
		// TextUtil.encode.
		params.put("title", TextUtil.encode(CipherUtil.convert(title)));
		params.put("content", TextUtil.encode(CipherUtil.convert(content)));
		HttpUtils.post(mContext, "XMAddNote.ashx", params, new HttpCallback() {
			@Override
			public void onResult(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.optInt("code") > 0) {
						// The note is not added locally: the list is fetched again so it carries
						// the RecID and PostTime the backend assigned.
						loadNotes();
					} else {
						AppUtil.showToast(mContext, jsonObject.optString("des"));
					}
				} catch (Exception e) {
					AppUtil.showToast(mContext, R.string.connct_error);
				}
			}
		});
	}

	private class NoteAdapter extends ListBaseAdapter<NoteInfo> {
		NoteAdapter() {
			replace(notes);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the backend's RecID, not the position.
			return list.get(position).getRecID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when the list has none to recycle; recycled rows just get new
			// texts.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_note, parent, false);
			}
			NoteInfo note = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_note_title)).setText(note.getTitle());
			((TextView) convertView.findViewById(R.id.tv_note_content)).setText(note.getContent());
			((TextView) convertView.findViewById(R.id.tv_note_time)).setText(note.getPostTime());
			return convertView;
		}
	}
}
