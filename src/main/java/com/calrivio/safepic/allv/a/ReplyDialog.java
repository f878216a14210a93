/*
 * A DialogFragment set up through setup before showDialog: setup stores the context, an optional
 * starting text and the callback in plain fields. onCreateView inflates dialog_reply, fills the
 * edit box with that text and wires tv_send.
 */
package com.calrivio.safepic.allv.a;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calrivio.safepic.R;
import com.calrivio.safepic.util.AppUtil;

/**
 * The box a message is written in: an edit line and a send button. Send hands the trimmed text to
 * the callback and closes; an empty text is not sent, a toast asks for one.
 */
public class ReplyDialog extends DialogFragment {

    public interface ReplyCallback {
        void onReply(String content);
    }

    private Context context;
    private String text;
    private ReplyCallback callback;
    private EditText editText;

    /**
     * These values live only in fields, not in arguments, so a dialog the system rebuilds has them
     * all null; the send path copes by falling back to the button's context and skipping the
     * callback.
     */
    public void setup(Context context, String text, ReplyCallback callback) {
        this.context = context;
        this.text = text;
        this.callback = callback;
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reply, container, false);
        editText = (EditText) view.findViewById(R.id.et_reply);
        if (text != null) editText.setText(text);
        view.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an all-space entry such as "   " count as empty.
                String content = editText.getText().toString().trim();
                if (content.isEmpty()) {
                    AppUtil.showToast(context != null ? context : v.getContext(), R.string.input_msg);
                    return;
                }
                if (callback != null) callback.onReply(content);
                dismiss();
            }
        });
        return view;
    }
}
