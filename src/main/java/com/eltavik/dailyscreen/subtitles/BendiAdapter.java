/*
 * Shows a list of Music entries as rows of names in a RecyclerView, inflating each row from the
 * bendimusic layout. One row can be highlighted: Setposition stores its index, and
 * onBindViewHolder paints that row in the title bar colour and every other row in grey. Taps on a
 * row go, with the bound position and the tapped view, to the MusicOnclick given through
 * SetmusicOnclick.
 */
package com.eltavik.dailyscreen.subtitles;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;

import java.util.List;

public class BendiAdapter  extends RecyclerView.Adapter<BendiAdapter.ViewHolder> {
    private Context context;
    private MusicOnclick musicOnclick;
    // -1 means no item is highlighted
    private int selectedPosition =-1;
    private List<Music> bendidata;

    public BendiAdapter(Context context, List<Music> bendidata) {
        this.context = context;
        this.bendidata = bendidata;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bendimusic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_musicname.setText(bendidata.get(position).getName());
        // With no selection, the row keeps whatever colours its layout or an earlier binding left
        // on it.
        if(selectedPosition!=-1)
        {
            if(selectedPosition==position){
                holder.layout.setBackgroundColor( context.getResources().getColor(R.color.title_bar_color));
                holder.tv_musicname.setTextColor(context.getResources().getColor(R.color.white));
            }else {
                holder.layout.setBackgroundColor( context.getResources().getColor(R.color.line_and_outline_grey));
                holder.tv_musicname.setTextColor(context.getResources().getColor(R.color.font_text));
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SetmusicOnclick must be called before any row is tapped, since the listener is
                // used here without a check; the position is the one captured when the row was
                // bound.
                musicOnclick.musclick(position,v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bendidata.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_musicname;
        private LinearLayout layout;

        public ViewHolder(View view) {
            super(view);
            tv_musicname = (TextView) view.findViewById(R.id.tv_musicname);
            layout =  (LinearLayout) view.findViewById(R.id.layout);
        }
    }

    public interface MusicOnclick{
        void musclick(int posi, View view);
    }

    public void SetmusicOnclick(MusicOnclick musi){
        this.musicOnclick =musi;
    }
    /**
     * This only stores the index; rows already on screen show the new highlight once the adapter
     * binds them again.
     */
    public void Setposition(int posi){
        this.selectedPosition =posi;
    }
}
