/*
 * Records a take, plays it back, saves it while it plays, and checks that it is queued for upload.
 * The take is then reopened in playback mode. The test writes the recorder's file itself and
 * registers a 3 s duration for it with ShadowMediaPlayer. The screen's private recorder path and
 * media player are read by reflection, so renaming those fields breaks the test. The first screen
 * is taken through destroy before the playback screen is built.
 */
package com.calrivio.safepic.u;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.server.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordSoundActivityTest {

    @Test
    public void recordingSavedIsQueuedForUpload() throws Exception {
        // The permission is granted before setup, so starting a recording is not held up by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // MainTabActivity's record entry.
        Intent record = new Intent().putExtra("intent_record_type", 0);
        ActivityController<RecordSoundActivity> controller = Robolectric.buildActivity(RecordSoundActivity.class, record).setup();
        RecordSoundActivity screen = controller.get();

        screen.findViewById(R.id.iv_record).performClick(); // start
        // The microphone's take: the recorder's file, which the media player then knows as 3 s long.
        String path = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "recorder"), "path");
        // 4096 zero bytes give the size that the queued row must report.
        Files.write(Paths.get(path), new byte[4096]);
        // MediaInfo takes a duration of 3000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        screen.findViewById(R.id.iv_record).performClick(); // stop
        assertTrue(screen.findViewById(R.id.tv_record_save).isShown());

        screen.findViewById(R.id.iv_record).performClick(); // play back, then save while it plays
        // The player is taken before saving, so its state can still be checked after the screen
        // lets it go.
        MediaPlayer playing = ReflectionHelpers.getField(screen, "mediaPlayer");
        screen.findViewById(R.id.tv_record_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // END is the state after release(), so saving during playback must release the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

        List<LoadInfoForDB> rows = DataSupport.where("loadtype = ? and status = ?", "1", "1").find(LoadInfoForDB.class);
        assertEquals(1, rows.size());
        // The first take is named Recording 1.mp3, and its pic type, path, size and duration come
        // from the file and media info set up above.
        assertEquals("Recording 1.mp3", rows.get(0).getFileName());
        assertEquals(2, rows.get(0).getPicType());
        assertEquals(path, rows.get(0).getFilePath());
        assertEquals(4096, rows.get(0).getSize());
        assertEquals(3000, rows.get(0).getDuration());
        assertEquals(UploadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy(); // the vault leaves the foreground for the next test

        // The saved take played, as the transfer list opens an audio row.
        ActivityController<RecordSoundActivity> play = Robolectric.buildActivity(RecordSoundActivity.class,
                new Intent().putExtra("intent_path", path).putExtra("intent_record_type", 1)).setup();
        // The 3000 ms from the media info is shown as 0:03.
        assertEquals("0:03", ((TextView) play.get().findViewById(R.id.tv_play_total_time)).getText().toString());
        // Playback mode puts the record_play string in the toolbar title.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.record_play),
                ((TextView) play.get().findViewById(R.id.toolbar_title)).getText().toString());
        play.pause().stop().destroy();
    }
}
