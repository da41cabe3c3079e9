/*
 * Pages through a list of media items in a ViewPager, building a video page for each item with a
 * positive duration and an image page for every other item. Image pages load their file through
 * the shared LoadStrategy, into a zoomable view or, for GIFs, a plain ImageView. Each video page
 * gets a SetVideo controller that drives a MediaPlayer on a SurfaceView. Page objects are kept in
 * two position-keyed maps: instantiateItem fills them, destroyItem and notifyDataSetChanged(int)
 * empty them, and currentPager and videoPage read them. Clicks from image pages go to the one
 * listener given to setListener.
 */
package com.huawei.hwmmediapicker.mediapicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.model.MediaBean;
import com.huawei.hwmmediapicker.media.util.DateUtil;
import com.huawei.hwmmediapicker.media.util.FileUtil;
import com.huawei.hwmmediapicker.media.util.MapFactory;
import com.huawei.hwmmediapicker.media.util.OSUtils;
import com.huawei.hwmmediapicker.media.util.UmUtil;
import com.huawei.hwmmediapicker.mediapicker.logic.LoadStrategy;
import com.huawei.hwmmediapicker.mediapicker.logic.LoadStrategyGlide;
import com.huawei.hwmmediapicker.mediapicker.ui.PictureScanActivity;
import com.huawei.hwmmediapicker.mediapicker.ui.SwitchPager;
import com.huawei.hwmmediapicker.mediapicker.ui.ZoomImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 多视频，多图片发送的适配器
 */
public class MultiSendAdapter extends PagerAdapter implements ZoomAdapter {

    /**
     * Backing list whose index is the pager position; the constructor guarantees it is never null.
     */
    private List<MediaBean> files;
    private LayoutInflater inflater;
    private Activity context;

    /**
     * Position to zoom view for every live image page, GIF pages included even though their zoom
     * view is hidden; video positions never appear here.
     */
    private Map<Integer, SwitchPager> pagers = null;
    /**
     * Position to controller for each live video page; an entry is released and removed in
     * destroyItem.
     */
    private Map<Integer, SetVideo> videos = null;
    /**
     * Receives clicks from image pages; while it is null those clicks are dropped.
     */
    private View.OnClickListener listener;
    private LoadStrategy strategy = new LoadStrategyGlide();

    public MultiSendAdapter(Activity context, List<MediaBean> files) {
        MPLog.i("", "MultiSendAdapter prepare");
        // A null list becomes an empty one, so getCount returns 0 and no page is ever
        // instantiated.
        files = (files == null ? new ArrayList<>() : files);
        this.inflater = LayoutInflater.from(context);
        this.pagers = MapFactory.newMap();
        this.videos = MapFactory.newMap();
        this.context = context;
        this.files = files;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page kind depends only on duration: greater than zero gives a video page, and zero
        // or less gives an image page.
        MediaBean item = getFile(position);
        if (item.getDuration() > 0) {
            MPLog.i("", "instantiateItem video");
            View videoview = inflater.inflate(R.layout.mediapicker_video_player, container, false);
            VideoHolder videoHolder = new VideoHolder(videoview);
            Date curDate = new Date(System.currentTimeMillis());
            // Building the controller wires the controls and the surface callback and starts the
            // thumbnail load; the MediaPlayer itself is created later, when the surface is
            // created. The two timestamps only measure this construction for the log.
            SetVideo setVideo = new SetVideo(videoHolder, context, item.getFilePath());
            Date endDate = new Date(System.currentTimeMillis());
            long diff = endDate.getTime() - curDate.getTime();
            // Keyed by position so videoPage and destroyItem can find it; re-instantiating the
            // same position replaces the entry.
            videos.put(Integer.valueOf(position), setVideo);
            MPLog.i("", "setVideoView null ==" + diff);
            container.addView(videoview);
            return videoview;
        } else {
            View view = inflater.inflate(R.layout.mediapicker_picture_scan, container, false);
            SendHolder holder = new SendHolder();
            // The holder is kept as a keyed tag so destroyItem can reach the child views from the
            // page object alone.
            view.setTag(R.id.mediapicker_holderKey, holder);
            holder.glideIv = view.findViewById(R.id.glide_iv);
            holder.zoomIv = view.findViewById(R.id.zoom_iv);
            // The zoom view's id becomes the page position, so a click handler that receives this
            // view can read the position from getId().
            holder.zoomIv.setId(position);
            // Zoom is limited to between 0.3x and 8x of the fitted size.
            holder.zoomIv.setMaxScaleMultiple(8.0f);
            holder.zoomIv.setMinScaleMultiple(0.3f);
            pagers.put(Integer.valueOf(position), holder.zoomIv);
            String path = item.getFilePath();
            // GIFs show in the plain ImageView with the zoom view hidden and given no single-click
            // callback, so on GIF pages only the page-level click at the end reaches listener.
            if (UmUtil.isGif(path)) {
                holder.zoomIv.setVisibility(View.GONE);
                holder.zoomIv.setSingleClick(null);
                holder.glideIv.setVisibility(View.VISIBLE);
                strategy.full(context, path, holder.glideIv, 0);
            } else {
                holder.glideIv.setVisibility(View.GONE);
                holder.zoomIv.setVisibility(View.VISIBLE);
                holder.zoomIv.setSingleClick(mOnSingleClick);
                strategy.full(context, path, holder.zoomIv, 0);
            }
            // Taps outside the image view still reach listener through the page root.
            view.setOnClickListener(mOnViewClick);
            container.addView(view);
            return view;
        }
    }

