/*
 * Tests the recorder panel on the new-post screen. Recording writes an MPEG audio file; the record
 * button then replays it, and the play button pauses, resumes and, after the clip has ended,
 * starts it over. Delete hides the clip and re-record clears it, also while a recording is
 * running, after which publishing is refused as empty. Playback runs on Robolectric's
 * ShadowMediaPlayer, which gets media info for the recording's path and hands each created player
 * to the test through a create listener.
 */
package com.cydelix.moe.newpost;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.NewPostsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceClipTest extends NewPostCase {
    /**
     * Set by the create listener to the player the screen creates; null until then.
     */
    private MediaPlayer player;

    @Test
    public void recordReplayDeleteAndRerecord() throws Exception {
        NewPostsActivity post = openNewPost(launch());
        recordClip(post);
        assertEquals("录音成功", lastToast());
        FileInputStream in = new FileInputStream(recording());
        assertEquals(0xFF, in.read()); // an MPEG audio frame
        // An MPEG audio frame header starts with 11 set sync bits, the whole first byte and the
        // top three bits of the second, so masking with 0xE0 must leave 0xE0.
        assertEquals(0xE0, in.read() & 0xE0);
        in.close();

        // Gives the shadow player a 1500 ms duration and no preparation delay for the recording's
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording().getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer p, ShadowMediaPlayer shadow) {
                player = p;
            }
        });
        click(post, R.id.iv_start_or_complete_record); // replay
        assertEquals(View.VISIBLE, post.findViewById(R.id.rl_audio_container).getVisibility());
        assertTrue(player.isPlaying());
        click(post, R.id.iv_audio_play);
        assertFalse(player.isPlaying());
        click(post, R.id.iv_audio_play);
        // Two seconds of looper time pass the 1500 ms duration, so playback completes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // played to its end
        assertFalse(player.isPlaying());
        ImageView play = (ImageView) post.findViewById(R.id.iv_audio_play);
        click(post, R.id.iv_audio_play); // replayed, then paused and resumed like the first play
        assertTrue(player.isPlaying());
        // While playing, the play button shows the pause drawable.
        assertEquals(R.drawable.topic_audio_btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(post, R.id.iv_audio_play);
        assertFalse(player.isPlaying());
        click(post, R.id.iv_audio_play);
        assertTrue(player.isPlaying());

        click(post, R.id.iv_audio_delete);
        TextView remind = (TextView) post.findViewById(R.id.tv_start_record_or_remind);
        assertEquals(View.GONE, post.findViewById(R.id.rl_audio_container).getVisibility());
        // After delete the prompt is back to its before-recording text.
        assertEquals(post.getString(R.string.str_add_video_options_remind), remind.getText().toString());

        recordClip(post);
        TextView rerecord = (TextView) post.findViewById(R.id.tv_record_time_or_reset);
        // Once a clip exists, the time view offers re-recording; clicking it hides the view and
        // resets the prompt.
        assertEquals(post.getString(R.string.re_recording), rerecord.getText().toString());
        rerecord.performClick();
        assertEquals(View.GONE, rerecord.getVisibility());
        assertEquals(post.getString(R.string.str_add_video_options_remind), remind.getText().toString());
    }

    @Test
    public void rerecordDuringARecordingDropsIt() throws Exception {
        loginNewUser();
        NewPostsActivity post = openNewPost(launch());
        type(post, R.id.tv_posts_title, "Dropped clip");
        pickCategory(post, 0);
        recordClip(post);
        click(post, R.id.tv_record_time_or_reset); // re-record
        // Starts a new recording; the wait below ends on its first second.
        click(post, R.id.iv_start_or_complete_record);
        final TextView time = (TextView) post.findViewById(R.id.tv_record_time_or_reset);
        waitFor(new Condition() {
            public boolean holds() {
                return time.getText().toString().endsWith("1'''");
            }
        });
        click(post, R.id.tv_record_time_or_reset); // re-record while recording
        // The timer text at the moment of re-record; it must stay the same afterwards.
        String shown = time.getText().toString();
        Thread.sleep(1500); // the recorder ends and reports; a running timer would tick on
        settle();
        assertEquals(shown, time.getText().toString());
        assertEquals(post.getString(R.string.str_add_video_options_remind),
                ((TextView) post.findViewById(R.id.tv_start_record_or_remind)).getText().toString());
        // With the clip dropped and no content, publishing is refused like an empty post.
        publish(post);
        assertEquals(post.getString(R.string.tip_posts_no_empty), lastToast());
    }
}
