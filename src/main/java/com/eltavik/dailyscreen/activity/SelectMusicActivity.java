/*
 * Lets the user browse the audio files indexed on external storage, preview them with one shared
 * MediaPlayer and send the chosen file path back to the caller. initView fills the full list from
 * a MediaStore query, and searchInit then wires a second list that filterData rebuilds from the
 * full one by file name. Both lists drive the same player, and playMusicIndex and playSearchIndex
 * record which row of each list is loaded, with -1 meaning none. The player's prepared, completion
 * and error callbacks read these indices to start playback and to clear row state in the adapters.
 * Picking a row finishes the activity with result code 1 and the path under the extra "musicPath".
 */
package com.eltavik.dailyscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysano.common.BaseActivity;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.adapter.SelectMusicAdapter;
import com.eltavik.dailyscreen.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SelectMusicActivity extends BaseActivity {

    private RecyclerView musicRecycler;

    private RelativeLayout searchLayout;

    private EditText searchEditText;
    private TextView closeSearchView;
    private RecyclerView searchRecycler;

    private SelectMusicAdapter musicAdapter;
    private SelectMusicAdapter searchAdapter;

    private ImageView showSearchView;

    /**
     * Columns requested from MediaStore. Only DATA and DURATION decide what enters the list; the
     * other values are read for each row and then dropped.
     */
    private String projection[] = {
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.SIZE};

    /**
     * Paths of the playable tracks, filled once in initView and never changed afterwards; both
     * playback and filtering index into it.
     */
    private ArrayList<String> musicList = new ArrayList<>();

    /**
     * Subset of musicList that matches the current search text. filterData clears and refills it
     * on every call.
     */
    private ArrayList<String> searchList = new ArrayList<>();

    /**
     * One player serves both lists, so loading a track from either list replaces whatever was
     * loaded before.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Position in musicList of the track loaded into the player, or -1 when none is. A play tap
     * compares against it to choose between pause, resume and loading a new track.
     */
    private int playMusicIndex = -1;
    private int playSearchIndex = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientation();
        setContentView(R.layout.activity_select_music);
        // initView must run first, because searchInit uses views and musicAdapter that initView
        // assigns.
        initView();
        searchInit();
    }

    private void initView() {
        musicRecycler = (RecyclerView) findViewById(R.id.musicRecycler);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        showSearchView = (ImageView) findViewById(R.id.showSearch);
        closeSearchView = (TextView) findViewById(R.id.closeSearch);
        searchRecycler = (RecyclerView) findViewById(R.id.searchRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        musicAdapter = new SelectMusicAdapter(this, musicList);
        musicAdapter.setMusicListener(new SelectMusicAdapter.SelectMusicListener() {
            @Override
            public void playMusic(int position) {
                // Three cases. If the player is playing and the same row is tapped, it pauses. A
                // different row always reloads. If it is paused on the loaded row, start()
                // resumes. E.g. row 2 playing, tap row 2 pauses; tap row 2 again and
                // playMusicIndex is 2, so it resumes; tap row 5 and row 5 is reset and prepared.
                if (mediaPlayer.isPlaying()) {
                    if (playMusicIndex == position) {
                        mediaPlayer.pause();
                        musicAdapter.stopMusic(position);
                    } else {
                        try {
                            // reset() returns the player to idle, which setDataSource needs
                            // whatever state the previous track left it in.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(musicList.get(position));
                            // prepareAsync returns at once and playback begins in the
                            // OnPreparedListener, so the index is recorded while the track is
                            // still loading.
                            mediaPlayer.prepareAsync();
                            playMusicIndex = position;
                        } catch (IOException e) {
                            // A path that cannot be opened leaves nothing loaded, so the row's
                            // state is cleared and the next tap loads from scratch.
                            playMusicIndex = -1;
                            musicAdapter.stopMusic(position);
                            Toast.makeText(SelectMusicActivity.this, "请选择正确的音乐", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Nothing is loaded, as on the first tap or after a failure or error, so the
                    // tapped track is loaded fresh.
                    if (playMusicIndex < 0) {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(musicList.get(position));
                            mediaPlayer.prepareAsync();
                            playMusicIndex = position;
                        } catch (IOException e) {
                            playMusicIndex = -1;
                            musicAdapter.stopMusic(position);
                            Toast.makeText(SelectMusicActivity.this, "请选择正确的音乐", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    } else {
                        if (playMusicIndex == position) {
                            // The player was paused on this very row, so playback continues from
                            // where it stopped instead of reloading.
                            mediaPlayer.start();
                        } else {
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(musicList.get(position));
                                mediaPlayer.prepareAsync();
                                playMusicIndex = position;
                            } catch (IOException e) {
                                playMusicIndex = -1;
                                musicAdapter.stopMusic(position);
                                Toast.makeText(SelectMusicActivity.this, "请选择正确的音乐", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }

            @Override
            public void addMusic(int position) {
                // The caller gets the path under "musicPath" with result code 1, and the activity
                // closes straight away.
                Intent intent = new Intent();
                intent.putExtra("musicPath", musicList.get(position));
                setResult(1, intent);
                finish();
            }
        });
        musicRecycler.setLayoutManager(linearLayoutManager);
        musicRecycler.setAdapter(musicAdapter);
        // Every branch that loads a track relies on this listener to actually start playback once
        // preparation finishes.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of a track, row state is cleared in both lists. The indices keep
                // their values, so a later tap on the same row takes the start() branch and plays
                // it again.
                musicAdapter.stopMusic(playMusicIndex);
                // The search adapter is only touched when one of its rows is loaded.
                if (playSearchIndex >= 0) {
                    searchAdapter.stopMusic(playSearchIndex);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The list whose row is loaded is charged with the error.
                if (playMusicIndex >= 0) {
                    musicAdapter.stopMusic(playMusicIndex);
                    playMusicIndex = -1;
                } else {
                    searchAdapter.stopMusic(playSearchIndex);
                    playSearchIndex = -1;
                }
                Toast.makeText(SelectMusicActivity.this, "不支持音乐格式", Toast.LENGTH_SHORT).show();
                // Returning false lets MediaPlayer go on to call the completion listener, which
                // clears row state again.
                return false;
            }
        });
        // Every audio entry on external storage, ordered by display name descending.
        Cursor cursor = getContentResolver().query(
                //加了EXTERNAL为得到外部储存Audio以Video也类似
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Audio.Media.DISPLAY_NAME + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // These reads take values that are never stored; only path and duration are kept
                // below.
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                cursor.getLong(cursor.getColumnIndexOrThrow((MediaStore.Audio.Media.DATE_MODIFIED)));
                cursor.getLong(cursor.getColumnIndexOrThrow((MediaStore.Audio.Media.SIZE)));
                // Entries are skipped if their file no longer exists on disk or their recorded
                // duration is zero or negative.
                if (path != null) {
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }
                    if (duration <= 0) {
                        continue;
                    }
                    musicList.add(path);
                }
            }
            cursor.close();
        }
        // The list is filled after the adapter was built, so the adapter is told to rebind it.
        musicAdapter.notifyDataSetChanged();
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the search list with the same pause, resume and reload rules as the main list, plus
     * the controls that open and close search.
     */
    private void searchInit() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        searchAdapter = new SelectMusicAdapter(this, searchList);
        searchAdapter.setMusicListener(new SelectMusicAdapter.SelectMusicListener() {
            @Override
            public void playMusic(int position) {
                // Only one list may own the player. Tapping a search row first clears any
                // main-list row and forgets its index, so that row reloads rather than resumes
                // later.
                if (playMusicIndex >= 0) {
                    musicAdapter.stopMusic(playMusicIndex);
                    playMusicIndex = -1;
                }
                // Same pause, resume and reload choice as the main list, keyed on playSearchIndex.
                if (mediaPlayer.isPlaying()) {
                    if (playSearchIndex == position) {
                        mediaPlayer.pause();
                        searchAdapter.stopMusic(position);
                    } else {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(searchList.get(position));
                            mediaPlayer.prepareAsync();
                            playSearchIndex = position;
                        } catch (IOException e) {
                            playSearchIndex = -1;
                            searchAdapter.stopMusic(position);
                            Toast.makeText(SelectMusicActivity.this, "请选择正确的音乐", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (playSearchIndex < 0) {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(searchList.get(position));
                            mediaPlayer.prepareAsync();
                            playSearchIndex = position;
                        } catch (IOException e) {
                            playSearchIndex = -1;
                            searchAdapter.stopMusic(position);
                            Toast.makeText(SelectMusicActivity.this, "请选择正确的音乐", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    } else {
                        if (playSearchIndex == position) {
                            mediaPlayer.start();
                        } else {
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(searchList.get(position));
                                mediaPlayer.prepareAsync();
                                playSearchIndex = position;
                            } catch (IOException e) {
                                playSearchIndex = -1;
                                searchAdapter.stopMusic(position);
                                Toast.makeText(SelectMusicActivity.this, "请选择正确的音乐", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }

            @Override
            public void addMusic(int position) {
                Intent intent = new Intent();
                // Same result as the main list: the matched path under "musicPath" with code 1.
                intent.putExtra("musicPath", searchList.get(position));
                setResult(1, intent);
                finish();
            }
        });
        searchRecycler.setLayoutManager(linearLayoutManager);
        searchRecycler.setAdapter(searchAdapter);

        showSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search swaps the toggle icons, empties the box and forces focus and the
                // keyboard. Emptying the box triggers filterData with "", which shows the full
                // list.
                showSearchView.setVisibility(View.GONE);
                closeSearchView.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEditText.setText("");
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                searchEditText.setCursorVisible(true);
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action hides the keyboard and filters. Returning false leaves
                // the default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getWindow().getDecorView()
                                    .getWindowToken(), 0);
                    filterData(searchEditText.getText().toString());
                }
                return false;
            }
        });
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setCursorVisible(true);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, so results update without pressing the search key.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Closing search restores the main list, hides the keyboard and stops any track loaded
        // from the search list.
        closeSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchView.setVisibility(View.GONE);
                showSearchView.setVisibility(View.VISIBLE);
                searchRecycler.setVisibility(View.GONE);
                musicRecycler.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                if (playSearchIndex >= 0) {
                    searchAdapter.stopMusic(playSearchIndex);
                    if (mediaPlayer.isPlaying()) {
                        // stop() is only called while the player is playing. In both cases the
                        // search index is cleared, so a later tap reloads the track.
                        mediaPlayer.stop();
                    }
                    playSearchIndex = -1;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Case-insensitive substring match of the text against FileUtils.getFileName of each path,
     * kept in musicList order. E.g. if a name comes back as "Cabin.mp3", the text "ab" matches
     * because "CABIN.MP3" contains "AB". Empty text clears the results and brings back the full
     * list.
     */
    public void filterData(String string) {
        int textLength = string.length();
        // The search list is rebuilt or emptied, so no row of it is loaded any more.
        playSearchIndex = -1;

        if (textLength > 0) {
            musicRecycler.setVisibility(View.GONE);
            searchRecycler.setVisibility(View.VISIBLE);
            searchList.clear();
            for (int i = 0; i < musicList.size(); i++) {
                String music = musicList.get(i);
                if (FileUtils.getFileName(music).toUpperCase().indexOf(string.toUpperCase()) != -1) {
                    searchList.add(music);
                }
            }
            // The listeners call this on the UI thread, where runOnUiThread runs the refresh at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            });

        } else {
            // The search adapter is not notified here while its recycler is hidden; the next
            // non-empty search notifies it.
            searchList.clear();
            musicRecycler.setVisibility(View.VISIBLE);
            searchRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // stop() then release() frees the player, and the field is set to null afterwards.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * BaseActivity ad hooks. This screen supplies no banner or native view, no ad types and
     * position 0.
     */
    @Override
    public RelativeLayout getBannerView() {
        return null;
    }

    @Override
    public ViewGroup getNativeView() {
        return null;
    }

    @Override
    public String[] getAdType() {
        return new String[0];
    }

    @Override
    public int getNativePositionIndex() {
        return 0;
    }

    @Override
    public int getBannerPositionIndex() {
        return 0;
    }

    @Override
    public int getRewardVideoPositionIndex() {
        return 0;
    }
}
