/*
 * Binds each FileInfo of the list to a grid cell inflated from item_grid_pic, reusing recycled
 * cells. For type 0 the thumbnail comes from the file named by getSaveLocalName when that file
 * exists on disk, then from getPicNew through Glide, then the placeholder. Any other type skips
 * the local file and shows getLocalName under the picture. Callers change the rows through
 * setData, addData and updateItem, each ending in a redraw, and read them back through getData.
 */
package com.calrivio.safepic.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.base.ListBaseAdapter;
import com.calrivio.safepic.b.FileInfo;

import java.io.File;
import java.util.List;

/**
 * The files of a folder as a grid: the private copy when there is one, else the stored picture;
 * the name under videos and audio (type 1); a mark on the chosen ones.
 */
public class FileGridAdapter extends ListBaseAdapter<FileInfo> {
    private final Context context;
    private final int type;

    public FileGridAdapter(Context context, List<FileInfo> data, int type) {
        this.context = context;
        this.type = type;
        setData(data);
    }

    public List<FileInfo> getData() {
        return list;
    }

    public void setData(List<FileInfo> data) {
        replace(data);
    }

    public void addData(List<FileInfo> more) {
        // Appends to the list kept by replace; when that is the caller's own list, that list grows
        // too.
        list.addAll(more);
        notifyDataSetChanged();
    }

    public void updateItem(int position, FileInfo fileInfo) {
        set(position, fileInfo);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_grid_pic, parent, false);
        FileInfo fileInfo = list.get(position);
        ImageView picView = (ImageView) view.findViewById(R.id.iv_pic);
        String local = fileInfo.getSaveLocalName();
        if (type == 0 && !TextUtils.isEmpty(local) && new File(local).exists()) {
            Glide.with(context).load(new File(local)).placeholder(R.drawable.pic_placeholder).centerCrop().into(picView);
        } else if (!TextUtils.isEmpty(fileInfo.getPicNew())) {
            Glide.with(context).load(fileInfo.getPicNew()).placeholder(R.drawable.pic_placeholder).centerCrop().into(picView);
        } else {
            picView.setImageResource(R.drawable.pic_placeholder);
        }
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        // The caption is set on every bind, even to empty, because a recycled cell may still show
        // another row's name.
        nameView.setText(type == 0 ? "" : fileInfo.getLocalName());
        // The mark is hidden explicitly for unselected rows so it does not carry over from a
        // recycled cell.
        view.findViewById(R.id.iv_check).setVisibility(fileInfo.isSelect() ? View.VISIBLE : View.GONE);
        return view;
    }
}