    /**
     * Forwards a single tap on the zoom view to listener, looked up at tap time so a listener set
     * after pages exist still applies; returning false leaves long presses unconsumed.
     */
    private class OnSingleClick implements ZoomImageView.SingleClick {
        @Override
        public boolean onLongClick(View view) {
            return false;
        }

        @Override
        public void onSingleClick(View view) {
            if (listener != null) {
                listener.onClick(view);
            }
        }
    }

    /**
     * One instance serves every image page.
     */
    private OnSingleClick mOnSingleClick = new OnSingleClick();

    private class OnViewClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    /**
     * One instance serves every image page root.
     */
    private OnViewClick mOnViewClick = new OnViewClick();


    /**
     * Any failure, such as pos of -1 or pos equal to the list size, yields null instead of an
     * exception.
     */
    public MediaBean getFile(int pos) {
        try {
            return files.get(pos);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        // Repeats the duration test from instantiateItem so the teardown matches the kind of page
        // that was built.
        if (getFile(position).getDuration() > 0) {
            Date curDate = new Date(System.currentTimeMillis());
            // Player release and removal from videos run here on the UI thread, before a page
            // re-instantiated at this position can put its own entry, and while no progress
            // message can use the player.
            if (null != videos.get(Integer.valueOf(position))) {
                videos.get(Integer.valueOf(position)).videoDestroy();
                videos.remove(Integer.valueOf(position));
            }
            // The object is the view that instantiateItem returned for this position.
            View view = (View) object;
            container.removeView(view);
            Date endDate = new Date(System.currentTimeMillis());
            long diff = endDate.getTime() - curDate.getTime();
            MPLog.i("", "destroyItem video =" + diff);
        } else {
            // After this, currentPager(position) returns null until the page is instantiated
            // again.
            pagers.remove(Integer.valueOf(position));
            View view = (View) object;
            container.removeView(view);
            SendHolder holder = (SendHolder) view.getTag(R.id.mediapicker_holderKey);
            // The bitmap is only detached from the view here, not recycled; a view with no bitmap
            // is left as it is.
            BitmapDrawable bitmapDrawable =  (BitmapDrawable)holder.zoomIv.getDrawable();
            if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
                return;
            }
            holder.zoomIv.setImageBitmap(null);
        }
    }

