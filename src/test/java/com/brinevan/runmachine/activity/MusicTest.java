/*
 * Tests the music screens against Rows, a ContentProvider registered under the media authority,
 * with ShadowMediaPlayer giving every source a 200000 ms duration. The first test opens the player
 * from home, which needs an A2DP connection. It then checks play, pause, next, previous, play mode
 * and the seek bar, and how the position follows the playing track when an earlier row disappears
 * while the screen is stopped. The second test checks the list's size filter and the highlight on
 * the playing row. mediaStore resets the provider flag and stops Player before each test.
 */
package com.brinevan.runmachine.activity;

import static com.brinevan.runmachine.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.manager.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	/** The media store: two tracks over 1 MB and a short sound under it. */
	public static class Rows extends ContentProvider {
		/** Leaves the first track out, as if its file was deleted. */
		static boolean firstDeleted;

		/**
		 * Ignores projection, selection and sort order, so any filtering seen in the lists is done
		 * by the app.
		 */
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {Media.TITLE, Media.ARTIST, Media.DATA, Media.SIZE});
			// With firstDeleted set, Morning drops out, and Evening moves from index 1 to index 0
			// of the filtered list.
			if (!firstDeleted) {
				c.addRow(new Object[] {"Morning", "Ann", "/sdcard/a.mp3", 3000000});
			}
			// Beep at 999999 bytes is left out of the list while Evening at exactly 1000000 is
			// kept, so the screens show 2 of these 3 rows.
			c.addRow(new Object[] {"Beep", "Sys", "/sdcard/b.ogg", 999999});
			c.addRow(new Object[] {"Evening", "Bo", "/sdcard/c.mp3", 1000000});
			return c;
		}

		/**
		 * Only query returns data; the other provider methods do nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void mediaStore() {
		// The flag is static and the first test sets it, so it is reset here.
		Rows.firstDeleted = false;
		ShadowContentResolver.registerProviderInternal("media", new Rows());
		// A fixed 200000 ms duration gives the seek bar a known maximum for the checks below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		// Stopped first so playback left over from another test does not carry into this one.
		Player.getMediaPlayer().stop();
	}

	@Test
	public void homeMusicButtonOpensPlayerThatPlaysPausesSkipsAndSeeks() {
		RunMachineHomeActivity home = Robolectric.buildActivity(RunMachineHomeActivity.class).setup().get();
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		shadowOf(ba).setEnabled(true);
		// no A2DP speaker: the Bluetooth settings open instead
		home.findViewById(R.id.top_view_of_haved_right_menu_btn).performClick();
		assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
		// With A2DP reported connected, the same button opens PlayMusicActivity instead of the
		// settings.
		shadowOf(ba).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
		home.findViewById(R.id.top_view_of_haved_right_menu_btn).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayMusicActivity.class.getName(), open.getComponent().getClassName());

		// Built from the very intent home started, so the screen gets whatever that intent
		// carries.
		ActivityController<PlayMusicActivity> screen = Robolectric.buildActivity(PlayMusicActivity.class, open).setup();
		PlayMusicActivity music = screen.get();
		Player player = Player.getMediaPlayer();
		// 2 of the 3 provider rows pass the size filter.
		assertEquals(2, ((ListView) music.findViewById(R.id.treadmills_function_activity_music_lv)).getCount());
		View middle = music.findViewById(R.id.treadmills_function_activity_music_middlebtn);
		// The middle button toggles playback: state 1 with Morning after the first tap, 0 after
		// the second, and playing again after the third.
		middle.performClick();
		assertEquals(1, player.getPlayState());
		assertEquals("Morning", text(music, R.id.treadmills_function_activity_music_nametv));
		middle.performClick();
		assertEquals(0, player.getPlayState());
		middle.performClick();
		// Next moves from Morning at index 0 to Evening at index 1.
		music.findViewById(R.id.treadmills_function_activity_music_nextbtn).performClick();
		assertEquals("Evening", text(music, R.id.treadmills_function_activity_music_nametv));
		assertEquals("Bo", text(music, R.id.treadmills_function_activity_music_authortv));
		music.findViewById(R.id.treadmills_function_activity_music_lastbtn).performClick();
		// Previous from index 1 lands on index 0.
		assertEquals(0, player.getPosition());
		music.findViewById(R.id.treadmills_function_activity_music_btn1).performClick();
		// btn1 sets play mode 1, and btn0 then sets it back to 0.
		assertEquals(1, player.getPlayMode());
		music.findViewById(R.id.treadmills_function_activity_music_btn0).performClick();
		assertEquals(0, player.getPlayMode());

		SeekBar bar = (SeekBar) music.findViewById(R.id.treadmills_function_activity_music_progressbar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A progress of 1000 after one second of looper time shows that the bar counts
		// milliseconds of the track.
		assertEquals(1000, bar.getProgress());
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idle();
		// One DPAD_RIGHT step from 1000 lands at 11000 ms, i.e. 11 s, so the key step is 10000, a
		// twentieth of the 200000 maximum.
		assertEquals(11, player.getCurrentPosition() / 1000);

		// the track before the playing one is deleted while the screen is hidden
		music.findViewById(R.id.treadmills_function_activity_music_nextbtn).performClick();
		// Stopping the screen and starting it again is what brings the changed provider rows in.
		screen.pause().stop();
		Rows.firstDeleted = true;
		screen.start();
		// Evening is still the playing track but now sits at index 0, so the position follows the
		// track rather than its old index.
		assertEquals(0, player.getPosition());
		assertEquals("Evening", text(music, R.id.treadmills_function_activity_music_nametv));
	}

	@Test
	public void localListShowsBigTracksAndMarksThePlayingOne() {
		// The player screen is built first, so its list can start a track that the local list then
		// marks.
		PlayMusicActivity music = Robolectric.buildActivity(PlayMusicActivity.class).setup().get();
		LocationMusicActivity local = Robolectric.buildActivity(LocationMusicActivity.class).setup().get();
		ListView list = (ListView) local.findViewById(R.id.location_music_view_lv);
		assertEquals(2, list.getCount());
		((ListView) music.findViewById(R.id.treadmills_function_activity_music_lv)).performItemClick(null, 1, 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Evening", ((TextView) row.findViewById(R.id.musicName)).getText().toString());
		// The playing row gets background 0xFF2E5E8C, while the others get color 0.
		assertEquals(0xFF2E5E8C, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
		// opened while a track plays, the list marks it at once
		ListView again = (ListView) Robolectric.buildActivity(LocationMusicActivity.class).setup().get().findViewById(R.id.location_music_view_lv);
		// A new list marks row 1 from the playing track, without any click on it.
		assertEquals(0xFF2E5E8C, ((ColorDrawable) again.getAdapter().getView(1, null, again).getBackground()).getColor());
	}
}
