/*
 * Drives a post's voice clip through Robolectric. Each test writes a ten-byte file as the clip,
 * posts it with savePost, and registers media info for the external-storage path the app downloads
 * it to, so the shadow MediaPlayer can play that source. After a tap on the row's play button,
 * waitFor holds until the file exists and the button shows the pause icon; then the icon and the
 * player state are checked. The three tests cover the detail screen's play and pause toggle, the
 * home feed's single player under repeated taps and redrawn rows, and leaving the screen
 * mid-download. Private fields are read by reflection through field.
 */
package com.cydelix.moe.posts;

import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.PostsDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceTest extends PostsCase {

    /**
     * Reads a private field by name. getDeclaredField looks only at the owner's runtime class, so
     * a field declared in a superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The play button's icon and whether the screen's AudioPlayer is playing. */
    private static void assertPlaying(PostsDetailActivity detail, ImageView button, boolean playing) throws Exception {
        // The icon is compared by the resource it was created from: pause while playing, play
        // otherwise.
        assertEquals(playing ? R.drawable.topic_audio_btn_pause : R.drawable.topic_audio_btn_play,
                shadowOf(button.getDrawable()).getCreatedFromResId());
        // Goes two fields deep, so a screen whose audioPlayer is null fails here with a
        // NullPointerException rather than an assertion.
        assertEquals(playing, ((MediaPlayer) field(field(detail, "audioPlayer"), "mediaPlayer")).isPlaying());
    }

    @Test
    public void voiceClipDownloadsThenPlaysAndPauses() throws Exception {
        // Mounted storage lets the app write the download under the external directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginNewUser();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp3");
        // These bytes are the clip's whole content, and the download is later compared with them
        // byte for byte.
        Files.write(clip.toPath(), new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, 9});
        String id = savePost("Listen", clip);
        // The test builds the path the app is expected to save to, Meo/audio/meo_audio_ followed
        // by the post id and .mp3, so it can watch for that file.
        final File saved = new File(Environment.getExternalStorageDirectory(), "Meo/audio/meo_audio_" + id + ".mp3");
        // Gives the shadow player a 3000 ms duration for exactly that path, matched through
        // DataSource.toDataSource, so the downloaded file can be prepared and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        PostsDetailActivity detail = openNewest();
        final ImageView play = (ImageView) row(detail.findViewById(R.id.dmrv_posts_detail), 0).findViewById(R.id.iv_audio_play);
        play.performClick();
        // Waiting on the file alone would not show that playback began; the pause icon marks that.
        waitFor(new Condition() {
            public boolean holds() {
                return saved.exists() && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.topic_audio_btn_pause;
            }
        });
        // An exact copy proves the download saved the posted clip unchanged.
        assertTrue(Arrays.equals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(saved.toPath())));
        assertPlaying(detail, play, true);
        // Each further tap toggles the same screen player: pause, then resume.
        play.performClick();
        assertPlaying(detail, play, false);
        play.performClick();
        assertPlaying(detail, play, true);
    }

    @Test
    public void feedVoiceClipStartsOnceAndStaysPausedWhenItsRowIsRedrawn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JSONObject me = loginNewUser();
        for (int i = 0; i < 9; i++) { // a full page, no other clip's row on screen
            server.addPost(me.getString("uid"), "1", "Text " + i, "words");
        }
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feed.mp3");
        Files.write(clip.toPath(), new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, 9});
        final File saved = new File(Environment.getExternalStorageDirectory(), "Meo/audio/meo_audio_" + savePost("Feed clip", clip) + ".mp3");
        // The feed's clip gets a 60000 ms duration under its own saved path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the count can show how many
        // players the two taps made.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        final MainScrollableActivity home = home();
        final ImageView play = (ImageView) row(home.findViewById(R.id.rv_posts), 0).findViewById(R.id.iv_audio_play);
        play.performClick();
        play.performClick(); // again while the clip downloads
        waitFor(new Condition() {
            public boolean holds() {
                return saved.exists() && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.topic_audio_btn_pause;
            }
        });
        // settle lets work queued during the wait run before the players are counted.
        settle();
        // One player despite two taps: the tap during the download starts no second player.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // This tap pauses the clip, and the redraw below must not restart it.
        play.performClick();
        assertFalse(players.get(0).isPlaying());

        // a scroll that appends the load-more row redraws the rows on screen
        final RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv_posts);
        rv.smoothScrollBy(0, 50);
        waitFor(new Condition() {
            public boolean holds() {
                // Eleven items are the nine text posts and the clip post plus the appended
                // load-more row; the idle state means the scroll has ended.
                return rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && rv.getAdapter().getItemCount() == 11;
            }
        });
        settle();
        assertFalse(players.get(0).isPlaying());
        // The row is looked up again because the redraw may bind a different view than the one
        // that was tapped.
        ImageView shown = (ImageView) row(home.findViewById(R.id.rv_posts), 0).findViewById(R.id.iv_audio_play);
        assertEquals(R.drawable.topic_audio_btn_play, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingWhileTheClipDownloadsPlaysNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginNewUser();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp3");
        Files.write(clip.toPath(), new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, 9});
        String id = savePost("Listen later", clip);
        final File saved = new File(Environment.getExternalStorageDirectory(), "Meo/audio/meo_audio_" + id + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainScrollableActivity home = home();
        // Tapping the feed row only records the start intent; the detail screen is then built from
        // it by hand so its lifecycle can be driven.
        row(home.findViewById(R.id.rv_posts), 0).performClick();
        ActivityController<PostsDetailActivity> screen = Robolectric.buildActivity(PostsDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        row(screen.get().findViewById(R.id.dmrv_posts_detail), 0).findViewById(R.id.iv_audio_play).performClick();
        screen.pause().stop().destroy(); // back, before the download ends
        // The download still completes after the screen is destroyed, and waiting for the file
        // lets its completion run.
        waitFor(new Condition() {
            public boolean holds() {
                return saved.exists();
            }
        });
        settle();
        // The destroyed screen holds no audio player after the download ends, so nothing plays.
        assertNull(field(screen.get(), "audioPlayer"));
    }
}
