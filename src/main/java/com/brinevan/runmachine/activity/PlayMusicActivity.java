/*
 * Shows the device's audio files in a list and drives a shared Player singleton from it: previous,
 * play/pause and next buttons, a mode radio group, a seek bar and row clicks all call into Player.
 * init builds the track list, takes Player's list when it has one, and hands the same ArrayList to
 * the adapter and back to Player, so all three share one list. onStart refills that list in place
 * from MediaStore and finds the current track's index again. Player reports track changes through
 * playPosition, and the Handler given to it takes what == 0 messages that move the seek bar to the
 * current playback position.
 */
package com.brinevan.runmachine.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.adapter.LocationMusicAdapter;
import com.brinevan.runmachine.manager.Player;
import com.brinevan.runmachine.model.LocationMusic;
import com.brinevan.runmachine.receiver.ScanSdReceiver;

import java.util.ArrayList;

public class PlayMusicActivity extends Activity implements
		Player.ListPlayPosition, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private Button lastMusicBtn, playMusicBtn, nextMusicBtn;
	private ProgressBar musicBar;
	private ListView musicList;
	/**
	 * Track list shared by reference with the adapter and Player; after init it is only cleared
	 * and refilled in place, never replaced, so every holder sees the same rows.
	 */
	private ArrayList<LocationMusic> data;

	private TextView musicName, musicAuthor;
	private RadioGroup playMusicRg;
	private RadioButton playMusicbtn0, playMusicbtn1;
	
	private ScanSdReceiver scanSdReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_music);
		init();
		setTitleBar();
	}

	private void setTitleBar() {
		TextView titleTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText("音乐列表");
		Button titleBtn = (Button) findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		titleBtn.setBackgroundResource(R.drawable.top_view_of_left_back_iv);
		titleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		lastMusicBtn = (Button) findViewById(R.id.treadmills_function_activity_music_lastbtn);
		lastMusicBtn.setOnClickListener(this);
		playMusicBtn = (Button) findViewById(R.id.treadmills_function_activity_music_middlebtn);
		playMusicBtn.setOnClickListener(this);
		nextMusicBtn = (Button) findViewById(R.id.treadmills_function_activity_music_nextbtn);
		nextMusicBtn.setOnClickListener(this);
		// The progress view is held as a ProgressBar but cast to SeekBar just below, so the layout
		// must have a SeekBar at this id or the cast throws ClassCastException.
		musicBar = (ProgressBar) findViewById(R.id.treadmills_function_activity_music_progressbar);
		((SeekBar) musicBar).setOnSeekBarChangeListener(this);
		musicName = (TextView) findViewById(R.id.treadmills_function_activity_music_nametv);
		musicAuthor = (TextView) findViewById(R.id.treadmills_function_activity_music_authortv);

		playMusicRg = (RadioGroup) findViewById(R.id.treadmills_function_activity_music_group);
		playMusicRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						// Checking btn0 sets play mode 0 and btn1 sets mode 1; any other id leaves
						// the mode unchanged.
						switch (checkId) {
						case R.id.treadmills_function_activity_music_btn0:
							Player.getMediaPlayer().setPlayMode(0);
							break;
						case R.id.treadmills_function_activity_music_btn1:
							Player.getMediaPlayer().setPlayMode(1);
							break;
						}
					}
				});

		Player.getMediaPlayer().setPlayPosition(this);

		musicHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what == 0 messages are handled; the position read from Player becomes the
				// bar's progress, on the same scale as the max that playPosition sets from
				// getDuration.
				if (msg.what == 0) {
					musicBar.setProgress(Player.getMediaPlayer()
							.getCurrentPosition());
				}
			}
		};
		Player.getMediaPlayer().setHandler(musicHandler, true);
		musicList = (ListView) findViewById(R.id.treadmills_function_activity_music_lv);
		musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row index goes straight to Player, which works because the adapter shows the
				// same list Player plays from.
				Player.getMediaPlayer().playUrl(position);
				musicList.setSelection(position);
			}
		});

		data = new ArrayList<LocationMusic>();
		// Reusing Player's list keeps the order its index refers to; MediaStore is queried only
		// when Player has no list.
		if (Player.getMediaPlayer().getData() != null) {
			data = (ArrayList<LocationMusic>) Player.getMediaPlayer().getData();
		} else {
			getData();
		}

		// With an empty list the play/pause button is made unclickable, so it does not respond
		// when there are no tracks.
		if (data != null && data.size() < 1) {
			playMusicBtn.setClickable(false);
		} else {
			playMusicBtn.setClickable(true);
		}
		musicAdapter = new LocationMusicAdapter(this, data);
		musicAdapter.setPlayPosition(Player.getMediaPlayer().getPosition());
		musicList.setAdapter(musicAdapter);
		Player.getMediaPlayer().setData(data);
		Player.getMediaPlayer().setPlayPosition(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The list is rebuilt from MediaStore on every start, so files added while the screen was
		// hidden show up. Because it is the same list object, the adapter and Player see the new
		// contents; the Player's index is moved to where its track now stands, or -1 when the
		// track is gone.
		int position = Player.getMediaPlayer().getPosition();
		// The URL must be read before clear(); with position 2 in a five-track list it comes from
		// index 2, while -1 or an index past the end gives null.
		String playingUrl = position >= 0 && position < data.size() ? data.get(position).musicUrl : null;
		data.clear();
		getData();
		position = -1;
		// Each match overwrites position, so with a repeated URL the last copy wins; a null
		// playingUrl never passes equals, which leaves -1.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).musicUrl.equals(playingUrl)) {
				position = i;
			}
		}
		Player.getMediaPlayer().setPosition(position);
		Log.i("lbs log", "音乐文件的个数： " + data.size());
		musicAdapter.setData(data);
		musicAdapter.setPlayPosition(position);
		musicAdapter.notifyDataSetChanged();

		// playPosition reads Player's index, which must not be -1, hence the position check; state
		// 1 is the state the play button treats as playing.
		if (Player.getMediaPlayer().getPlayState() == 1 && position >= 0) {
			playPosition(Player.getMediaPlayer().getPosition());
		}
	}

	@Override
	public void playPosition(int position) {

		// The position argument is ignored; the highlight, title, artist and seek-bar max all come
		// from Player's own index and data, so that index must point at an existing row.
		musicAdapter.setPlayPosition(Player.getMediaPlayer().getPosition());
		musicAdapter.notifyDataSetChanged();
		if (Player.getMediaPlayer().getData() != null) {
			musicName.setText(Player.getMediaPlayer().getData()
					.get(Player.getMediaPlayer().getPosition()).musicName);
			musicAuthor.setText(Player.getMediaPlayer().getData()
					.get(Player.getMediaPlayer().getPosition()).musicAuthor);
			playMusicBtn
					.setBackgroundResource(R.drawable.treadmills_function_activity_music_pausebtn);
			musicBar.setMax(Player.getMediaPlayer().getDuration());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.treadmills_function_activity_music_lastbtn:
			Player.getMediaPlayer().playLast();
			musicList.setSelection(Player.getMediaPlayer().getPosition());
			break;
		case R.id.treadmills_function_activity_music_middlebtn:
			// With no list in Player, the middle button opens the local music screen instead of
			// toggling playback.
			if (Player.getMediaPlayer().getData() == null) {
				Intent intent = new Intent(this, LocationMusicActivity.class);
				startActivity(intent);
			} else {
				// The icon is chosen from the state before play() toggles it: when not playing it
				// shows the pause icon, and when playing it shows the start icon.
				if (Player.getMediaPlayer().getPlayState() != 1) {
					playMusicBtn
							.setBackgroundResource(R.drawable.treadmills_function_activity_music_pausebtn);
				} else {
					playMusicBtn
							.setBackgroundResource(R.drawable.treadmills_function_activity_music_beginbtn);
				}
				Player.getMediaPlayer().play();
			}
			break;
		case R.id.treadmills_function_activity_music_nextbtn:
			Player.getMediaPlayer().playNext();
			musicList.setSelection(Player.getMediaPlayer().getPosition());
			break;
		}
	}

	private LocationMusicAdapter musicAdapter;

	private void getData() {
		// scanFile returns before scanning finishes, so files it indexes show up in a later query,
		// such as the one on the next onStart.
		MediaScannerConnection.scanFile(this, new String[] { Environment
				.getExternalStorageDirectory().getAbsolutePath() }, null, null);

		Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		// Rows are appended to data without clearing it first, so onStart clears the list before
		// calling this; an empty cursor adds nothing.
		if (cursor.moveToFirst()) {
			do {
				// skip audio files smaller than about 1 MB
				if (cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)) < 1000000) {
					continue;
				}

				LocationMusic lMusic = new LocationMusic();
				lMusic.musicName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				lMusic.musicAuthor = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				lMusic.musicUrl = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				lMusic.state = 0;
				data.add(lMusic);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	private void scanSdCard() {
		Log.i("lbs log", "扫描SD卡");
		IntentFilter intentfilter = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentfilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentfilter.addDataScheme("file");
		ScanSdReceiver scanSdReceiver=new ScanSdReceiver();
		registerReceiver(scanSdReceiver, intentfilter);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.parse("file://"
						+ Environment.getExternalStorageDirectory())));
		Log.i("lbs log",
				"扫描SD卡文件路径： " + Environment.getExternalStorageDirectory());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek; progress set by musicHandler arrives with fromUser false, so it
		// does not feed back into a seek.
		if (fromUser) {
			Player.getMediaPlayer().setCurrentDuration(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private Handler musicHandler;
}
