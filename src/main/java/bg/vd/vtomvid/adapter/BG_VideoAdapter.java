/*
 * Shows one cell per image or video path, each a rounded Glide thumbnail with a play icon, sized
 * and spaced through BG_Help.
 */
package bg.vd.vtomvid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bg.vd.vtomvid.BG_Help;
import bg.vd.vtomvid.R;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class BG_VideoAdapter extends BaseAdapter
{
	LayoutInflater inflater = null;
	private Context mContext;
	private ArrayList<String> image;

	public BG_VideoAdapter(Context context, ArrayList<String> image)
	{
		this.mContext = context;
		this.image = image;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return image.size();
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
			itemView = inflater.inflate(R.layout.bg_video_adapter, null);
		
		RelativeLayout mainLay = itemView.findViewById(R.id.mainLay);
		ImageView play_icon = itemView.findViewById(R.id.play_icon);
		RoundedImageView img = itemView.findViewById(R.id.img);
		
		BG_Help.setSize(mainLay,314	,308	, false);
		
    	// Every cell gets a top margin of 40 and only the last adds a bottom margin of 40, so with
    	// five paths only position 4 gets both; each branch sets all four margins, which clears a
    	// stale bottom margin on a recycled view.
    	if(position == image.size()-1){
    		BG_Help.setMargin(mainLay, 0, 40, 0, 40, false);
    	}else {
    		BG_Help.setMargin(mainLay, 0, 40, 0, 0, false);
    	}
		
		img.setCornerRadius(BG_Help.w(15));

		String path=image.get(position);
		// Glide loads asynchronously into the reused view, so a recycled cell is retargeted to the
		// new path.
		Glide.with(mContext).load(path).into(img);
		
		BG_Help.setSize(play_icon, 104, 104, false);
		
		return itemView;
	}
}
