package com.jalnovan.kscore.ksplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import com.jalnovan.kscore.config.KsCoreConfig;
import com.jalnovan.kscore.config.items.StopWatchingTime;
import com.jalnovan.kscore.helpers.PiPSupportCallback;
import com.jalnovan.kscore.ksplayer.helpers.KsPlayerHelper;
import com.jalnovan.kscore.ksplayer.helpers.KsPlayerState;
import com.jalnovan.kscore.ksplayer.helpers.OnPreparedListener;
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback;
import com.jalnovan.kscore.ksplayer.helpers.TimerCallback;
import com.jalnovan.kscore.ksplayer.helpers.VideoAdsPolicy;
import com.jalnovan.kscore.ksplayer.helpers.managers.PlayerNetworkManager;
import com.jalnovan.kscore.ksplayer.helpers.managers.PlayerReportsRepository;
import com.jalnovan.kscore.ksplayer.model.KsPlayItem;
import com.jalnovan.kscore.ksplayer.model.epg.Epg;
import com.jalnovan.kscore.ksplayer.model.epg.EpgItem;
import com.jalnovan.kscore.ksplayer.model.playList.Media;
import com.jalnovan.kscore.ksplayer.model.playList.NextEpisodeFactory;
import com.jalnovan.kscore.ksplayer.model.playList.Playlist;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The content player: an ExoPlayer fed by KsPlayerHelper (playlist, token, EPG), telling its
 * PlayerCallbacks what happens. prepare() ends in onInitialized and, once the stream is ready,
 * onPlayerReady; playback starts only on ksPlay(). While content plays, a 1 s tick sends the
 * periodic play report, onProgress and the stop-watching check. All calls belong on the main thread.
 */
public class KsPlayer implements Player.Listener {
    private static final long TICK_MS = 1000L;