    public int getCount() {
        return files.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SwitchPager currentPager(int location) {
        return pagers.get(location);
    }

    /**
     * Null for image positions and for video pages that have been destroyed.
     */
    public SetVideo videoPage(int location) {
        return videos.get(location);
    }

    /**
     * Drops the page at position from pagers, detaches its bitmap and recycles it, then refreshes
     * the whole pager. When no bitmap is present it returns before the refresh.
     */
    public void notifyDataSetChanged(int position) {
        ZoomImageView page = (ZoomImageView) pagers.get(position);
        pagers.remove(Integer.valueOf(position));
        BitmapDrawable bitmapDrawable =  (BitmapDrawable) page.getDrawable();
        if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
            return;
        }
        page.setImageBitmap(null);
        // The isRecycled check stops a bitmap from being recycled twice.
        if (!bitmapDrawable.getBitmap().isRecycled()) {
            bitmapDrawable.getBitmap().recycle();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object obj) {
        return POSITION_NONE;
    }

    /**
     * Controls one video page. Surface creation builds a prepared and paused MediaPlayer, the play
     * controls toggle playback with audio focus and a screen wake lock, a handler ticks the
     * progress bar once a second, and surface loss pauses. Flags track whether playback is on,
     * finished, prepared, or interrupted by focus loss or backgrounding.
     */
    public static class SetVideo {

        private SurfaceView playerSv;
        private Button startBtn;
        private ImageView play_btn_big;
        private ImageView startLayout;
        private Activity context;
        private MediaPlayer player = null;
        private String videoPath;
        private TextView totalTimeTv;
        private TextView currTimeTv;
        private ProgressBar playProgressBar;
        /**
         * Total duration shown in milliseconds, never below ONE_SECOND.
         */
        private int videoTime = ONE_SECOND;
        private RelativeLayout seekbarLayout;
        private static final int ONE_SECOND = 1 * 1000;
        private SurfaceHolder surfaceHolder;
        /**
         * Set when the surface is destroyed, so the next surfaceCreated reuses the paused player
         * rather than rebuilding it.
         */
        private boolean isBackground = false;
        private boolean isCompleted;
        private boolean playing;
        private boolean isPrepared;
        /**
         * Message codes handled by handler; HIDE_TITLE_BUTTOM triggers no action and is only
         * cleared on completion.
         */
        private static final int UPDATE_PLAYER_PROGRESS = 8;
        private static final int PLAY = 80;
        private static final int HIDE_TITLE_BUTTOM = 96;
        public static final int FROM_CHAT_ACTIVITY = 4;
        /**
         * True when a focus loss paused playback and the next AUDIOFOCUS_GAIN should restart it.
         * User clicks, preparation, completion and surface loss clear it.
         */
        private boolean focusChangePause;
        private TextView videoSize;

        /**
         * Copies the view references from the holder before initializeComposition, which needs
         * them.
         */
        public SetVideo(VideoHolder videoHolder, Activity context, String videoPath) {
            this.startLayout = videoHolder.startLayout;
            this.startBtn = videoHolder.startBtn;
            this.play_btn_big = videoHolder.play_btn_big;
            this.playerSv = videoHolder.playerSv;
            this.videoSize = videoHolder.videoSize;
            this.playProgressBar = videoHolder.playProgressBar;
            this.seekbarLayout = videoHolder.seekbarLayout;
            this.currTimeTv = videoHolder.currTimeTv;
            this.totalTimeTv = videoHolder.totalTimeTv;
            this.context = context;
            this.videoPath = videoPath;
            initializeComposition();
        }

        /**
         * At the end of the clip, resets the progress display and the current time to zero and
         * shows the play overlays again.
         */
        private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MPLog.d("", "player onCompletion...");
                isCompleted = true;
                playing = false;
                if (null != context) {
                    ((PictureScanActivity) context).isShowTitle(true);
                }
                // The progress bar is only reset while a player instance exists.
                if (null != player) {
                    playProgressBar.setProgress(0);
                }
                startLayout.setVisibility(View.VISIBLE);
                play_btn_big.setVisibility(View.VISIBLE);
                startBtn.setBackgroundResource(R.drawable.mediapicker_icon_video_play_select);
                currTimeTv.setText(formatTime(0));
                // Clears any pending HIDE_TITLE_BUTTOM messages.
                handler.removeMessages(HIDE_TITLE_BUTTOM);
                // Focus and the screen are released when a clip ends so other audio can resume.
                abandonAudioFocus();
                OSUtils.releaseWakeLock();
                focusChangePause = false;
            }
        };

