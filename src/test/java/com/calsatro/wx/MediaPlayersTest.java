package com.calsatro.wx;

import static com.calsatro.wx.MediaFixtures.bytes;
import static com.calsatro.wx.MediaFixtures.file;
import static com.calsatro.wx.MediaFixtures.gridNames;
import static com.calsatro.wx.MediaFixtures.item;
import static com.calsatro.wx.MediaFixtures.list;
import static com.calsatro.wx.MediaFixtures.openFromHome;
import static com.calsatro.wx.MediaFixtures.rowNames;
import static com.calsatro.wx.MediaFixtures.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.VideoView;

import app.config.PriceConfig;

import com.calsatro.wx.tools.audioConvertUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.StandInServer;

/**
 * The video and audio selectors from the home hub and the players a tap opens: without membership
 * the player stops after 3 s and its pay button opens the payment screen with the file.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayersTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MediaFixtures.setUp();
    }

    @After
    public void tearDown() {
        MediaFixtures.tearDown(server);
    }

    @Test
    public void videosFromHomePlayThreeSecondsWithoutVipThenPay() throws Exception {
        PictureSelectorMediaActivity selector = openFromHome(R.id.home_item_video, PictureSelectorVideoActivity.class);

        assertEquals(list("VID_1.mp4", "trip.3gp"), gridNames(selector));
        item(selector, "trip.3gp").findViewById(R.id.media_thumb).performClick();
        Intent intent = shadowOf(selector).getNextStartedActivity();
        assertEquals(PictureVideoPlayActivity.class.getName(), intent.getComponent().getClassName());

        long start = SystemClock.uptimeMillis();
        PictureVideoPlayActivity player = Robolectric.buildActivity(PictureVideoPlayActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.video_play_view);
        assertEquals(file("Movies/trip.3gp").getPath(), shadowOf(video).getVideoPath());
        // The player's 1 s sleeps pass at once on the test clock: it started, then paused 3 s later
        waitFor(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.PAUSE);
        assertEquals(ShadowVideoView.START, shadowOf(video).getPrevVideoState());
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.coverLayout).getVisibility());

        player.findViewById(R.id.pay_button).performClick();
        Intent pay = shadowOf(player).getNextStartedActivity();
        assertEquals(PicturePaymentVideosActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("20", pay.getStringExtra("businessMimeType"));
        assertEquals(1, PriceConfig.selectedMedia.size());
        assertEquals("trip.3gp", PriceConfig.selectedMedia.get(0).getName());
    }

    @Test
    public void audioFromHomePlaysThreeSecondsWithoutVipThenPay() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PictureSelectorMediaActivity selector = openFromHome(R.id.home_item_audio, PictureSelectorAudioActivity.class);

        assertEquals(list("msg_1.amr", "song.mp3"), rowNames(selector));
        item(selector, "song.mp3").performClick();
        MediaFixtures.idle();
        Intent intent = shadowOf(selector).getNextStartedActivity();
        assertEquals(PicturePlayAudioActivity.class.getName(), intent.getComponent().getClassName());

        PicturePlayAudioActivity player = Robolectric.buildActivity(PicturePlayAudioActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        player.findViewById(R.id.play_button).performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertTrue(player.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(player.getString(R.string.image_audio_trial_finish), ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.action_button).performClick();
        Intent pay = shadowOf(player).getNextStartedActivity();
        assertEquals(PicturePaymentAudiosActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("30", pay.getStringExtra("businessMimeType"));
        assertEquals("song.mp3", PriceConfig.mediaList.get(0).getName());
    }

    /** What MediaPlayer is given: the file itself, a copy named after its content, or nothing for SILK voice. */
    @Test
    public void playablePathFollowsTheContent() throws Exception {
        File mp3 = file("Music/song.mp3");
        File amrNamedMp3 = file("Music/voice.mp3");
        File silk = file("tencent/MicroMsg/abc/voice2/0b/msg_2.amr");
        bytes(amrNamedMp3, "#!AMR\n");
        bytes(silk, "\u0002#!SILK_V3");

        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals(mp3.getPath(), audioConvertUtil.getPlayablePath(context, mp3.getPath(), "song.mp3"));
        String copy = audioConvertUtil.getPlayablePath(context, amrNamedMp3.getPath(), "voice.mp3");
        assertTrue(copy, copy.endsWith("/voice.amr"));
        assertArrayEquals(Files.readAllBytes(amrNamedMp3.toPath()), Files.readAllBytes(new File(copy).toPath()));
        assertNull(audioConvertUtil.getPlayablePath(context, silk.getPath(), "msg_2.amr"));
    }
}
