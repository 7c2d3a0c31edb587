/*
 * Lists songs by title with a music icon and filters them by a case-insensitive title search. A
 * full copy of the starting list is taken in the constructor; filter clears the live title list,
 * refills it from that copy, then tells the view to redraw.
 */
package bg.vd.vtomvid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bg.vd.vtomvid.BG_Help;
import bg.vd.vtomvid.R;
import bg.vd.vtomvid.model.Songs;

import java.util.ArrayList;
import java.util.Locale;

public class BG_SongAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater = null;
    private ArrayList<Songs> title;
    private ArrayList<Songs> list;

    public BG_SongAdapter(Context context, ArrayList<Songs> title) {
        mContext = context;
        this.title = title;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The copy is made once; songs added to the caller's list later are not in it, and the
        // next filter call rebuilds title from this copy alone.
        this.list = new ArrayList<Songs>();
        this.list.addAll(title);
    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        if (itemView == null)
            itemView = inflater.inflate(R.layout.bg_audio_adapter, null);

        LinearLayout mainLay = itemView.findViewById(R.id.mainLay);
        ImageView music_icon = itemView.findViewById(R.id.music_icon);

        BG_Help.setSize(mainLay, 1080, 200, false);
        BG_Help.setSize(music_icon, 120, 120, false);

        TextView listtext = itemView.findViewById(R.id.name);
        listtext.setText(title.get(position).getTitle());
        listtext.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));

        return itemView;
    }

    // Filter Class
    public void filter(String charText) {
        // A null query throws NullPointerException here; an empty one, checked next, restores
        // every song from the copy.
        charText = charText.toLowerCase(Locale.getDefault());
        title.clear();
        if (charText.length() == 0) {
            title.addAll(list);
        } else {
            for (Songs wp : list) {
                // For the query rock, the titles Rock On and Hard rock stay while Jazz is dropped.
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    title.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
