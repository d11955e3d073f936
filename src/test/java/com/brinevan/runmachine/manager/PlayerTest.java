/*
 * Tests the shared Player against three local tracks: wrap-around in list order, mode 1 staying
 * inside the list, and progress messages to a handler starting and stopping.
 */
package com.brinevan.runmachine.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brinevan.runmachine.model.LocationMusic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private Player player;

	@Before
	public void threeTracks() {
		// Robolectric's media player needs info for each source; every track claims 200000 ms and
		// no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		// Player is a singleton, so it is stopped before new data is set in each test.
		Player.getMediaPlayer().stop();
		player = Player.getMediaPlayer();
		List<LocationMusic> data = new ArrayList<LocationMusic>();
		for (int i = 0; i < 3; i++) {
			LocationMusic m = new LocationMusic();
			m.musicUrl = "/sdcard/" + i + ".mp3";
			data.add(m);
		}
		player.setData(data);
	}

	@Test
	public void listOrderWrapsAtBothEnds() {
		player.playUrl(2);
		// Next from the last index 2 wraps to 0, and previous from 0 wraps back to 2.
		player.playNext();
		assertEquals(0, player.getPosition());
		player.playLast();
		assertEquals(2, player.getPosition());
	}

	@Test
	public void randomOrderPicksAnyTrackInsideTheListFromEveryPlace() {
		player.setPlayMode(1);
		Set<Integer> picked = new HashSet<Integer>();
		// Sixty rounds start at each index in turn and alternate next and previous; every result
		// must lie in 0..2, and all three positions must turn up.
		for (int i = 0; i < 60; i++) {
			player.playUrl(i % 3);
			if (i % 2 == 0) {
				player.playNext();
			} else {
				player.playLast();
			}
			int p = player.getPosition();
			assertTrue("position " + p, p >= 0 && p < 3);
			picked.add(p);
		}
		assertEquals(3, picked.size());
	}

	@Test
	public void progressTicksEndWhenRefreshIsTurnedOffOrThePlayerStops() {
		final List<Message> ticks = new ArrayList<Message>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ticks.add(msg);
			}
		};
		player.setHandler(h, true);
		player.playUrl(0);
		// idleFor moves the looper clock on, so delayed progress messages run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(ticks.isEmpty());
		player.setHandler(h, false);
		ticks.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(ticks.isEmpty());

		player.setHandler(h, true);
		player.playUrl(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(ticks.isEmpty());
		// Stopping the player ends the ticks even though refresh is still on.
		player.stop();
		ticks.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(ticks.isEmpty());
	}
}
