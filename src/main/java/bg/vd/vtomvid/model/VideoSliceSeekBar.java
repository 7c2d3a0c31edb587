/*
 * Custom view that draws a track from 0 to maxValue, the range between two thumbs, and an optional
 * play mark. toX maps values to x positions and toProgress maps them back. Both keep one thumb
 * width of margin at each end, so thumbs drawn outside the range stay inside the view. On a touch
 * down the nearer thumb is picked; moves shift it while keeping the gap to the other thumb and
 * report both values to the listener. The setters called from code do not notify the listener.
 */
package bg.vd.vtomvid.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range bar over 0..max with a left and a right thumb, which a touch moves in whole seconds, and
 * a mark for the play position.
 */
public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    /**
     * Values use the caller's unit, which is milliseconds in the editor. A playProgress of -1
     * means no play mark.
     */
    private int maxValue = 100, leftProgress, rightProgress = 100, progressMinDiff, playProgress = -1;
    private int dragging; // 0 none, 1 left thumb, 2 right thumb
    private SeekBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(int maxValue) {
        // Kept at 1 or more, so toX and toProgress never divide by zero, e.g. when a duration of 0
        // is passed.
        this.maxValue = Math.max(maxValue, 1);
        invalidate();
    }

    /**
     * Neither clamped nor reported to the listener; the caller keeps 0 ≤ left ≤ right ≤ max.
     */
    public void setLeftProgress(int progress) {
        leftProgress = progress;
        invalidate();
    }

    public void setRightProgress(int progress) {
        rightProgress = progress;
        invalidate();
    }

    public void setProgressMinDiff(int diff) {
        progressMinDiff = diff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the play position mark.
     */
    public void videoPlayingProgress(int progress) {
        playProgress = progress;
        invalidate();
    }

    /**
     * Hides the play position mark.
     */
    public void removeVideoStatusThumb() {
        playProgress = -1;
        invalidate();
    }

    private float thumbWidth() {
        return getHeight() / 4f;
    }

    private float toX(int progress) {
        float t = thumbWidth();
        // Example: width 1000 and height 200 give t = 50 and a track of 900. A progress of 30000
        // of 60000 lands at 50 + 900 × 0.5 = 500.
        return t + (getWidth() - 2 * t) * progress / maxValue;
    }

    private int toProgress(float x) {
        float t = thumbWidth();
        // x is clamped to the track, scaled to maxValue, rounded to whole thousands and capped at
        // maxValue. Example with t = 50, track 900 and max 125400: x 950 gives 900, then 125.4,
        // then 125000, while x 30 gives 0.
        float track = Math.max(getWidth() - 2 * t, 1);
        // Whole seconds, as the time labels and the cuts read the thumbs
        return Math.min(maxValue, Math.round(Math.max(0, Math.min(track, x - t)) * maxValue / track / 1000) * 1000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken
                dragging = Math.abs(event.getX() - toX(leftProgress)) <= Math.abs(event.getX() - toX(rightProgress)) ? 1 : 2;
                // Returning true on down is what makes the view receive the move events that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no thumb taken on a prior down is not handled here.
                if (dragging == 0)
                    return false;
                int progress = toProgress(event.getX());
                // The left thumb stays at least progressMinDiff below the right one, and the right
                // at least that far above the left. With a gap of 0 they may meet but never cross.
                if (dragging == 1)
                    leftProgress = Math.min(progress, rightProgress - progressMinDiff);
                else
                    rightProgress = Math.max(progress, leftProgress + progressMinDiff);
                invalidate();
                if (listener != null)
                    listener.SeekBarValueChanged(leftProgress, rightProgress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f, t = thumbWidth();
        paint.setColor(Color.GRAY);
        canvas.drawRect(t, mid - 4, getWidth() - t, mid + 4, paint);
        paint.setColor(Color.rgb(242, 201, 76));
        canvas.drawRect(toX(leftProgress), mid - 6, toX(rightProgress), mid + 6, paint);
        paint.setColor(Color.WHITE);
        // The left thumb is drawn just left of its value and the right thumb just right of its
        // value, so they frame the range. The margins in toX keep both inside the view.
        canvas.drawRect(toX(leftProgress) - t, 0, toX(leftProgress), getHeight(), paint);
        canvas.drawRect(toX(rightProgress), 0, toX(rightProgress) + t, getHeight(), paint);
        // The play mark is drawn only while videoPlayingProgress has set a value of 0 or more.
        if (playProgress >= 0) {
            paint.setColor(Color.RED);
            canvas.drawRect(toX(playProgress) - 2, 0, toX(playProgress) + 2, getHeight(), paint);
        }
    }
}
