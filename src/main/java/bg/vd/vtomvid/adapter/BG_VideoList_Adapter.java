/*
 * Lists the videos of one folder, picked by int_position from the shared folder list, showing each
 * file's name, date and thumbnail. Tapping a row stores the path in the static BG_Help.mVideoPath,
 * then opens the cutter screen when BG_Help.isVideoCutter is set, or else the video-to-audio
 * screen, putting an interstitial ad in front of the latter when one has finished loading. The
 * context is static so the static view holder can set fonts, and each adapter constructed replaces
 * it.
 */
package bg.vd.vtomvid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bg.vd.vtomvid.BG_Help;
import bg.vd.vtomvid.BG_Video2AudioActivity;
import bg.vd.vtomvid.BG_VideoCutActivity;
import bg.vd.vtomvid.R;
import bg.vd.vtomvid.model.VideoData;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

public class BG_VideoList_Adapter extends RecyclerView.Adapter<BG_VideoList_Adapter.MyViewHolder> {

    static Context mContext;

    ArrayList<VideoData> folders;

    /**
     * Index into folders of the folder whose videos are shown; every count and bind reads that
     * folder's path list.
     */
    int int_position;
    InterstitialAd interstitialAd;

    public BG_VideoList_Adapter(Context context, ArrayList<VideoData> folders, int int_position) {
        BG_VideoList_Adapter.mContext = context;
        this.folders = folders;
        this.int_position = int_position;
    }

    @Override
    public BG_VideoList_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bg_videolist_adapter, parent, false);
        
        // An ad load starts each time a view holder is created, and interstitialAd keeps only the
        // most recent one, which every row's click then uses.
        loadInterstitial();

        return new BG_VideoList_Adapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final File file = new File(folders.get(int_position).getAl_imagepath().get(position));

        holder.foldername.setText(file.getName());
        // Duration is left blank, and the text is reset on each bind so a recycled row shows no
        // old value.
        holder.duration.setText("");
        holder.date.setText(BG_Help.getVideoDate(file.getAbsolutePath()));
        Glide.with(mContext).load(folders.get(int_position).getAl_imagepath().get(position)).into(holder.folder_img);

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The path reaches the next screen through this static field, so it is set before
                // either activity starts.
                BG_Help.mVideoPath = file.getAbsolutePath();
                if (BG_Help.isVideoCutter) {
                    BG_Help.nextwithnew(mContext, BG_VideoCutActivity.class);
                } else {
                    // When the ad is ready, navigation waits for onAdClosed so the next screen
                    // appears only after the ad is dismissed; otherwise it goes straight on, so a
                    // failed or slow load never blocks the tap.
                    if (interstitialAd.isLoaded()){
                        interstitialAd.setAdListener(new AdListener(){
                            @Override
                            public void onAdClosed() {
                                BG_Help.nextwithnew(mContext, BG_Video2AudioActivity.class);
                            }
                        });
                        interstitialAd.show();
                    }else {
                        BG_Help.nextwithnew(mContext, BG_Video2AudioActivity.class);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is the number of paths in the chosen folder, so int_position has to be a valid
        // index into folders.
        return folders.get(int_position).getAl_imagepath().size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mainlay;
        public RoundedImageView folder_img;
        public ImageView play_icon;
        public TextView foldername;
        public RelativeLayout centerLay;
        public ImageView video_icon;
        public TextView duration;
        public TextView date;

        public MyViewHolder(View v) {
            super(v);

            mainlay = v.findViewById(R.id.mainlay);
            folder_img = v.findViewById(R.id.folder_img);
            play_icon = v.findViewById(R.id.play_icon);
            foldername = v.findViewById(R.id.foldername);
            centerLay = v.findViewById(R.id.centerLay);
            video_icon = v.findViewById(R.id.video_icon);
            duration = v.findViewById(R.id.duration);
            date = v.findViewById(R.id.date);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BG_Help.w(300));
            mainlay.setLayoutParams(params);

            BG_Help.setSize(play_icon, 112, 112, false);
            BG_Help.setSize(video_icon, 90, 90, false);
            BG_Help.setSize(folder_img, 276, 200, false);
            folder_img.setCornerRadius(BG_Help.w(15));

            foldername.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));
            date.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        }
    }
    private void loadInterstitial(){
        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(mContext.getString(R.string.admob_fullscreen_videolistadapter_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(mContext));
    }
}
