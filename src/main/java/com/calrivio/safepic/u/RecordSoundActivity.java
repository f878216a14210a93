/*
 * Records a voice clip or plays an existing audio file, then lets the user keep or discard it, and
 * queues kept recordings for upload. The intent extras choose the mode: type 0 opens on the
 * recording panel, and type 1 loads the given path and plays it at once. One int state drives the
 * centre button through recording, stopped, playing and paused, and the AudioRecorder and
 * AudioPlayer callbacks move it forward and swap the panels. Saving writes a LoadInfoForDB row,
 * starts UploadService and sends a load broadcast. Leaving by back or by the close button deletes
 * an unsaved live recording.
 */
package com.calrivio.safepic.u;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.calrivio.safepic.R;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.server.UploadService;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.AudioPlayer;
import com.calrivio.safepic.util.AudioRecorder;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 录音
 */
public class RecordSoundActivity extends BaseActivityForPrivacy {
    private ImageView closeButton;              //关闭按钮
    private TextView titleView;                 //标题

    private LinearLayout recordPanel;           //录音控件
    private LinearLayout playPanel;             //播放控件

    private ImageView recordButton;             //录音控件按钮
    private TextView recordTimeView;            //录音控件时间显示

    private TextView currentTimeView;           //播放控件当前播放时间
    private SeekBar seekBar;                    //播发控件播放进度控制条
    private TextView totalTimeView;             //播发控件总时间

    private TextView deleteButton;              //取消掉录音
    private TextView saveButton;                //保存录音

