/*
 * Builds its layout in code as a full-screen VideoView inside a FrameLayout, with a
 * MediaController for play, pause and seeking. It starts playback as soon as it is created, from
 * the file path passed in the "path" extra.
 */
package com.nordenia.stencil.lib.ui.resource;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video file given in the extra "path" (".mp4lf"/".movlf": plain video bytes).
 */
public class VideoViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        VideoView video = new VideoView(this);
        frame.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(frame);
        video.setMediaController(new MediaController(this));
        video.setVideoPath(getIntent().getStringExtra("path"));
        video.start();
    }
}