        /**
         * A transient or permanent focus loss pauses playback. A successful pause clears playing,
         * so a loss during playback sets focusChangePause and the next AUDIOFOCUS_GAIN restarts
         * the clip. Other focus changes are ignored.
         */
        private AudioManager.OnAudioFocusChangeListener focusChangeListener =
                new AudioManager.OnAudioFocusChangeListener() {
                    public void onAudioFocusChange(int focusChange) {
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            pausePlayer();
                            focusChangePause = !playing;
                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            if (focusChangePause) {
                                startPlayer();
                                focusChangePause = false;
                            }
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            pausePlayer();
                            focusChangePause = !playing;
                        }
                    }
                };


        /**
         * The same click handler serves both play buttons and the surface, and the surface
         * callback decides when the player is built.
         */
        public void initializeComposition() {
            startBtn.setOnClickListener(listener);
            play_btn_big.setOnClickListener(listener);
            playerSv.setOnClickListener(listener);

            surfaceHolder = playerSv.getHolder();
            surfaceHolder.addCallback(callback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            processThumbnail();
        }

        private void abandonAudioFocus() {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(focusChangeListener);
        }

        /**
         * Loads the video file through Glide into startLayout, with a placeholder and a
         * cross-fade. Any exception is only logged, so the page keeps whatever that view already
         * shows.
         */
        private void processThumbnail() {
            try {
                File file = new File(videoPath);
                Glide.with(context)
                        .load(file)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.mediapicker_circle_video_default))
                        .into(startLayout);
            } catch (Exception e) {
                MPLog.i("", e.toString());
            }
        }

        /**
         * Renders a millisecond count as minutes and seconds for the current and total time
         * labels.
         */
        private String formatTime(int millis) {
            return DateUtil.formatMillisInterval(millis, "mm:ss");
        }

        /**
         * Once preparation finishes, the total label and the progress maximum take the real
         * duration. Progress values from getCurrentPosition can then be used directly as
         * milliseconds.
         */
        private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                MPLog.d("", "player prepare onPrepared...");
                initTotalTime(player.getDuration());
                playProgressBar.setMax(player.getDuration());
                // With isPrepared set, startPlayer stops rebuilding the player.
                isPrepared = true;
                focusChangePause = false;
            }
        };

        /**
         * Shared by every page; under the MediaPlayer contract, returning false makes the
         * completion listener run after an error.
         */
        private static MediaPlayer.OnErrorListener onErrorListener = (mp, what, extra) -> {
            MPLog.d("", "what = " + what + "/" + "extra = " + extra);
            return false;
        };

        /**
         * Opens the file, swaps in a fresh MediaPlayer, attaches the listeners and the file
         * descriptor, then prepares synchronously. The start followed by pause leaves the player
         * paused at the beginning while playing stays false. The stream closes at the end of the
         * try block, which MediaPlayer permits once setDataSource has returned.
         */
        private void initializePlayer() {
            File file = FileUtil.newFile(videoPath);
            try (FileInputStream fis = new FileInputStream(file)) {
                // A player built before (a new surface, or play before onPrepared) is released
                // first.
                releasePlayer();
                player = new MediaPlayer();
                player.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
                    MPLog.d("", "width = " + width + "/" + "height = " + height);
                    // Zero dimensions are skipped so setPreviewSize never receives them from here.
                    if (width == 0 || height == 0) {
                        MPLog.d("", "invalid video width(" + width + ") or height(" + height + ")");
                        return;
                    }
                    setPreviewSize(width, height);
                });
                // Until onPrepared supplies the real duration, the label shows the previous or
                // default value, at least one second.
                initTotalTime(videoTime);
                player.setOnPreparedListener(onPreparedListener);
                player.setOnCompletionListener(onCompletionListener);
                player.setOnErrorListener(onErrorListener);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(fis.getFD());
                player.prepare();
                player.start();
                if (player.isPlaying()) {
                    player.pause();
                }
            } catch (FileNotFoundException e) {
                MPLog.e("", e.toString());
            } catch (IOException e) {
                MPLog.e("", e.toString());
            }
        }

        private void initTotalTime(int mTime) {
            // Short durations are raised to one second, so 400 ms or 0 both display as 1000 ms.
            videoTime = mTime >= ONE_SECOND ? mTime : ONE_SECOND;
            String totalTime = formatTime(videoTime);
            totalTimeTv.setText(totalTime);
        }

        private boolean requestAudioFocus() {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // API 19 and above ask for exclusive transient focus; older versions ask for transient
            // focus that allows ducking.
            int durationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                durationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
            }
            int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC,
                    durationHint);
            MPLog.d("", "result = " + result);
            // startPlayer calls this but does not check the result, so playback starts whether or
            // not focus is granted.
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        private void startPlayer() {
            try {
                // Does nothing before a player exists or while it is already playing.
                if (null == player || player.isPlaying()) {
                    return;
                }
                // Builds a new player whenever onPrepared has not yet marked this one prepared.
                if (!isPrepared) {
                    initializePlayer();
                }
                requestAudioFocus();
                player.start();
                // A zero delay schedules an immediate progress tick, which then chains once a
                // second.
                updateProgress(0);
                playing = true;
                isCompleted = false;
                startLayout.setVisibility(View.GONE);
                play_btn_big.setVisibility(View.GONE);
                startBtn.setBackgroundResource(R.drawable.mediapicker_icon_video_pause_select);
                ((PictureScanActivity) context).isShowTitle(false);
                // The wake lock is released again in pausePlayer and on completion.
                OSUtils.setKeepScreenOn(context);
            } catch (Exception e) {
                MPLog.e("", e.toString());
            }
        }

        /**
         * Sizes the surface to the video's aspect ratio within the screen and centres it.
         */
        private void setPreviewSize(int width, int height) {
            if (width == 0) {
                MPLog.e("", "height = " + height);
                return;
            }
            //适配屏幕高度和宽度
            int deviceWidth;
            int deviceHeight;
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            deviceWidth = dm.widthPixels;
            deviceHeight = dm.heightPixels;
            MPLog.i("", "dm.widthPixels = " + deviceWidth + "dm.heightPixels = " + deviceHeight);
            // A video that fits the screen is scaled up until its relatively longer axis fills the
            // screen; on a 1080x1920 portrait screen a 640x360 video becomes 1080x607 (ratio
            // 1.6875), and a 500x1000 one 960x1920.
            if (width <= deviceWidth && height <= deviceHeight) {
                // Cross-multiplying compares width/height against deviceWidth/deviceHeight without
                // division.
                if (width * deviceHeight >= height * deviceWidth) {
                    float ratio = (float) deviceWidth / (float) width;
                    width = deviceWidth;
                    height = (int) (height * ratio);
                } else {
                    float ratio = (float) deviceHeight / (float) height;
                    height = deviceHeight;
                    width = (int) (width * ratio);
                }
            } else {
                float veW = (float) width / (float) deviceWidth;
                float veH = (float) height / (float) deviceHeight;
                float ratio = Math.max(veW, veH);
                width = (int) Math.ceil(width / ratio);
                height = (int) Math.ceil(height / ratio);
            }
            surfaceHolder.setKeepScreenOn(true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            playerSv.setLayoutParams(layoutParams);
        }

        /**
         * The buttons and the surface all toggle between play and pause. Clearing focusChangePause
         * keeps a later focus gain from overriding the user's choice.
         */
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.play_btn_big || id == R.id.btn_play) {
                    if (playing) {
                        pausePlayer();
                    } else {
                        startPlayer();
                    }
                    focusChangePause = false;
                } else if (id == R.id.svPlayer) {
                    if (playing) {
                        pausePlayer();
                    } else {
                        startPlayer();
                    }
                    focusChangePause = false;
                }
            }
        };

        /**
         * Acts only while the player is actually playing: it gives up focus and the wake lock,
         * shows the play overlays and the activity title, and clears playing.
         */
        public void pausePlayer() {
            try {
                if (null != player && player.isPlaying()) {
                    abandonAudioFocus();
                    player.pause();
                    startBtn.setBackgroundResource(R.drawable.mediapicker_icon_video_play_select);
                    play_btn_big.setVisibility(View.VISIBLE);
                    startLayout.setVisibility(View.VISIBLE);
                    OSUtils.releaseWakeLock();
                    playing = false;
                    ((PictureScanActivity) context).isShowTitle(true);
                }
            } catch (Exception e) {
                MPLog.e("", e.toString());
            }
        }

        /**
         * The no-argument Handler binds to the looper of the creating thread, so these messages
         * run on the thread that built the page.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_PLAYER_PROGRESS:
                        // Each tick reschedules itself only while playing with more than a second
                        // left. With a 10000 ms clip at 9200 ms the chain stops, and completion
                        // sets the final state.
                        if (player != null && !isCompleted) {
                            int currPos = player.getCurrentPosition();
                            playProgressBar.setProgress(currPos);
                            currTimeTv.setText(formatTime(currPos));
                            if (player.isPlaying() && player.getDuration() - currPos > ONE_SECOND) {
                                updateProgress(ONE_SECOND);
                            }
                        }
                        break;
                    case HIDE_TITLE_BUTTOM:
                        break;
                    case PLAY:
                        startPlayer();
                        break;
                    default:
                        break;
                }
            }

        };

        private void updateProgress(int delayMillis) {
            // The message is obtained before the queue is cleared, so removeMessages only drops
            // older pending ticks and at most one tick stays queued.
            Message msg = handler.obtainMessage(UPDATE_PLAYER_PROGRESS);
            handler.removeMessages(UPDATE_PLAYER_PROGRESS);
            handler.sendMessageDelayed(msg, delayMillis);
        }

        private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                MPLog.d("", "format = " + format + "width = " + width + "/" + "height = " + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // A finishing activity gets no new player.
                    if (context.isFinishing()) {
                        MPLog.i("", "activity is finishing, will not continue.");
                        return;
                    }
                    // Builds a new player unless the surface is returning from the background with
                    // a live, unfinished player, which keeps its paused position.
                    if (player == null || !isBackground || isCompleted) {
                        MPLog.d("", "init");
                        initializePlayer();
                    }
                    player.setDisplay(holder);
                    // Playback resumes on return from the background only if the clip had already
                    // passed 100 ms.
                    if (isBackground && player.getCurrentPosition() > 100) {
                        startPlayer();
                    }
                    isBackground = false;
                } catch (Exception e) {
                    MPLog.e("", e.toString());
                }

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Marks the page as backgrounded so the next surfaceCreated reuses the player,
                // then pauses.
                MPLog.d("", "destroy");
                isBackground = true;
                pausePlayer();
                focusChangePause = false;
            }
        };

        /**
         * Runs the surface-loss path by hand; the null holder is never read there.
         */
        public void videoPause() {
            callback.surfaceDestroyed(null);
        }

        public void videoDestroy() {
            releasePlayer();
        }

        /**
         * Stops the player if it is playing, then resets, releases and clears it. An
         * IllegalStateException is logged and leaves player non-null.
         */
        private void releasePlayer() {
            if (player != null) {
                try {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.reset();
                    player.release();
                    player = null;
                } catch (IllegalStateException e) {
                    MPLog.e("", e.toString());
                }
            }
        }
    }

    /**
     * Views of an image page, kept as a tag on the page root.
     */
    private static class SendHolder {
        public ZoomImageView zoomIv;
        public ImageView glideIv;
    }

    /**
     * Looks up the views of a video page once so SetVideo can copy the references.
     */
    private static class VideoHolder {
        private ImageView startLayout;
        private SurfaceView playerSv;
        private Button startBtn;
        private ImageView play_btn_big;
        private ProgressBar playProgressBar;
        private RelativeLayout seekbarLayout;
        private TextView currTimeTv;
        private TextView totalTimeTv;
        private TextView videoSize;

        public VideoHolder(View view) {
            startLayout = view.findViewById(R.id.rlPlayerStart);
            startBtn = view.findViewById(R.id.btn_play);
            play_btn_big = view.findViewById(R.id.play_btn_big);
            playerSv = view.findViewById(R.id.svPlayer);
            videoSize = view.findViewById(R.id.videoSize);
            playProgressBar = view.findViewById(R.id.sbVideo);
            seekbarLayout = view.findViewById(R.id.rlSeekBar);
            currTimeTv = view.findViewById(R.id.tvCurrTime);
            totalTimeTv = view.findViewById(R.id.tvTotalTime);
        }
    }
}
