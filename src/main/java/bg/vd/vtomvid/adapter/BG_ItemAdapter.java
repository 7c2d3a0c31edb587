/*
 * Adapts a list of (id, song) pairs to the drag-and-drop list from the draglistview library, so
 * the user can reorder songs by a grab handle or a long press. The pair's Long is the stable id
 * the library uses to track items while they move, and the layout, handle view id and drag mode
 * are all chosen by the caller.
 */
package bg.vd.vtomvid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import bg.vd.vtomvid.BG_Help;
import bg.vd.vtomvid.R;
import bg.vd.vtomvid.model.Songs;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class BG_ItemAdapter extends DragItemAdapter<Pair<Long, Songs>, BG_ItemAdapter.ViewHolder> {

    ArrayList<Pair<Long, Songs>> songs;
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    Context mContext;

    public BG_ItemAdapter(ArrayList<Pair<Long, Songs>> songs, int layoutId, int grabHandleId, boolean dragOnLongPress, Context mContext) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        this.songs = songs;
        this.mContext = mContext;
        // Hands the list to the base adapter, which keeps it as mItemList; getUniqueItemId and the
        // row tag read it from there.
        setItemList(this.songs);
    }

    @NonNull
    @Override
    public BG_ItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new BG_ItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BG_ItemAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The title comes from songs while the id and tag come from mItemList, so both have to
        // hold the same ordering for the text to match the dragged item.
        String text = songs.get(position).second.getTitle();
        holder.listtext.setText(text);

        holder.itemView.setTag(mItemList.get(position));
    }

    @Override
    public long getUniqueItemId(int position) {
        // Ids have to be unique and stable across moves: the pair (7, song) keeps id 7 wherever it
        // is dropped.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView listtext;
        ImageView music_icon;
        ImageView drag;
        LinearLayout mainLay;

        ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            listtext = itemView.findViewById(R.id.listtext);
            music_icon = itemView.findViewById(R.id.music_icon);
            drag = itemView.findViewById(R.id.drag);
            mainLay = itemView.findViewById(R.id.mainLay);

            BG_Help.setSize(mainLay, 1080, 200, false);
            BG_Help.setSize(music_icon, 120, 120, false);
            BG_Help.setSize(drag, 66, 92, false);

            listtext.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        }

        @Override
        public void onItemClicked(View view) {
        }

        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }
}
