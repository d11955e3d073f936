/*
 * Shows the device's local audio tracks in a list and keeps the row of the track now playing
 * highlighted. onCreate reads every external audio entry from the MediaStore sorted by title key,
 * keeps those of at least 1,000,000 bytes, and hands the list to LocationMusicAdapter. The shared
 * Player singleton supplies the starting play position and then calls playPosition back whenever
 * the position changes. The activity registers itself with the Player in onCreate and unregisters
 * in finish, so the two calls must stay paired.
 */
package com.brinevan.runmachine.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.adapter.LocationMusicAdapter;
import com.brinevan.runmachine.manager.Player;
import com.brinevan.runmachine.model.LocationMusic;

import java.util.ArrayList;

public class LocationMusicActivity extends Activity implements View.OnClickListener, Player.ListPlayPosition
{
    private TextView menuTv; // 页面标题
    private ImageView leftMenuIv;  // 返回
    
    private ListView musicList;
    private LocationMusicAdapter musicAdapter;
    private ArrayList<LocationMusic> data;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout. location_music_view);  
        // The list must exist before getData runs, because getData appends to it rather than
        // creating it.
        data = new ArrayList<LocationMusic>();
        getData();
        musicList = (ListView) findViewById(R.id.location_music_view_lv);
        // The adapter is built after getData, so it receives the already-filled list.
        musicAdapter = new LocationMusicAdapter(this, data);
        // Seeds the highlighted row from the player's current position, so a track already playing
        // is marked before any callback arrives.
        musicAdapter.setPlayPosition(Player.getMediaPlayer().getPosition());
        musicList.setAdapter(musicAdapter);
        // Registers this activity as the Player's position listener; from here on, playPosition is
        // called when the playing position changes.
        Player.getMediaPlayer().setPlayPosition(this);
    }
    
    @Override
    public void finish()
    {
        super.finish();
        // Unregisters in finish, matching the registration in onCreate, so the Player stops
        // calling into this finished screen.
        Player.getMediaPlayer().removePlayPosition(this);
    }    //点击事件    

    @Override
    public void onClick(View v)
    {
        
    }
    
    /**
     * 读取本地音乐列表
     */
    private void getData()
    {
        Cursor cursor = getContentResolver().query(
                Media.EXTERNAL_CONTENT_URI, null, null, null,
                Media.TITLE_KEY);
        
        // If the query returns no rows, moveToFirst is false and the list stays empty.
        if (cursor.moveToFirst())
        {
            do
            {
                // SIZE is in bytes; for example, a 999,999-byte file fails the test below and is
                // skipped, while a 1,000,000-byte file is kept.
                int size = cursor.getInt(cursor.getColumnIndexOrThrow(AudioColumns.SIZE));
                // 大于1M的文件
                if (size >= 1 * 1000 * 1000)
                {
                    LocationMusic lMusic = new LocationMusic();
                    lMusic.musicName  = cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
                    lMusic.musicAuthor = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));
                    lMusic.musicUrl = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
                    // Every new entry starts with state 0.
                    lMusic.state = 0;
                    data.add(lMusic);
                 }

            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    
    @Override
    public void playPosition(int position)
    {
        //实现接口刷新UI显示图表
        musicAdapter.setPlayPosition(position);
        // The adapter only redraws after notifyDataSetChanged, so the new highlight appears only
        // after this call.
        musicAdapter.notifyDataSetChanged();        
    }

}
