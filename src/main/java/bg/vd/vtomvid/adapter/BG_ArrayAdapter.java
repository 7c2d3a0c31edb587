/*
 * Feeds a list widget one text row per string in the given list, inflating the bg_array_adapter
 * layout, sizing each row from the screen width and setting the text in an Arial face from
 * BG_Help.
 */
package bg.vd.vtomvid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bg.vd.vtomvid.BG_Help;
import bg.vd.vtomvid.R;

import java.util.ArrayList;

public class BG_ArrayAdapter extends BaseAdapter
{
	Context mContext;
	LayoutInflater inflater = null;
	private ArrayList<String> title;

	public BG_ArrayAdapter(Context context, ArrayList<String> title)
	{
		mContext = context;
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
		// Returns the position rather than the string, so a caller that needs the title reads the
		// list by that index.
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
			itemView = inflater.inflate(R.layout.bg_array_adapter, null);

		RelativeLayout main = itemView.findViewById(R.id.mainLay);
		
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		// Row height scales with screen width against a 1080-pixel base: a 720-pixel-wide screen
		// gives 90*720/1080 = 60 pixels, and multiplying before dividing keeps integer precision.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (90*width)/1080);
		main.setLayoutParams(params);
		
		TextView listtext = itemView.findViewById(R.id.listtext);
		listtext.setText(title.get(position));
		listtext.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));

		return itemView;
	}


}
