/*
 * Binds VipBuyInfo entries to item_vip_buy rows and marks one row as chosen by its position. The
 * price line is the vip_price string formatted with getVipSale first and getVipPrice second.
 * setSelectedIndex redraws the list so the mark moves; setData does not reset the index.
 */
package com.calrivio.safepic.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.base.ListBaseAdapter;
import com.calrivio.safepic.b.VipBuyInfo;

import java.util.List;

/**
 * The VIP items on sale: title, summary, price (the sale price, with the list price beside it) and
 * a mark on the selected one. The adapter keeps its own list; null data reads as empty.
 */
public class VipBuyAdapter extends ListBaseAdapter<VipBuyInfo> {
    private final Context context;
    /**
     * -1 marks no row; any index outside the list has the same effect, since no position equals
     * it.
     */
    private int selectedIndex = -1;

    public VipBuyAdapter(Context context, List<VipBuyInfo> list) {
        this.context = context;
        replace(list);
    }

    public void setData(List<VipBuyInfo> list) {
        replace(list);
    }

    public List<VipBuyInfo> getData() {
        return list;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_buy, parent, false);
        }
        VipBuyInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_vip_title)).setText(info.getVipTitle());
        ((TextView) convertView.findViewById(R.id.tv_vip_summary)).setText(info.getVipSummary());
        ((TextView) convertView.findViewById(R.id.tv_vip_price)).setText(
                context.getString(R.string.vip_price, info.getVipSale(), info.getVipPrice()));
        // INVISIBLE rather than GONE keeps the mark's space, so choosing a row does not shift its
        // text.
        convertView.findViewById(R.id.iv_vip_selected).setVisibility(
                position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
