/*
 * Plays one media file with VideoView and the system media controller, and closes on the exit
 * button or on any playback error.
 */
package com.ralteto.HjzLsd.CameraActivity.Activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralteto.HjzLsd.Global.BaseActivity.BaseActivity;
import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.CustomControl.ToastMessage;

/**
 * 播放视频或声音：extra "url" 是本地文件路径或完整的 http 地址
 */
public class PlayVideoActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video);
        String url = getIntent().getStringExtra("url");

        $.findViewById(R.id.playvideo_ivbtn_exit).setOnClickListener(this);
        videoView = $.findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // On any error this shows a toast and closes the screen. Returning true marks the error as
        // handled, so VideoView shows no error dialog of its own and no completion callback
        // follows.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastMessage.getInstance().showToast(PlayVideoActivity.this, "无法播放该文件");
                finish();
                return true;
            }
        });
        // setVideoPath takes a local path as well as an http address.
        videoView.setVideoPath(url);
        // start may be called before the file is prepared; VideoView begins playing once it is
        // ready.
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playvideo_ivbtn_exit) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback and releases the media player before the activity goes.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
