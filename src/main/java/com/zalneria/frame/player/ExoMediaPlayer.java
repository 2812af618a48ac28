/*
 * Wraps an ExoPlayer instance that plays one media URI and reports events to a PlayerListener. The
 * constructor creates the player and starts a background thread. Until released is set, that
 * thread reads the position every 10 ms and calls onProgress while the playing flag is true. The
 * flag is set by play() and cleared by pause(), stop() and destroy(), separately from the player's
 * own state. setUrl() or prepare() loads the media, and play() starts it once it is ready.
 */
package com.zalneria.frame.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.zalneria.frame.LogUtil;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoMediaPlayer {

    /**
     * Read by both the poll thread and the player callbacks; when it is null, events are dropped.
     */
    public PlayerListener listener;
    public Context context;
    public Thread pollThread;
    /**
     * Only setUrl() stores this value; calling prepare(Uri) directly leaves it unchanged.
     */
    private String url;
    private TrackSelector trackSelector;
    private ExoPlayer player;
    private Handler handler;
    private final String logTag = "MMPlayer";
    /**
     * Volatile so the poll thread sees the write made by release() or destroy() and leaves its
     * loop.
     */
    public volatile boolean released = false;
    /**
     * Volatile because callers write it and the poll thread reads it.
     */
    private volatile boolean playing = false;

    /**
     * The poll thread starts here, before any media is set, and loops until release() or
     * destroy() sets released.
     */
    public ExoMediaPlayer(Context context) {
        this.context = context;
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one or it throws.
        this.handler = new Handler();
        this.trackSelector = new DefaultTrackSelector();
        this.player = ExoPlayerFactory.newSimpleInstance(this.context, this.trackSelector);
        this.pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!released){
                    // The position is read on every pass, even while paused; only the callback
                    // depends on the playing flag.
                    long currentPosition = player.getCurrentPosition();
                    if(listener != null && isPlaying()) {
                        // Runs on the poll thread, not the UI thread, so a listener that touches
                        // views must post that work itself.
                        listener.onProgress(ExoMediaPlayer.this, currentPosition);
                    }
                    try {
                        // A 10 ms sleep gives about 100 progress callbacks per second while
                        // playing.
                        Thread.sleep(10);
                    }catch (InterruptedException e){
                        // An interrupt is only printed; the loop goes on until released is true.
                        e.printStackTrace();
                    }
                }
            }
        });
        // Polling starts before any media is set, so the loop runs from construction onward.
        this.pollThread.start();
        this.player.addListener(new ExoPlayer.EventListener() {

            @Override
            public void onLoadingChanged(boolean isLoading) {
                LogUtil.debug(logTag, "onLoadingChanged  isLoading = "+isLoading);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                LogUtil.debug(logTag, "onPlaybackParametersChanged ");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                LogUtil.debug(logTag, "onPlayerError ");
                if(listener != null) {
                    // Player errors reach the listener through onError and carry no detail about
                    // the exception.
                    listener.onError(ExoMediaPlayer.this);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                LogUtil.debug(logTag, "onPlayerStateChanged  playbackState = "+playbackState);
                // Only codes 1, 2 and 7 reach the listener, as onStop, onPause and onError; every
                // other code is just printed.
                switch (playbackState){
                    case 0:
                        System.out.println("播放状态: 无" + " STATE_NONE");
                        break;
                    case 1:
                        System.out.println("播放状态: 停止的" + " STATE_STOPPED");
                        if(listener != null) {
                            listener.onStop(ExoMediaPlayer.this);
                        }
                        break;
                    case 2:
                        System.out.println("播放状态: 暂停" + " PAUSED");
                        if(listener != null) {
                            listener.onPause(ExoMediaPlayer.this);
                        }
                        break;
                    case 3:
                        System.out.println("播放状态: 准备" + " playing");
                        break;
                    case 4:
                        System.out.println("播放状态: 快速传递");
                        break;
                    case 5:
                        System.out.println("播放状态: 倒回" + " REWINDING");
                        break;
                    case 6:
                        System.out.println("播放状态: 缓存完成" + " playing");
                        break;
                    case 7:
                        System.out.println("播放状态: 错误" + " STATE_ERROR");
                        if(listener != null) {
                            listener.onError(ExoMediaPlayer.this);
                        }
                        break;
                    case 8:
                        System.out.println("播放状态: 连接" + " CONNECTING");
                        break;
                    case 9:
                        System.out.println("播放状态: 跳到上一个");
                        break;
                    case 10:
                        System.out.println("播放状态: 跳到下一个");
                        break;
                    case 11:
                        System.out.println("播放状态: 跳到指定的Item");
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onPositionDiscontinuity() {
                LogUtil.debug(logTag, "onPositionDiscontinuity ");
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                LogUtil.debug(logTag, "onTimelineChanged  "+timeline.getPeriodCount());
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                LogUtil.debug(logTag, "onTracksChanged  ");
            }
        });
    }

    public void release() {
        // Setting released ends the poll loop within one 10 ms sleep; unlike destroy(), this
        // leaves the playing flag unchanged.
        this.released = true;
        this.player.release();
    }

    public void seekTo(long positionMs) {
        this.player.seekTo(positionMs);
    }

    public void prepare(Uri uri) {
        // Builds a progressive media source on each call; DefaultDataSourceFactory resolves file,
        // asset, content and http(s) URIs, with a user agent built from the package name.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, this.context.getPackageName()), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri,
                dataSourceFactory, extractorsFactory, null, null);
        player.prepare(mediaSource);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
        // Uri.parse does not validate the string, so a bad URL shows up later as a player error.
        prepare(Uri.parse(url));

    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        // The flag is set at once, before playback starts, so onProgress fires while the media is
        // still buffering.
        playing = true;
        player.setPlayWhenReady(true);
    }

    public void pause() {
        playing = false;
        player.setPlayWhenReady(false);
    }

    public void stop() {
        playing = false;
        // After stop() the same player can be prepared again, whereas destroy() and release() free
        // it.
        player.stop();
    }

    public void destroy() {
        playing = false;
        released = true;
        player.release();
    }

    public String getUrl() {
        return this.url;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public interface PlayerListener {
        void onError(ExoMediaPlayer player);
        void onProgress(ExoMediaPlayer player, long currentPosition);
        void onPause(ExoMediaPlayer player);
        void onStop(ExoMediaPlayer player);

    }
}
