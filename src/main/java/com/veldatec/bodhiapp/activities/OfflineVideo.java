/*
 * Plays a video in a stock VideoView with a media controller, taking the "videolink" string from
 * the "link" bundle extra.
 */
package com.veldatec.bodhiapp.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldatec.bodhiapp.R;

public class OfflineVideo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_video);
        VideoView videoView = findViewById(R.id.video_view);
        Bundle bundle = getIntent().getBundleExtra("link");
        String link = bundle.getString("videolink");
        // Links without ".mp4" are skipped, leaving the view empty with no controller.
        if (link.contains(".mp4")) {
            videoView.setVideoURI(Uri.parse(link));
            MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            mediaController.setAnchorView(videoView);
        }
    }
}