    private AudioRecorder recorder;             //录音工具
    private AudioPlayer player;                 //播放器
    /**
     * Read from the intent_record_type extra with default 0. Only 0 and 1 are handled, and the
     * value never changes after onCreate, so it also decides what the back key cleans up.
     */
    private int recordType;                     //打开录音类型（是现场录音还是打开已录音文件试听）
    /**
     * In type 1 this comes from the intent_path extra. In type 0 it is replaced by the path the
     * recorder reports in onFinished, and it is blanked when the delete button removes the file.
     */
    private String filePath;                    //录音文件路径
    /**
     * Filled with the numbered default name when save is tapped, then replaced by whatever the
     * user confirms in the dialog.
     */
    private String audioName = "";              //录音文件名
    /**
     * Values are 0 ready to record, 1 recording, 2 recorded and stopped, 3 playing and 4 paused;
     * the centre button's click handler switches on it.
     */
    private int state = 0;                      //录音状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before initViews because that method branches on recordType and may
        // load filePath. bindListeners runs last because it attaches to the views, recorder and
        // player that initViews creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_sound);
        filePath = getIntent().getStringExtra("intent_path");
        recordType = getIntent().getIntExtra("intent_record_type", 0);
        initViews();
        bindListeners();
    }
    /**
     * 初始化
     */
    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        titleView = (TextView) findViewById(R.id.toolbar_title);

        recordPanel = (LinearLayout) findViewById(R.id.ll_record_panel);
        playPanel = (LinearLayout) findViewById(R.id.ll_play_panel);

        recordTimeView = (TextView) findViewById(R.id.tv_record_time);

        seekBar = (SeekBar) findViewById(R.id.sb_record);
        currentTimeView = (TextView) findViewById(R.id.tv_play_current_time);
        totalTimeView = (TextView) findViewById(R.id.tv_play_total_time);
        deleteButton = (TextView) findViewById(R.id.tv_record_del);
        saveButton = (TextView) findViewById(R.id.tv_record_save);

        recordButton = (ImageView) findViewById(R.id.iv_record);

        // One recorder and one player serve the activity for its whole life. The recorder is only
        // started in type 0, while the player handles both fresh recordings and opened files.
        recorder = new AudioRecorder();
        player = new AudioPlayer();
        if(recordType == 0){  //现场录音时
            state = 0;
            titleView.setText(R.string.start_record);

            recordPanel.setVisibility(View.VISIBLE);
            playPanel.setVisibility(View.GONE);

            recordTimeView.setText("00:00:00");
        }else if(recordType == 1){ //打开录音文件时
            // Opening a file goes straight to state 3 (playing), so the first tap on the centre
            // button pauses it.
            state = 3;
            recordButton.setImageResource(R.drawable.i_pause);
            titleView.setText(R.string.record_play);

            recordPanel.setVisibility(View.GONE);
            playPanel.setVisibility(View.VISIBLE);

            // The MediaPlayer returned by load is kept in the field so the seek bar and the
            // progress callback can read its duration. getDuration is in milliseconds, hence the
            // division to whole seconds for the total label.
            mediaPlayer = player.load(filePath);
            player.play();
            currentTimeView.setText("00:00");
            totalTimeView.setText(AppUtil.formatTime(mediaPlayer.getDuration() / 1000));
        }
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        //底部左边关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button fakes a first back-key press, so it runs the same cleanup and
                // finish as onKeyDown.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });
        //底部中间录音按钮
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state == 0){
                    // Starting needs the RECORD_AUDIO permission. Only the grant callback moves
                    // state to 1 and starts the recorder; a denial leaves state at 0, so the next
                    // tap asks again.
                    Acp.getInstance(mContext).request(new AcpOptions.Builder()
                                    .setPermissions(new String[]{Manifest.permission.RECORD_AUDIO})
                                    .setDeniedMessage(mContext.getString(R.string.denied_msg_audio))
                                    .setRationalMessage(mContext.getString(R.string.ration_msg_audio))
                                    .build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    state = 1;
                                    recorder.startRecording();
                                    titleView.setText(R.string.be_recording);
                                    recordButton.setImageResource(R.drawable.i_record_ok);
                                }
                                @Override
                                public void onDenied(List<String> permissions) {}
                            });
                }else if(state == 1){
                    // State stays 1 here. The recorder's onFinished callback moves it to 2 and
                    // loads the file once recording has ended.
                    recorder.stopRecording();
                }else if(state == 2){
                    // States 2 and 4 both start playback and go to 3, while 3 pauses and goes to
                    // 4, so after a recording the button toggles between playing and paused.
                    recordButton.setImageResource(R.drawable.i_pause);
                    titleView.setText(R.string.record_play);
                    state = 3;
                    player.play();
                }else if(state == 3){
                    recordButton.setImageResource(R.drawable.i_play);
                    titleView.setText(R.string.record_play_pause);
                    state = 4;
                    player.pause();
                }else if(state == 4){
                    recordButton.setImageResource(R.drawable.i_pause);
                    titleView.setText(R.string.record_play);
                    state = 3;
                    player.play();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar works as a percentage of the track: progress 40 on a 180000 ms file
                // gives 40 * 180000 / 100 = 72000 ms, shown as formatTime(72). The multiplication
                // comes before the division so integer math keeps the precision. Before any file
                // has loaded, mediaPlayer is unset, so a drag throws and the catch logs it.
                try {
                    //获取当前滑动的进度
                    int currentPosition = seekBar.getProgress() * mediaPlayer.getDuration() / 100;
                    //调用seekTo方法

                    currentTimeView.setText(AppUtil.formatTime(currentPosition / 1000));

                    mediaPlayer.seekTo(currentPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //取消掉录音
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discarding returns to state 0. Playback stops, the recorded file is deleted,
                // duration is cleared, and every label and panel goes back to the fresh recording
                // layout, with save and delete hidden again.
                state = 0;
                player.stop();
                if(new File(filePath).exists()){
                    new File(filePath).delete();
                    filePath = "";
                }
                duration = 0;
                playPanel.setVisibility(View.GONE);
                seekBar.setProgress(0);
                currentTimeView.setText("00:00");
                totalTimeView.setText("");

                recordButton.setImageResource(R.drawable.i_record);
                recordPanel.setVisibility(View.VISIBLE);
                recordTimeView.setText("00:00:00");
                titleView.setText(R.string.start_record);

                deleteButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            }
        });
        //保存录音文件
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default name uses the stored counter plus one, so counter 4 suggests the
                // name numbered 5. The counter itself only advances when that name is confirmed
                // unchanged.
                int audioNameNum = mPreferences.getInt("audio_name_num", 0);
                audioName = mContext.getResources().getString(R.string.audio_name_with_num, (audioNameNum + 1));
                showSaveDialog();
            }
        });

        //录音回调事件
        recorder.setListener(new AudioRecorder.RecorderListener() {
            @Override
            public void onRecording(double volume, int time) {
                // time is in milliseconds. The whole seconds go through formatTime and the rest
                // becomes two-digit hundredths: 1070 gives formatTime(1) plus ":07", because 70 /
                // 10 = 7 is padded with a zero.
                String timeText = AppUtil.formatTime(time / 1000);
                int hundredths = (time % 1000) / 10;
                String hundredthsText;
                if (hundredths < 10) {
                    hundredthsText = "0" + hundredths;
                } else {
                    hundredthsText = "" + hundredths;
                }
                timeText = timeText + ":" + hundredthsText;
                recordTimeView.setText(timeText);
            }

            @Override
            public void onFinished(String path, int time) {
                // Once recording is done, the new file is loaded and duration is taken from the
                // MediaPlayer in milliseconds, not from the time argument; the saved record later
                // stores this value.
                state = 2;
                filePath = path;
                mediaPlayer = player.load(filePath);
                duration = mediaPlayer.getDuration();
                recordButton.setImageResource(R.drawable.i_play);
                titleView.setText(R.string.record_wait_play);
                recordTimeView.setText("00:00:00");

                // The recording panel is swapped for the playback panel, and in live mode delete
                // and save only appear from this point on.
                recordPanel.setVisibility(View.GONE);
                playPanel.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                currentTimeView.setText("00:00");
                totalTimeView.setText(AppUtil.formatTime(duration / 1000));
            }
        });

        player.setListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onProgress(int millis) {
                // The value is in milliseconds, so it is divided by 1000 for the text. The bar
                // shows it as a percentage of the loaded track: 45000 of 180000 gives 25.
                currentTimeView.setText(AppUtil.formatTime(millis / 1000));
                seekBar.setProgress(millis * 100 / mediaPlayer.getDuration());
            }

            @Override
            public void onStart() {}

            @Override
            public void onStop() {}

            @Override
            public void onComplete() {   //播放完成回调
                // Reloading the file after it ends resets playback, so the next tap in state 2
                // starts from the beginning, matching the cleared bar and time label.
                state = 2;
                mediaPlayer = player.load(filePath);
                recordButton.setImageResource(R.drawable.i_play);
                titleView.setText(R.string.record_wait_play);
                seekBar.setProgress(0);
                currentTimeView.setText("00:00");
            }
        });
    }

    /**
     * Length in milliseconds of the last finished recording. It is set in onFinished, zeroed by
     * delete and written into the upload record on save.
     */
    private int duration;
    /**
     * Kept as a field so the dialog's cancel and confirm listeners can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * 显示提示对话框
     */
    private void showSaveDialog() {
        // The dialog cannot be cancelled by back or by an outside tap, so only its two buttons
        // close it.
        AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_custom_dlg, null);
        builder.setView(view);
        builder.setCancelable(false);

        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        final EditText inputText = (EditText) view.findViewById(R.id.et);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);
        // Confirm starts disabled and grey. The watcher below enables it only when the text is not
        // blank after trimming.
        confirm.setEnabled(false);
        confirm.setTextColor(getResources().getColor(R.color.text_color_gray));
        //输入框根据输入内容是否为空控制保存按钮是否能够点击
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    confirm.setEnabled(false);
                    confirm.setTextColor(getResources().getColor(R.color.text_color_gray));
                } else {
                    confirm.setEnabled(true);
                    confirm.setTextColor(getResources().getColor(R.color.main_text_color));
                }
            }
        });
        // The prefilled name is set after the watcher is attached, which fires the watcher, so the
        // suggested name enables confirm at once. The cursor is then moved to the end.
        inputText.setText(audioName);
        inputText.setSelection(inputText.length());

        title.setText(R.string.audio_name);
        inputText.setHint(R.string.audio_name_hint);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //保存事件
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputName = inputText.getText().toString();
                // This checks the untrimmed text. Input made only of spaces cannot get here,
                // because the watcher keeps confirm disabled for it.
                if(TextUtils.isEmpty(inputName)){
                    AppUtil.showToast(mContext, R.string.please_input_audio_name_name);
                }else{
                    // The counter advances only when the suggested name is kept as it is. With
                    // counter 4, accepting name 5 makes the counter 5, while a custom name leaves
                    // it at 4, so the same number is offered next time. commit writes the value
                    // before the code goes on.
                    if(inputName.equals(audioName)){
                        int audioNameNum = mPreferences.getInt("audio_name_num", 0);
                        audioNameNum++;
                        mPreferences.edit().putInt("audio_name_num", audioNameNum).commit();
                    }
                    audioName = inputName;

                    // 添加到数据库
                    final LoadInfoForDB loadInfoForDB = new LoadInfoForDB();
                    // The row queues the file for upload with a .mp3 name, folder 0, pic type 2,
                    // waiting status, the file's byte size, the recording length and
                    // setIsMustDelLocalPath set to true.
                    loadInfoForDB.setFileName(audioName + ".mp3");
                    loadInfoForDB.setFolderID(0);
                    loadInfoForDB.setFilePath(filePath);
                    loadInfoForDB.setLoadType(LoadInfoForDB.LOADTYPE_UPLOAD);
                    loadInfoForDB.setPicType(2);
                    loadInfoForDB.setStatus(LoadInfoForDB.STATUS_WAITTING);
                    loadInfoForDB.setSize(new File(filePath).length());
                    loadInfoForDB.setDuration(duration);
                    loadInfoForDB.setCreateTime(new Date().getTime());
                    loadInfoForDB.setIsMustDelLocalPath(true);
                    loadInfoForDB.save();
                    // The main tab is refreshed only if an instance exists. Then UploadService is
                    // started, and a local broadcast on com.calrivio.safepic.load with
                    // intent_broadcast 0 notifies receivers in the same process.
                    if(MainTabActivity.getInstance() != null){
                        MainTabActivity.getInstance().refresh();
                    }
                    startService(new Intent(mContext, UploadService.class));
                    Intent broadcast = new Intent("com.calrivio.safepic.load");
                    broadcast.putExtra("intent_broadcast", 0);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
                    dialog.dismiss();
                    // This leaves through finish directly, not through onKeyDown, so the saved
                    // file is not deleted; playback stops as it does there.
                    player.stop();
                    finish();
                }
            }
        });

        dialog = builder.create();
        dialog.show();
        AppUtil.showKeyboard(inputText);
    }
    /**
     * The player's current track, replaced each time a file is loaded. The seek bar and the
     * progress callback read its duration through it, and seeking goes through it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * 截获事件
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first back press (repeat count 0) runs the cleanup. Live-recording mode cancels
        // any recording in progress, stops playback and deletes the file at filePath, while
        // file-open mode only stops playback and keeps the file. super is called in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(recordType == 0){
                recorder.cancelRecording();
                player.stop();
                if(!TextUtils.isEmpty(filePath)){
                    try {
                        new File(filePath).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else if(recordType == 1){
                player.stop();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
