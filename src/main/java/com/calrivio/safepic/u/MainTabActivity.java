/*
 * Hosts four tabs, each an activity started with its tab index as intent_type, plus a record
 * button above them. Other screens reach this activity through the static getInstance, which is
 * null before onCreate and after onDestroy, so callers must check it.
 */
package com.calrivio.safepic.u;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.calrivio.safepic.R;

/**
 * The vault: pictures and videos/audio (FolderActivity type 0 and 1), transfers and me, each a tab.
 */
public class MainTabActivity extends TabActivity {
    private static MainTabActivity instance;
    /**
     * Parallel to TAB_TITLES: index i gives the tab's activity, its title and its intent_type, so
     * the same FolderActivity class serves two tabs, told apart only by intent_type.
     */
    private static final Class<?>[] TAB_CLASSES = {FolderActivity.class, FolderActivity.class, UpAndDownActivity.class, MyInfoActivity.class};
    private static final int[] TAB_TITLES = {R.string.tab_pic, R.string.tab_video, R.string.tab_transfers, R.string.tab_me};
    private TabHost tabHost;
    private TextView loadCountView;

    public static MainTabActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        instance = this;
        tabHost = getTabHost();
        loadCountView = (TextView) findViewById(R.id.tv_load_count);
        findViewById(R.id.iv_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainTabActivity.this, RecordSoundActivity.class).putExtra("intent_record_type", 0));
            }
        });
        addTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so a newer instance registered in its own onCreate
        // is not wiped when an older one is destroyed.
        if (instance == this) instance = null;
    }

    private void addTabs() {
        for (int i = 0; i < TAB_CLASSES.length; i++) {
            Intent content = new Intent(this, TAB_CLASSES[i]).putExtra("intent_type", i);
            // Tags run tab0 to tab3; setContent with an Intent makes the TabHost start that
            // activity inside the tab.
            tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator(getString(TAB_TITLES[i])).setContent(content));
        }
    }

    /** Files changed elsewhere: both folder tabs load their lists anew when they show. */
    public void refresh() {
        // Only raises the flags; the folder tabs do the reloading themselves.
        FolderActivity.picDirty = true;
        FolderActivity.videoDirty = true;
    }

    /** The number of transfers not finished, shown beside the transfers tab. */
    public void updateLoadCount(int count) {
        // Zero or a negative count clears the text and hides the view, so the badge never shows 0.
        loadCountView.setText(count > 0 ? String.valueOf(count) : "");
        loadCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** The first-start tip was confirmed: the pictures tab is shown. */
    public void onFirstStartTipConfirmed() {
        tabHost.setCurrentTab(0);
    }
}
