package com.calrivio.safepic.a;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.b.MsgBoardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the message board: who wrote, when, the message and the reply (in its ReplyColor when
 * that parses) under it. The adapter keeps its own list; null data reads as empty.
 */
public class MsgBoardAdapter extends BaseAdapter {
    private final Context context;
    private final List<MsgBoardInfo> data = new ArrayList<MsgBoardInfo>();

    public MsgBoardAdapter(Context context, List<MsgBoardInfo> list) {
        this.context = context;
        if (list != null) data.addAll(list);
    }

    public void setData(List<MsgBoardInfo> list) {
        data.clear();
        addData(list);
    }

    public void addData(List<MsgBoardInfo> list) {
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(int position, MsgBoardInfo info) {
        if (info == null) return;
        data.add(position, info);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public List<MsgBoardInfo> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MsgBoardInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getRecID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msgboard, parent, false);
        }
        MsgBoardInfo info = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_msg_name)).setText(info.getClientName());
        ((TextView) convertView.findViewById(R.id.tv_msg_time)).setText(info.getPostTime());
        ((TextView) convertView.findViewById(R.id.tv_msg_content)).setText(info.getContent());
        TextView reply = (TextView) convertView.findViewById(R.id.tv_msg_reply);
        reply.setVisibility(TextUtils.isEmpty(info.getReplyContent()) ? View.GONE : View.VISIBLE);
        reply.setText(info.getReplyContent());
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
