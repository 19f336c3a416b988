/*
 * Lists music file paths in a RecyclerView, showing each file name with a play/stop button and an
 * add button. Taps are passed to a SelectMusicListener by row position. The adapter tracks a
 * single playing row in playIndex, so only that row shows the stop icon. A caller ends playback
 * through stopMusic.
 */
package com.eltavik.dailyscreen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.FileUtils;

import java.util.ArrayList;

public class SelectMusicAdapter extends RecyclerView.Adapter<SelectMusicAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> musicList = new ArrayList<>();
    /**
     * Row whose button shows the stop icon; -1 means no row is playing, so every row shows the
     * play icon.
     */
    private int playIndex = -1;
    private SelectMusicListener musicListener;

    public SelectMusicAdapter(Context context, ArrayList<String> musicList) {
        this.context = context;
        // The caller's list reference is kept, so later changes to it appear once the caller
        // notifies the adapter.
        this.musicList = musicList;
    }

    public void setMusicListener(SelectMusicListener listener) {
        this.musicListener = listener;
    }

    /**
     * The parameter shadows the field: the field is reset to -1, then the row at the passed
     * position is rebound, so callers pass the row that was playing to turn its icon back to play.
     */
    public void stopMusic(int playIndex){
        this.playIndex = -1;
        notifyItemChanged(playIndex);
    }

    @Override
    public SelectMusicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the adapter was built with a null one, so
        // inflation still works.
        if (context == null)
            context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_select_music,
                parent, false);
        return new SelectMusicAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SelectMusicAdapter.ViewHolder holder, final int position) {
        holder.musicText.setText(FileUtils.getFileName(musicList.get(position)));
        if(position == playIndex){
            holder.playMusicImage.setImageResource(R.drawable.icon_music_stop);
        }else {
            holder.playMusicImage.setImageResource(R.drawable.icon_music_play);
        }

        holder.playMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps do nothing and the icons stay as they are.
                if (musicListener != null) {
                    // Example: with row 2 playing and row 5 tapped, row 2 is rebound to the play
                    // icon, playIndex becomes 5, playMusic(5) runs and row 5 is rebound with the
                    // stop icon; tapping the playing row again skips this rebind and calls
                    // playMusic again.
                    if(playIndex != position){
                        notifyItemChanged(playIndex);
                    }
                    playIndex = position;
                    musicListener.playMusic(playIndex);
                    notifyItemChanged(position);
                }
            }
        });

        holder.addMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicListener != null) {
                    musicListener.addMusic(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView musicText;
        private RelativeLayout playMusicLayout,addMusicLayout;
        private ImageView playMusicImage;

        public ViewHolder(View itemView) {
            super(itemView);

            musicText = (TextView) itemView.findViewById(R.id.musicText);
            playMusicLayout = (RelativeLayout) itemView.findViewById(R.id.playMusicLayout);
            playMusicImage = (ImageView) itemView.findViewById(R.id.playMusicImage);
            addMusicLayout = (RelativeLayout) itemView.findViewById(R.id.addMusicLayout);
        }
    }

    public interface SelectMusicListener {
        public void playMusic(int position);

        public void addMusic(int position);
    }

}
