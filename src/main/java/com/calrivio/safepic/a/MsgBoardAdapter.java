/*
 * Binds message-board entries to rows inflated from item_msgboard: author, post time, content, and
 * a reply line hidden when the reply is empty. setData empties the list first and then appends
 * through addData, so a null argument leaves no rows instead of failing. addItem and removeItem
 * change single rows, and every change ends in notifyDataSetChanged. Row ids come from each
 * entry's getRecID rather than from its position.
 */
package com.calrivio.safepic.a;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.base.ListBaseAdapter;
import com.calrivio.safepic.b.MsgBoardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the message board: who wrote, when, the message and the reply (in its ReplyColor when
 * that parses) under it. The adapter keeps its own list; null data reads as empty.
 */
public class MsgBoardAdapter extends ListBaseAdapter<MsgBoardInfo> {
    private final Context context;

    public MsgBoardAdapter(Context context, List<MsgBoardInfo> list) {
        this.context = context;
        setData(list);
    }

    public void setData(List<MsgBoardInfo> list) {
        replace(new ArrayList<MsgBoardInfo>());
        addData(list);
    }

    public void addData(List<MsgBoardInfo> list) {
        if (list != null) this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(int position, MsgBoardInfo info) {
        if (info == null) return;
        list.add(position, info);
        notifyDataSetChanged();
    }

    /**
     * The position must be inside the list; nothing here checks it.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public List<MsgBoardInfo> getData() {
        return list;
    }

    @Override
    public long getItemId(int position) {
        // Returns the record id instead of the position the base class gives, so an entry keeps
        // its id when rows before it are added or removed.
        return list.get(position).getRecID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msgboard, parent, false);
        }
        MsgBoardInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_msg_name)).setText(info.getClientName());
        ((TextView) convertView.findViewById(R.id.tv_msg_time)).setText(info.getPostTime());
        ((TextView) convertView.findViewById(R.id.tv_msg_content)).setText(info.getContent());
        TextView reply = (TextView) convertView.findViewById(R.id.tv_msg_reply);
        reply.setVisibility(TextUtils.isEmpty(info.getReplyContent()) ? View.GONE : View.VISIBLE);
        reply.setText(info.getReplyContent());
        // The colour restarts from the board_reply resource on every bind, so a recycled row never
        // keeps the previous entry's reply colour.
        int color = context.getResources().getColor(R.color.board_reply);
        try {
            if (!TextUtils.isEmpty(info.getReplyColor())) color = Color.parseColor(info.getReplyColor());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        reply.setTextColor(color);
        return convertView;
    }
}