    private final Context context;
    @Nullable
    private final TimerCallback timerCallback;
    private final KsPlayerHelper helper;
    private final PlayerNetworkManager playerNetworkManager;
    private final PlayerReportsRepository reportsRepository = new PlayerReportsRepository();
    private final CopyOnWriteArrayList<PlayerCallback> playerCallbacks = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ExoPlayer player;
    private boolean playerReleased = false;
    private boolean didInitialized = false;
    private boolean beforeContentReady = true;
    private KsPlayItem ksPlayItem = new KsPlayItem();
    private VideoAdsPolicy adsPolicy = VideoAdsPolicy.NO_ADS;
    private KsPlayerState ksPlayerState = KsPlayerState.UNSET;
    private long lastKeyStroke = System.currentTimeMillis();
    private long watchingTimeMillis = 0L;
    // The view of the item now playing, 1-based; the item plays numberOfViews times.
    private int sequence_view_num = 1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The first tick of an item goes out with watching time 0, which marks the start.
            reportsRepository.onPlayerThread(new PlayerReportParams(), getPlaylist(), ksPlayItem, watchingTimeMillis);
            watchingTimeMillis += TICK_MS;
            int position = (int) getKsContentPosition();
            long positionUTC = getPositionUTC();
            for (PlayerCallback callback : playerCallbacks) {
                callback.onProgress(position);
                callback.onProgress(positionUTC);
            }
            checkStopWatchingTime();
            if (player.isPlaying()) handler.postDelayed(this, TICK_MS);
        }
    };

    /**
     * @param timerCallback told when the pause-ad timer ends (the player's view); null without a view.
     */
    public KsPlayer(@NonNull Context context, @Nullable TimerCallback timerCallback) {
        this.context = context;
        this.timerCallback = timerCallback;
        this.helper = new KsPlayerHelper(context);
        this.playerNetworkManager = new PlayerNetworkManager(context);
        player = new ExoPlayer.Builder(context).build();
        player.addListener(this);
    }

    /**
     * Builds a new ExoPlayer after ksRelease and registers callback again if it is not registered.
     */
    public void createPlayerAndCallbacks(@NonNull PlayerCallback callback) {
        player = new ExoPlayer.Builder(context).build();
        player.addListener(this);
        playerReleased = false;
        playerCallbacks.addIfAbsent(callback);
    }

    public void addPlayerListener(@NonNull PlayerCallback callback) {
        playerCallbacks.addIfAbsent(callback);
    }

    public void removePlayerListener(@NonNull PlayerCallback callback) {
        playerCallbacks.remove(callback);
    }

    public Iterable<PlayerCallback> getPlayerCallbacks() {
        return playerCallbacks;
    }

    /**
     * Loads the item's playlist (or takes its url), selects a media, fetches a token for protected
     * content, then tells onInitialized and prepares the stream without playing it.
     */
    public void prepare(@NonNull KsPlayItem ksPlayItem) {
        handler.removeCallbacks(tick);
        this.ksPlayItem = ksPlayItem;
        didInitialized = false;
        beforeContentReady = true;
        watchingTimeMillis = 0L;
        sequence_view_num = 1;
        ksPlayerState = KsPlayerState.UNSET;
        resetKeyStroke();
        reportsRepository.reset();
        helper.reset();
        helper.setKsPlayItem(ksPlayItem);
        helper.prepare(ksPlayItem, new OnPreparedListener() {
            @Override
            public void onPrepared() {
                onPlaylistReady();
            }

            @Override
            public void onError(int messageType, boolean showMessage) {
                notifyError(messageType, showMessage);
            }
        });
    }

    private void onPlaylistReady() {
        Playlist playlist = getPlaylist();
        if (ksPlayItem.getUrl().isEmpty() && playlist.getHasMedia()) {
            Media media = playlist.selectMedia(ksPlayItem.isCleanMedia());
            if (playlist.getVideoDetails().getExtraParams().getProtectedContent()) {
                // The token answer sets the item's url (media url plus token).
                helper.fetchToken(media, ksPlayItem.getVideoVcmId(), new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        startContent();
                    }

                    @Override
                    public void onError(int messageType, boolean showMessage) {
                        notifyError(messageType, showMessage);
                    }
                });
                return;
            }
            ksPlayItem.setUrl(media.getUrl());
        }
        startContent();
    }

    private void startContent() {
        adsPolicy = helper.getAdsPolicy();
        player.setVolume(ksPlayItem.getMute() ? 0f : 1f);
        setSpeed(ksPlayItem.getSpeed());
        didInitialized = true;
        for (PlayerCallback callback : playerCallbacks) callback.onInitialized();

        MediaSource mediaSource = new DefaultMediaSourceFactory(context).createMediaSource(MediaItem.fromUri(ksPlayItem.getUrl()));
        if (ksPlayItem.getClipIn() > 0) {
            // A clip of a live stream starts at clipIn: the helper turns it into a seek in the stream.
            helper.prepareMediaSource(mediaSource, new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    setMediaSource(mediaSource);
                }

                @Override
                public void onError(int messageType, boolean showMessage) {
                    notifyError(messageType, showMessage);
                }
            });
        } else {
            setMediaSource(mediaSource);
        }
    }

    private void setMediaSource(MediaSource mediaSource) {
        if (ksPlayItem.getSeekTo() > 0) player.setMediaSource(mediaSource, ksPlayItem.getSeekTo());
        else player.setMediaSource(mediaSource);
        player.setPlayWhenReady(false);
        player.prepare();
    }

    private void notifyError(int messageType, boolean showMessage) {
        for (PlayerCallback callback : playerCallbacks) callback.onError(messageType, showMessage);
    }

    public void ksPlay() {
        // A stopped player is prepared again from where it stood.
        if (player.getPlaybackState() == Player.STATE_IDLE) player.prepare();
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        handler.removeCallbacks(tick);
        player.stop();
        ksPlayerState = KsPlayerState.CONTENT_STOP;
    }

    /**
     * Stops, and the next ready state counts as the first again.
     */
    public void ksStop() {
        stop();
        beforeContentReady = true;
    }

    public void ksRelease() {
        handler.removeCallbacks(tick);
        player.removeListener(this);
        player.release();
        playerReleased = true;
        didInitialized = false;
    }

    public void mute() {
        player.setVolume(0f);
    }

    public void unMute() {
        player.setVolume(1f);
    }

    public void jump(int seconds) {
        player.seekTo(Math.max(0L, player.getCurrentPosition() + seconds * 1000L));
    }

    /**
     * @param utc position is a wall-clock time in the stream's window; else a position in the stream.
     */
    public void ksSeekTo(long position, boolean utc) {
        ksPlayerState = KsPlayerState.CONTENT_SEEK;
        player.seekTo(utc ? position - getDvrStartTimeUTC() : position);
    }

    /**
     * Moves to the given program: its start, or the live edge when watchLive.
     */
    public void swapEpg(@NonNull EpgItem epgItem, boolean watchLive) {
        for (EpgItem item : getEpg().getEpgList()) item.setPlaying(false);
        epgItem.setPlaying(true);
        ksPlayItem.setClipIn(epgItem.getStartTime());
        ksPlayItem.setClipOut(epgItem.getEndTime());
        if (watchLive) {
            ksPlayerState = KsPlayerState.CONTENT_SEEK;
            player.seekToDefaultPosition();
        } else {
            ksSeekTo(epgItem.getStartTime(), true);
        }
    }

    public void pauseForAds() {
        ksPlayerState = KsPlayerState.ADS_BREAK_START;
        player.pause();
    }

    public void resumeAfterAds() {
        ksPlayerState = KsPlayerState.ADS_BREAK_END;
        ksPlay();
    }

    public void resetKeyStroke() {
        lastKeyStroke = System.currentTimeMillis();
    }

    /**
     * The pause-ad timer ended: the view is told the item's title, subtitle and ad unit.
     */
    public void onTimerFinished() {
        if (timerCallback != null) {
            timerCallback.onTimerFinished(ksPlayItem.getTitle(), ksPlayItem.getSubtitle(), getPlaylist().getIu());
        }
    }

    /**
     * Stops an idle viewer: when no key stroke came for the limit of the item's player state
     * (player in ms; teaser, pip and mini player in seconds), the player pauses and callbacks hear
     * onStopWatchingTime. A limit of 0 never stops.
     */
    private void checkStopWatchingTime() {
        StopWatchingTime stopWatchingTime = KsCoreConfig.INSTANCE.getParams().getStopWatchingTime();
        long limit;
        switch (ksPlayItem.getPlayerState()) {
            case teaser:
                limit = stopWatchingTime.getTeaser() * 1000L;
                break;
            case picture_in_picture:
                limit = stopWatchingTime.getPip() * 1000L;
                break;
            case mini:
                limit = stopWatchingTime.getMiniPlayer() * 1000L;
                break;
            default:
                limit = stopWatchingTime.getPlayer();
        }
        if (limit > 0 && System.currentTimeMillis() - lastKeyStroke >= limit) {
            pause();
            for (PlayerCallback callback : playerCallbacks) callback.onStopWatchingTime();
        }
    }

    // Player.Listener

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                for (PlayerCallback callback : playerCallbacks) callback.showLoader();
                break;
            case Player.STATE_READY:
                // Callbacks tell the first ready state from later ones (after seeks) by beforeContentReady.
                for (PlayerCallback callback : playerCallbacks) callback.onPlayerReady();
                beforeContentReady = false;
                break;
            case Player.STATE_ENDED:
                handler.removeCallbacks(tick);
                if (sequence_view_num < ksPlayItem.getNumberOfViews()) {
                    sequence_view_num++;
                    player.seekTo(0L);
                    player.play();
                    for (PlayerCallback callback : playerCallbacks) callback.onLoop();
                } else {
                    boolean nextEpisodeExists = NextEpisodeFactory.INSTANCE.isNotEmpty(getPlaylist().getNextEpisode());
                    for (PlayerCallback callback : playerCallbacks) callback.onPlayerFinish(nextEpisodeExists);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        handler.removeCallbacks(tick);
        if (isPlaying) {
            ksPlayerState = KsPlayerState.CONTENT_PLAYING;
            handler.post(tick);
        }
        for (PlayerCallback callback : playerCallbacks) callback.onContentPlayingChanged(isPlaying);
        if (context instanceof PiPSupportCallback) ((PiPSupportCallback) context).onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        handler.removeCallbacks(tick);
        notifyError(10, true);
    }

    // State

    @NonNull
    public ExoPlayer getPlayer() {
        return player;
    }

    public boolean getPlayerReleased() {
        return playerReleased;
    }

    public boolean getDidInitialized() {
        return didInitialized;
    }

    public boolean getBeforeContentReady() {
        return beforeContentReady;
    }

    public void setBeforeContentReady(boolean beforeContentReady) {
        this.beforeContentReady = beforeContentReady;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isLoading() {
        return player.getPlaybackState() == Player.STATE_BUFFERING;
    }

    public boolean isLive() {
        return getPlaylist().isLive() || player.isCurrentMediaItemLive();
    }

    public float getVolume() {
        return player.getVolume();
    }

    public float getSpeed() {
        return player.getPlaybackParameters().speed;
    }

    public void setSpeed(float speed) {
        player.setPlaybackSpeed(speed);
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public KsPlayerState getKsPlayerState() {
        return ksPlayerState;
    }

    public void setKsPlayerState(KsPlayerState ksPlayerState) {
        this.ksPlayerState = ksPlayerState;
    }

    public long getContentPosition() {
        return player.getContentPosition();
    }

    public long getContentDuration() {
        return player.getContentDuration();
    }

    /**
     * The stream window of the current item; empty while nothing is loaded.
     */
    @Nullable
    private Timeline.Window getWindow() {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty()) return null;
        return timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
    }

    /**
     * True when the stream carries wall-clock times (e.g. HLS program date time).
     */
    public boolean getHasProgramDateTime() {
        Timeline.Window window = getWindow();
        return window != null && window.windowStartTimeMs != C.TIME_UNSET;
    }

    public long getDvrStartTimeUTC() {
        return getHasProgramDateTime() ? getWindow().windowStartTimeMs : 0L;
    }

    public long getDvrEndTimeUTC() {
        return getHasProgramDateTime() ? getWindow().windowStartTimeMs + getWindow().getDurationMs() : 0L;
    }

    /**
     * Wall-clock time of the position; C.TIME_UNSET when the stream has none.
     */
    public long getPositionUTC() {
        return getHasProgramDateTime() ? getDvrStartTimeUTC() + player.getCurrentPosition() : C.TIME_UNSET;
    }

    public long getCurrentLiveOffset() {
        return player.getCurrentLiveOffset();
    }

    /**
     * Milliseconds into the item: from clipIn for a clip of a stream with wall-clock times, else
     * the content position.
     */
    public long getKsContentPosition() {
        if (ksPlayItem.getClipIn() > 0 && getHasProgramDateTime()) return getPositionUTC() - ksPlayItem.getClipIn();
        return Math.max(0L, player.getContentPosition());
    }

    public long getKsContentPositionInSeconds() {
        return getKsContentPosition() / 1000;
    }

    /**
     * Milliseconds: the clip's length (clipOut - clipIn) for a clip, else the content duration; 0
     * while unknown.
     */
    public int getKsContentDuration() {
        if (ksPlayItem.getClipIn() > 0 && ksPlayItem.getClipOut() > ksPlayItem.getClipIn()) {
            return (int) (ksPlayItem.getClipOut() - ksPlayItem.getClipIn());
        }
        long duration = player.getContentDuration();
        return duration == C.TIME_UNSET ? 0 : (int) duration;
    }

    public int getPercent() {
        int duration = getKsContentDuration();
        return duration > 0 ? (int) (getKsContentPosition() * 100 / duration) : 0;
    }

    public long getLastKeyStroke() {
        return lastKeyStroke;
    }

    public long getWatchingTimeMillis() {
        return watchingTimeMillis;
    }

    public int getSequence_view_num() {
        return sequence_view_num;
    }

    @NonNull
    public KsPlayItem getKsPlayItem() {
        return ksPlayItem;
    }

    @NonNull
    public Playlist getPlaylist() {
        return helper.getPlaylist();
    }

    @NonNull
    public Epg getEpg() {
        return helper.getEpg();
    }

    @NonNull
    public VideoAdsPolicy getAdsPolicy() {
        return adsPolicy;
    }

    @NonNull
    public PlayerNetworkManager getPlayerNetworkManager() {
        return playerNetworkManager;
    }

    @NonNull
    public PlayerReportsRepository getReportsRepository() {
        return reportsRepository;
    }

    /**
     * The player's values for a play report, read when it is built. position_time is the given
     * position in ms, else the item's position.
     */
    public class PlayerReportParams {
        public final long position_time;
        public final long original_timestamp;
        public final long video_length;
        public final Object speed;
        public final Object sequence_view_num;

        public PlayerReportParams() {
            this(getKsContentPosition());
        }

        public PlayerReportParams(long positionMs) {
            position_time = positionMs;
            original_timestamp = getPositionUTC();
            video_length = getKsContentDuration();
            speed = getSpeed();
            sequence_view_num = KsPlayer.this.sequence_view_num;
        }
    }
}
