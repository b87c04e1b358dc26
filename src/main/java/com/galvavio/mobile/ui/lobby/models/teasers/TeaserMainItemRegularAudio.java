/*
 * Binds an audio teaser row with a title, a subtitle and a play/pause button, all driven by the
 * shared AudioPlayerManager instance. Binding reads the audio URL from the teaser's play-audio
 * JSON. It also registers a listener with the manager, after first removing the one left by any
 * earlier binding, so the icon follows playback events. Tapping the button pauses, resumes or
 * starts a new KsPlayItem built from the teaser.
 */
package com.galvavio.mobile.ui.lobby.models.teasers;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;
import com.galvavio.mobile.ui.helpers.AudioPlayerService;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.models.items.Item;
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState;
import com.jalnovan.kscore.ksplayer.AudioPlayerManager;
import com.jalnovan.kscore.ksplayer.helpers.ItemType;
import com.jalnovan.kscore.ksplayer.model.KsPlayItem;

import org.json.JSONException;

public class TeaserMainItemRegularAudio extends CustomRecyclerViewHolder {

    protected TextView title;
    protected TextView subtitle;
    protected ImageButton btnPlayPause;
    private LobbyTeaser currentTeaser;
    /**
     * This stays null until a binding reads a URL, and playAudio does nothing while it is null.
     */
    String audioUtl = null;

    /**
     * This is the listener registered with the manager, or null; recycle removes it.
     */
    private AudioPlayerManager.AudioPlayerCallback activeCallback;

    public TeaserMainItemRegularAudio(View view) {
        super(view);
        title = view.findViewById(R.id.tvTitle);
        subtitle = view.findViewById(R.id.tvSubtitle);
        btnPlayPause = view.findViewById(R.id.btnPlayPause);

        btnPlayPause.setOnClickListener(v -> playAudio());
    }

    @Override
    public void setViewResources(Item item, HomePageFragmentHandler homePage) {
        super.setViewResources(item, homePage);

        currentTeaser = (LobbyTeaser) item;
        title.setText(currentTeaser.getTitle());
        subtitle.setText(currentTeaser.getSubTitle());

        // It is cleared first, so a failed lookup below leaves it null instead of keeping the
        // previous item's URL, and the button then does nothing.
        audioUtl = null;
        // Reset listener before registering new one
        recycle();
        try {
            // A missing "videoUrl" key throws here, so the listener registration and icon update
            // are skipped and the catch only logs the error.
            audioUtl = currentTeaser.getPlayAudioInTeaser().getString("videoUrl");
            registerCallback();
            AudioPlayerManager manager = AudioPlayerManager.Companion.getInstance(itemView.getContext());
            boolean isThisPlaying = manager.isPlayingItem(audioUtl);
            // A row rebound while its audio is already playing shows pause straight away.
            updatePlayPauseIcon(isThisPlaying);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playAudio() {
        if (currentTeaser == null || audioUtl == null) return;

        AudioPlayerManager manager = AudioPlayerManager.Companion.getInstance(itemView.getContext());

        // This pauses any playback in progress, whichever teaser started it, and shows the play
        // icon.
        if (manager.isPlaying()) {
            manager.pause(AudioPlayerManager.PauseReason.USER);
            itemView.post(() -> updatePlayPauseIcon(false));
            return;
        }

        // This is reached only when nothing is playing; if the manager still reports this URL, it
        // resumes instead of building a new item.
        if (manager.isPlayingItem(audioUtl)) {
            manager.resume();
        } else {
            KsPlayItem ksPlayItem = new KsPlayItem();
            ksPlayItem.setUrl(audioUtl);
            ksPlayItem.setItemType(ItemType.AUDIO);
            ksPlayItem.setMute(false);
            ksPlayItem.setSpeed(1F);
            ksPlayItem.setPlayWhenReady(true);
            ksPlayItem.setPlayerState(PlayerState.teaser);
            try {
                // If the "domoPlay" object is missing, the error is logged and the item plays
                // without it.
                ksPlayItem.setDomoPlay(currentTeaser.getPlayAudioInTeaser().getJSONObject("domoPlay"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ksPlayItem.setTitle(currentTeaser.getTitle());
            ksPlayItem.setSubtitle(currentTeaser.getSubTitle());

            manager.play(ksPlayItem, currentTeaser.getImage());
        }
        itemView.post(() -> updatePlayPauseIcon(true));
    }

    private void registerCallback() {
        // The URL is captured so the listener compares against the URL it was registered for.
        final String url = audioUtl;
        activeCallback = new AudioPlayerManager.AudioPlayerCallback() {
            @Override
            public void onPlaybackChanged(boolean isPlaying) {
                boolean isThis = AudioPlayerManager.Companion.getInstance(itemView.getContext()).isPlayingItem(url);
                // Example: another teaser's audio starts, so isPlaying is true but isThis is
                // false, and this row shows play.
                itemView.post(() -> updatePlayPauseIcon(isPlaying && isThis));
            }

            @Override
            public void onReady() {
                // Rows bound to other URLs ignore the event, so only the matching row updates its
                // icon and starts the foreground AudioPlayerService.
                if (!AudioPlayerManager.Companion.getInstance(itemView.getContext()).isPlayingItem(url)) return;
                itemView.post(() -> updatePlayPauseIcon(true));
                Intent serviceIntent = new Intent(itemView.getContext(), AudioPlayerService.class);
                ContextCompat.startForegroundService(itemView.getContext(), serviceIntent);
            }

            @Override
            public void onFinished() {
                itemView.post(() -> updatePlayPauseIcon(false));
            }

            @Override
            public void onError(int state) {
                itemView.post(() -> updatePlayPauseIcon(false));
            }
        };

        AudioPlayerManager.Companion.getInstance(itemView.getContext()).addCallback(activeCallback);
    }

    /**
     * This removes the listener so the manager stops updating a view now bound to something else;
     * a second call does nothing because the field is cleared.
     */
    public void recycle() {
        if (activeCallback != null) {
            AudioPlayerManager.Companion.getInstance(itemView.getContext()).removeCallback(activeCallback);
            activeCallback = null;
        }
    }

    private void updatePlayPauseIcon(boolean isPlaying) {
        btnPlayPause.setImageResource(isPlaying ? R.drawable.ic_pause_circle_fill : R.drawable.ic_play_circle_fill
        );
    }

    @Override
    public void onScrollStateIdle() {
    }
}
