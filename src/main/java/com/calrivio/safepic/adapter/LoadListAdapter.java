/*
 * Binds transfer records to item_load rows: file name, a state line picked from the record's
 * status, and a RoundProgressBar. Registered child-view clicks are attached through bindActions on
 * each bind, so a tap reaches the caller with the row's current position and record. setData
 * replaces the rows; removeAt drops one by index and redraws.
 */
package com.calrivio.safepic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.base.ItemActionHost;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.view.RoundProgressBar;

import java.util.List;

/**
 * The transfer rows: name, state (speed, paused, waiting, failed reason or size) and the progress
 * ring (per mille), which is the pause/resume button (fl_pause_panel).
 */
public class LoadListAdapter extends ItemActionHost<LoadInfoForDB> {
    private final Context context;

    public LoadListAdapter(Context context, List<LoadInfoForDB> data) {
        this.context = context;
        setData(data);
    }

    public List<LoadInfoForDB> getData() {
        return list;
    }

    public void setData(List<LoadInfoForDB> data) {
        replace(data);
    }

    public void removeAt(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_load, parent, false);
        LoadInfoForDB info = list.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(info.getFileName());
        String state;
        // Loading shows the speed text, paused and waiting show fixed strings, failed shows the
        // reason; complete and any other status fall through to the formatted size.
        switch (info.getStatus()) {
            case LoadInfoForDB.STATUS_LOADING:
                state = info.getUploadSpeed();
                break;
            case LoadInfoForDB.STATUS_PAUSE:
                state = context.getString(R.string.pause);
                break;
            case LoadInfoForDB.STATUS_FAILED:
                state = info.getFailedReason();
                break;
            case LoadInfoForDB.STATUS_WAITTING:
                state = context.getString(R.string.load_waiting);
                break;
            default:
                state = AppUtil.formatSize(info.getSize());
        }
        ((TextView) view.findViewById(R.id.tv_state)).setText(state);
        RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.rpb_progress);
        // The ring runs from 0 to 1000, so a progress of 375 fills 37.5% of it.
        progressBar.setMax(1000);
        // A complete record is drawn full whatever progress it holds, so a last stored value short
        // of 1000 still shows as finished.
        progressBar.setProgress(info.getStatus() == LoadInfoForDB.STATUS_COMPLETE ? 1000 : info.getProgress());
        bindActions(view, position, info);
        return view;
    }
}
