/* Stand-in for the Aliyun video player SDK (a renderer, not served by any registry): it takes a
   video id with STS credentials, "plays" it by the clock for DURATION ms without drawing, and
   reports its callbacks on the main looper as the SDK does (prepared, first frame, seek complete,
   stopped, completion; an error for a source without a video id or credentials). */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.alivc.player.AliyunErrorCode;

public class AliyunVodPlayer implements IAliyunVodPlayer {
    /** Length of every video the stand-in plays. */
    public static final long DURATION = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.Idle;
    private AliyunMediaInfo mediaInfo;
    private long position;
    private long startedAt;
    private boolean firstFrameShown;
    private int volume = 50;

    private OnPreparedListener onPreparedListener;
    private OnFirstFrameStartListener onFirstFrameStartListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnStoppedListener onStoppedListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = DURATION;
            state = PlayerState.Completed;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    };

    public AliyunVodPlayer(Context context) {
    }

    public void prepareAsync(final AliyunVidSts source) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(source.vid) || TextUtils.isEmpty(source.acId) || TextUtils.isEmpty(source.securityToken)) {
                    state = PlayerState.Error;
                    if (onErrorListener != null) {
                        onErrorListener.onError(AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode(), 0, "invalid source");
                    }
                    return;
                }
                // The title here is the video id, where the SDK reports the title of the video
                // itself.
                mediaInfo = new AliyunMediaInfo(source.vid);
                position = 0;
                firstFrameShown = false;
                state = PlayerState.Prepared;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
    }

    public void start() {
        if (state != PlayerState.Prepared && state != PlayerState.Paused) {
            return;
        }
        state = PlayerState.Started;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(completion, DURATION - position);
        if (!firstFrameShown) {
            firstFrameShown = true;
            if (onFirstFrameStartListener != null) {
                onFirstFrameStartListener.onFirstFrameStart();
            }
        }
    }

    public void pause() {
        if (state == PlayerState.Started) {
            position = getCurrentPosition();
            handler.removeCallbacks(completion);
            state = PlayerState.Paused;
        }
    }

    public void resume() {
        start();
    }

    public void stop() {
        pause();
        if (state != PlayerState.Idle) {
            state = PlayerState.Stopped;
            if (onStoppedListener != null) {
                onStoppedListener.onStopped();
            }
        }
    }

    public void replay() {
        if (mediaInfo != null) {
            handler.removeCallbacks(completion);
            position = 0;
            state = PlayerState.Paused;
            start();
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = PlayerState.Idle;
    }

    public void seekTo(int millis) {
        boolean playing = state == PlayerState.Started;
        pause();
        position = Math.max(0, Math.min(millis, DURATION));
        if (playing) {
            start();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete();
                }
            }
        });
    }

    public boolean isPlaying() {
        return state == PlayerState.Started;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public long getCurrentPosition() {
        if (state == PlayerState.Started) {
            return Math.min(DURATION, position + SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    public long getDuration() {
        return mediaInfo == null ? 0 : DURATION;
    }

    public int getBufferingPosition() {
        // The whole video counts as buffered at once, while the SDK reports how far it has
        // actually buffered.
        return (int) getDuration();
    }

    public int getVolume() {
        return volume;
    }

    /**
     * The volume is only stored, as nothing is played, while the SDK applies it to the sound.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setSurface(Surface surface) {
    }

    public void surfaceChanged() {
    }

    public AliyunMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        onFirstFrameStartListener = listener;
    }

    /**
     * The listener is dropped, so no loading start, end or progress is ever reported, unlike the
     * SDK.
     */
    public void setOnLoadingListener(OnLoadingListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnStoppedListner(OnStoppedListener listener) {
        onStoppedListener = listener;
    }

    /**
     * The listener is dropped, so no buffering updates arrive, unlike the SDK.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }
}
