/*
 * Shows one row per audio file path with a music icon, displaying only the file name; recycled
 * views are reused and resized through BG_Help on every bind.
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

import java.io.File;
import java.util.ArrayList;

public class BG_AudioAdapter extends BaseAdapter
{
	Context mContext;
	LayoutInflater inflater = null;
	private ArrayList<String> title;

	public BG_AudioAdapter(Context context, ArrayList<String> title)
	{
		mContext = context;
		// The caller's list is held by reference, so adding to it and notifying the adapter
		// changes what is shown.
		this.title = title;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return title.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the path.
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
			itemView = inflater.inflate(R.layout.bg_audio_adapter, null);
		
		LinearLayout mainLay = itemView.findViewById(R.id.mainLay);
		ImageView music_icon = itemView.findViewById(R.id.music_icon);
		
		BG_Help.setSize(mainLay, 1080 ,200, false);
		BG_Help.setSize(music_icon, 120, 120, false);

		TextView listtext = itemView.findViewById(R.id.name);
		// File.getName keeps only the last path segment, so /music/a/song.mp3 shows as song.mp3,
		// and the file need not exist.
		listtext.setText(new File(title.get(position)).getName());
		listtext.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));

		return itemView;
	}

}
