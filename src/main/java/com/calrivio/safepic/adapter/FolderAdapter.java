/*
 * Binds FolderInfo entries to item_folder rows: name, file count, and a cover loaded through Glide
 * from getPicNew, or the placeholder when there is none. Child-view clicks registered through
 * addViewClickListener are attached to each row by bindActions at the end of getView. setList and
 * getList do the same as setData and getData.
 */
package com.calrivio.safepic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.base.ItemActionHost;
import com.calrivio.safepic.b.FolderInfo;

import java.util.List;

/**
 * 文件夹列表: cover, name and file count; the row's ll_down opens the folder menu.
 */
public class FolderAdapter extends ItemActionHost<FolderInfo> {
    private Context mContext;

    public FolderAdapter(Context context, List<FolderInfo> list) {
        mContext = context;
        setData(list);
    }

    public void setData(List<FolderInfo> list) {
        replace(list);
    }

    public List<FolderInfo> getData() {
        return list;
    }

    public void setList(List<FolderInfo> list) {
        setData(list);
    }

    public List<FolderInfo> getList() {
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_folder, parent, false);
        }
        FolderInfo info = list.get(position);
        // The count below goes through String.valueOf, because TextView.setText with a bare int
        // reads it as a string resource id.
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_cover);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getFolderName());
        ((TextView) convertView.findViewById(R.id.tv_count)).setText(String.valueOf(info.getCount()));
        // PicNew is already the plain address (FolderInfo converts it); no cover shows the picture placeholder.
        if (TextUtils.isEmpty(info.getPicNew())) {
            cover.setImageResource(R.drawable.pic_placeholder);
        } else {
            Glide.with(mContext).load(info.getPicNew()).placeholder(R.drawable.pic_placeholder).into(cover);
        }
        // Called on every bind, so a recycled row's listeners report this row's position and
        // FolderInfo, not those of the row it showed before.
        bindActions(convertView, position, info);
        return convertView;
    }
}
