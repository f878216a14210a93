/*
 * Binds PicInfo entries to item_grid_pic cells, loading each thumbnail from its local file through
 * Glide with a centre crop. Type 1 shows the formatted length under the cell and any other type
 * leaves the caption blank; the check mark follows isSelect. updateItem replaces one entry and
 * redraws.
 */
package com.calrivio.safepic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.base.ListBaseAdapter;
import com.calrivio.safepic.b.PicInfo;
import com.calrivio.safepic.util.AppUtil;

import java.io.File;
import java.util.List;

/**
 * The phone's pictures (type 0) or videos (type 1, with their length) to choose from; a mark on the
 * chosen ones.
 */
public class PicGridAdapter extends ListBaseAdapter<PicInfo> {
    private final Context context;
    private final int type;

    public PicGridAdapter(Context context, List<PicInfo> items, int type) {
        this.context = context;
        this.type = type;
        setItems(items);
    }

    public List<PicInfo> getItems() {
        return list;
    }

    public void setItems(List<PicInfo> items) {
        replace(items);
    }

    public void updateItem(int position, PicInfo picInfo) {
        set(position, picInfo);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_grid_pic, parent, false);
        // The duration is divided by 1000 before formatTime, so 65000 passes 65; the caption is
        // set even when blank because cells are recycled.
        PicInfo picInfo = list.get(position);
        Glide.with(context).load(new File(picInfo.getLocalPath())).placeholder(R.drawable.pic_placeholder).centerCrop()
                .into((ImageView) view.findViewById(R.id.iv_pic));
        ((TextView) view.findViewById(R.id.tv_name)).setText(type == 1 ? AppUtil.formatTime(picInfo.getDuration() / 1000) : "");
        // Hidden explicitly for unselected entries so a recycled cell does not keep another
        // entry's mark.
        view.findViewById(R.id.iv_check).setVisibility(picInfo.isSelect() ? View.VISIBLE : View.GONE);
        return view;
    }
}
