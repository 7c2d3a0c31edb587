/*
 * Lists songs with a checkbox that shows whether each song is in a separate selection list, and
 * lets the list be narrowed by a title search. The constructor snapshots the full song list into
 * list, and filter rebuilds the shown title list from that snapshot, so the snapshot, not the
 * caller's current list, is the source for every search. Selection state is read afresh on every
 * bind, so changing seltitle and notifying the adapter updates the checkmarks.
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

public class BG_AudioAdapter2 extends BaseAdapter
{
	Context mContext;
	LayoutInflater inflater = null;
	private ArrayList<Songs> title, seltitle;
	private ArrayList<Songs> list;

	public BG_AudioAdapter2(Context context, ArrayList<Songs> title, ArrayList<Songs> seltitle)
	{
		mContext = context;
		this.title = title;
		this.seltitle = seltitle;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.list = new ArrayList<Songs>();
		this.list.addAll(title);
	}

	@Override
	public int getCount()
	{
		return title.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View itemView = convertView;

		if (itemView == null)
			itemView = inflater.inflate(R.layout.bg_audio_adapter2, null);
		
		LinearLayout mainLay = itemView.findViewById(R.id.mainLay);
		ImageView music_icon = itemView.findViewById(R.id.music_icon);
		
		BG_Help.setSize(mainLay, 1080 ,200, false);
		BG_Help.setSize(music_icon, 120, 120, false);
		
		TextView listtext = itemView.findViewById(R.id.name);
		ImageView checkbox = itemView.findViewById(R.id.checkbox);
		
		BG_Help.setSize(checkbox, 74,74, false);
		
		listtext.setText(title.get(position).getTitle());
		listtext.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
		
		boolean select = false;
		
		// A song counts as selected when any selected entry has an equal path; object identity is
		// not compared, so separate Songs objects for the same file match.
		for (Songs songs : seltitle)
			if (songs.getPath().equals(title.get(position).getPath()))
				select = true;
		
		if (select)
			checkbox.setImageResource(R.drawable.checkyes);
		else
			checkbox.setImageResource(R.drawable.checkno);

		return itemView;
	}

	// Filter Class
   public void filter(String charText) {
      charText = charText.toLowerCase(Locale.getDefault());
      title.clear();
      if (charText.length() == 0) {
         title.addAll(list);
      } 
      else 
      {
         for (Songs wp : list) 
         {
            // Matching is a case-insensitive substring test: the query LOVE becomes love and keeps
            // titles such as Lovely Day and Endless Love.
            if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
               title.add(wp);
            }
         }
      }
      notifyDataSetChanged();
   }

}
