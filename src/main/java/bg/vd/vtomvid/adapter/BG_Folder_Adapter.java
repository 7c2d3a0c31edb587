/*
 * Shows one card per video folder in a RecyclerView with its name, video count and a Glide
 * thumbnail of the folder's first video, and opens BG_VideoListActivity for a tapped folder. The
 * context is kept in a static field because the static view holder also reads it for typefaces, so
 * the adapter constructor has to run before any holder is built, and a newer adapter replaces the
 * context for every instance.
 */
package bg.vd.vtomvid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bg.vd.vtomvid.BG_Help;
import bg.vd.vtomvid.BG_VideoListActivity;
import bg.vd.vtomvid.R;
import bg.vd.vtomvid.model.VideoData;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class BG_Folder_Adapter extends RecyclerView.Adapter<BG_Folder_Adapter.MyViewHolder> {

    static Context mContext;

    ArrayList<VideoData> folders;
    boolean full;

    public BG_Folder_Adapter(Context context, ArrayList<VideoData> folders, boolean full) {
        BG_Folder_Adapter.mContext = context;
        this.folders = folders;
        this.full = full;
    }

    @Override
    public BG_Folder_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bg_folder_adapter, parent, false);
        return new BG_Folder_Adapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        String folder = folders.get(position).getStr_folder();
        holder.foldername.setText(folder);
        LinearLayout.LayoutParams layoutParams;
        // Names over 15 characters get a fixed width from BG_Help.w(350) instead of wrapping, so
        // Camera (6 characters) wraps its content while a 21-character name is held to that width.
        if (folder.length() > 15)
            layoutParams = new LinearLayout.LayoutParams(BG_Help.w(350), RelativeLayout.LayoutParams.WRAP_CONTENT);
        else
            layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        holder.foldername.setLayoutParams(layoutParams);
        holder.vid_count.setText("(" + folders.get(position).getAl_imagepath().size() + ")");
        // Each folder needs at least one path here; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        Glide.with(mContext).load(folders.get(position).getAl_imagepath().get(0)).into(holder.folder_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent videoaudiointent = new Intent(mContext, BG_VideoListActivity.class);
                // The folder is identified only by its adapter position under the extra value; the
                // intent carries no folder name or path.
                videoaudiointent.putExtra("value", position);
                // Starting an activity from a context that may not be an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, or Android throws at startActivity.
                videoaudiointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(videoaudiointent);
            }
        });

        // Layout params are rebuilt on every bind, so a recycled view always gets the same card
        // height and a top margin of 40 regardless of its previous row.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BG_Help.w(550));
        params.setMargins(0, BG_Help.w(40), 0, 0);
        holder.mainlay.setLayoutParams(params);

        BG_Help.setSize(holder.frame, 462, 450, false);
        BG_Help.setSize(holder.folder_img, 420, 405, false);
        BG_Help.setSize(holder.play_icon, 104, 104, false);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mainlay;
        public RoundedImageView folder_img;
        public ImageView frame;
        public ImageView play_icon;
        public TextView foldername;
        public TextView vid_count;

        public MyViewHolder(View v) {
            super(v);

            mainlay = v.findViewById(R.id.mainlay);
            folder_img = v.findViewById(R.id.folder_img);
            frame = v.findViewById(R.id.frame);
            play_icon = v.findViewById(R.id.play_icon);
            foldername = v.findViewById(R.id.foldername);
            vid_count = v.findViewById(R.id.vid_count);

            foldername.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
            vid_count.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        }
    }
}
