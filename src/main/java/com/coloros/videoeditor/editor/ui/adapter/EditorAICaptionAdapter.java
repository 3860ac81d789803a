/*
 * Shows a list of captions, keeps one selected row and drives a looping "playing" animation on the
 * row whose play icon was tapped. Taps on a row, its caption label and its play icon are wired
 * once per holder in onCreateViewHolder and forwarded to the two listener interfaces. Selecting a
 * row also marks that caption selected in EditorCaptionState. The adapter keeps a single
 * playingHolder and animationDrawable, so only the row started most recently is tracked. An
 * IVideoPlayerListener registered on the EditorEngine puts back that row's idle icon when playback
 * pauses or initStatistics is called.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.state.EditorCaptionState;
import com.coloros.videoeditor.editor.ui.holder.EditorAICaptionHolder;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;
import java.util.List;

public class EditorAICaptionAdapter extends RecyclerView.Adapter<EditorAICaptionHolder> implements View.OnClickListener {
    private static String TAG = "EditorAICaptionAdapter";
    private Context context;
    private List<BaseCaption> captions = new ArrayList<>();
    /**
     * -1 means no row is selected; setSelectedPosition can also store an index outside the list.
     */
    private int selectedPosition = -1;
    private VideoPlayerListener playerListener;
    private EditorCaptionState captionState;
    /**
     * Last holder passed to startPlaying. The player callbacks reset this holder's icons, and it
     * is replaced, not cleared, when another row starts.
     */
    private EditorAICaptionHolder playingHolder;
    private AnimationDrawable animationDrawable;
    private EditorEngine editorEngine;
    private OnAICaptionModifyClickListener modifyClickListener;
    private OnItemClickListener itemClickListener;
    /**
     * Shared by every row: each bind passes the same value to bindCaption, so it is not kept per
     * caption.
     */
    private boolean animating = false;

    public EditorAICaptionAdapter(Context context, EditorEngine editorEngine, EditorCaptionState captionState) {
        this.context = context;
        this.editorEngine = editorEngine;
        this.captionState = captionState;
    }

    @Override
    public EditorAICaptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.editor_ai_caption_list_item, parent, false);
        EditorAICaptionHolder holder = new EditorAICaptionHolder(view);
        // Listeners are set once per holder, so the position is read with getAdapterPosition at
        // click time. A position captured at creation would go stale once the holder is reused for
        // another row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, captions.get(position));
                }
            }
        });
        holder.captionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (modifyClickListener != null) {
                    modifyClickListener.onCaptionModifyClick(v, position, captions.get(position));
                }
            }
        });
        // Tapping the idle play icon starts playback of that caption and swaps in the animated
        // icon.
        holder.wordPointImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                startPlaying(holder, position);
            }
        });
        // Tapping the animated icon only swaps the icons back; the drawable, animating and
        // playingHolder are left unchanged.
        holder.wordPointPlayingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPlayingView(holder);
            }
        });
        return holder;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBindViewHolder(EditorAICaptionHolder holder, int position) {
        BaseCaption caption = captions.get(position);
        holder.bindCaption(caption, position == selectedPosition, animating);
    }

    @Override
    public int getItemCount() {
        return captions.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Stores the position unconditionally, but pushes the caption to captionState only when
     * captionState and editorEngine both exist and the index is in range. For example, with three
     * captions a value of 3 is stored, yet no row matches it and the state is untouched. Every
     * call refreshes all rows, so both the old and the new row redraw.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        if (null != captionState && null != editorEngine) {
            if (captions.size() > 0 && selectedPosition >= 0 && captions.size() > selectedPosition) {
                BaseCaption caption = captions.get(position);
                captionState.setCaptionSelected(caption, true);
                captionState.selectCaption(caption);
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    /**
     * Returns null for -1, or for an index left over after the list shrank.
     */
    public BaseCaption getSelectedCaption() {
        if (selectedPosition >= 0 && selectedPosition < captions.size()) {
            return captions.get(selectedPosition);
        }
        return null;
    }

    public void setModifyClickListener(OnAICaptionModifyClickListener listener) {
        modifyClickListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Expects selectedPosition to index an existing caption; the caption object is edited in place
     * and only its row is rebound.
     */
    public void setCaptionText(String text) {
        BaseCaption caption = captions.get(selectedPosition);
        caption.setText(text);
        notifyItemChanged(selectedPosition);
    }

    private void resetPlayingView(EditorAICaptionHolder holder) {
        holder.wordPointPlayingImage.setVisibility(View.GONE);
        holder.wordPointImage.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the input before touching any view: a null holder, a null caption or an in time not
     * before the out time (e.g. in 2000, out 2000) logs and returns with the icons unchanged. A
     * position outside the list skips onPlayCaption but still switches the icons and starts the
     * animation.
     */
    private void startPlaying(EditorAICaptionHolder viewHolder, int position) {
        if (viewHolder == null) {
            Debugger.logError(TAG, "showPointPlayingAndStartPlayVideo viewHolder is null");
            return;
        }
        if (captions.size() > position && position >= 0) {
            BaseCaption caption = captions.get(position);
            if (caption == null) {
                Debugger.logError(TAG, "showPointPlayingAndStartPlayVideo caption is null");
                return;
            }
            if (caption.getInTime() >= caption.getOutTime()) {
                Debugger.logError(TAG, "showPointPlayingAndStartPlayVideo ERROR: caption inTime >= outTime");
                return;
            }
            if (caption.getInTime() < caption.getOutTime() && modifyClickListener != null) {
                modifyClickListener.onPlayCaption(caption);
            }

        }
        // A holder that was playing before is not reset here, so only the last one is reached by
        // the player callbacks.
        playingHolder = viewHolder;
        viewHolder.wordPointImage.setVisibility(View.GONE);
        viewHolder.wordPointPlayingImage.setVisibility(View.VISIBLE);
        // The resource must be an animation-list, because getBackground is cast to
        // AnimationDrawable. Looping is forced, and a running animation is stopped first so that
        // start restarts it from the first frame.
        viewHolder.wordPointPlayingImage.setBackgroundResource(R.drawable.editor_caption_playing_anim);
        animationDrawable = (AnimationDrawable) viewHolder.wordPointPlayingImage.getBackground();

        if (animationDrawable != null) {
            animationDrawable.setOneShot(false);
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }

            animationDrawable.start();
        }

        animating = true;

    }

    /**
     * Only states 2 and 1 are handled; any other value is ignored. State 2 sets animating and
     * restarts a running animation from its first frame, but does not start a stopped one. State 1
     * stops the animation and clears animating. Neither case rebinds rows.
     */
    public void updatePlayingAnimation(int state) {
        switch (state) {
            case 2:
                animating = true;
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    animationDrawable.start();
                }
                break;
            case 1:
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }

                animating = false;
                break;
        }
    }

    public void unregisterPlayerListener() {
        editorEngine.removeVideoPlayerListener(playerListener);
    }


    /**
     * The listener is created once and then reused, so unregisterPlayerListener removes the same
     * instance that was added.
     */
    public void registerPlayerListener() {
        if (playerListener == null) {
            playerListener = new VideoPlayerListener();
        }
        editorEngine.addVideoPlayerListener(playerListener);
    }

    /**
     * Only initStatistics and onPlayPause act: both put back the idle icon on playingHolder,
     * without stopping the drawable or clearing animating.
     */
    class VideoPlayerListener implements IVideoPlayerListener {

        @Override
        public void onPlayerError(int error, String msg) {

        }

        @Override
        public void onPlayStateChanged(boolean playing) {
        }

        @Override
        public void initStatistics() {
            if (playingHolder == null) {
                return;
            }
            playingHolder.wordPointImage.setVisibility(View.VISIBLE);
            playingHolder.wordPointPlayingImage.setVisibility(View.GONE);
        }


        @Override
        public void onPlayerInfo(int what, String msg) {

        }

        @Override
        public void onPlayPause() {
            if (playingHolder == null) {
                return;
            }
            playingHolder.wordPointImage.setVisibility(View.VISIBLE);
            playingHolder.wordPointPlayingImage.setVisibility(View.GONE);
        }

        @Override
        public void onPlayPositionChanged(long progress, boolean isManualSeek) {

        }

        @Override
        public void onPlayProgress(long progress) {
        }

        @Override
        public void onPlayComplete() {

        }
    }

    /**
     * onCaptionModifyClick comes from a tap on the caption label; onPlayCaption comes only from
     * startPlaying, after the in/out time check.
     */
    public interface OnAICaptionModifyClickListener {
        void onCaptionModifyClick(View view, int position, BaseCaption caption);

        void onPlayCaption(BaseCaption caption);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, BaseCaption caption);
    }
}
