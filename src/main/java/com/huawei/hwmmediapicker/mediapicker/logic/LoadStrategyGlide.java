/*
 * Loads pictures and video frames into ImageViews with Glide, choosing a placeholder whenever a
 * load cannot start. Each public method first rejects an empty path, skips paths EncryptUtil
 * reports as encrypted and checks that the file exists, then hands the File or path to the shared
 * NormalSourceStrategy. That strategy sends GIFs to GifStrategy and other pictures to JpgStrategy,
 * or loads directly for merge, video and URL cases. The view tags uriKey and fullUriKey must be
 * set before a custom target is built, because each target captures the tag in its constructor and
 * compares it on later callbacks; the full-size targets also hide the View stored under loadingKey
 * once the matching image is shown.
 */
package com.huawei.hwmmediapicker.mediapicker.logic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.util.EncryptUtil;
import com.huawei.hwmmediapicker.media.util.UmUtil;

import java.io.File;

/**
 * Holds no instance state; every instance shares the static NormalSourceStrategy, so separate
 * instances behave identically.
 */
public class LoadStrategyGlide implements LoadStrategy {
    private static final String TAG = LoadStrategyGlide.class.getSimpleName();
    /**
     * Shared by all instances and threads; its Gif and Jpg strategies keep no per-request fields,
     * so reuse across requests is possible.
     */
    private static SourceStrategy normalSourceStrategy = new NormalSourceStrategy();
    /**
     * Placeholder used by the thumbnail overloads that take no defaultbg argument.
     */
    private static final int DEFAULT_BG = R.mipmap.mediapicker_circle_pic_default_small;

    @Override
    public void chat(Context context, FetcherData fetcherData, ImageView imageView, int loading) {
        String path = fetcherData.getPath();
        // TextUtils.isEmpty also covers a null path, so a missing path shows the loading resource
        // and starts no Glide request.
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(loading);
            return;
        }
        // Encrypted paths are never passed to Glide; they fall through to the placeholder at the
        // end of the method.
        if (!EncryptUtil.isEncrypt(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                normalSourceStrategy.chat(context, file, imageView, loading);
                return;
            } else if (fetcherData.thumbnail) {
                path = fetcherData.getFullPath();
                if (TextUtils.isEmpty(path)) {
                    // An empty full path returns without setting the placeholder, so the view
                    // keeps whatever it showed before.
                    return;
                }
                file = new File(path);
                if (file.exists() && file.isFile()) {
                    normalSourceStrategy.chat(context, file, imageView, loading);
                    return;
                }
            }
        }
        // Reached for encrypted paths, for a missing file with no thumbnail fallback, and for a
        // missing full-size file.
        imageView.setImageResource(loading);
    }

    @Override
    public void merge(Context context, FetcherData fetcherData, ImageView imageView, int loading) {
        String path = fetcherData.getPath();
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(loading);
            return;
        }
        if (!EncryptUtil.isEncrypt(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                normalSourceStrategy.merge(context, file, imageView, loading);
                return;
            } else if (fetcherData.thumbnail) {
                // 缩略图加载失败，展示原图
                path = fetcherData.getFullPath();
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                file = new File(path);
                if (file.exists() && file.isFile()) {
                    normalSourceStrategy.merge(context, file, imageView, loading);
                    return;
                }
            }
        }
        imageView.setImageResource(loading);
    }

    @Override
    public void thumbnail(Context context, File file, ImageView imageView) {
        // Delegates to the File overload with DEFAULT_BG as placeholder.
        thumbnail(context, file, imageView, DEFAULT_BG);
    }

    @Override
    public void thumbnail(Context context, File file, ImageView imageView, int defaultbg) {
        // A null or missing file shows defaultbg, as in the String overload.
        if (file != null && file.exists() && file.isFile()) {
            normalSourceStrategy.thumbnail(context, file, imageView, defaultbg);
            return;
        }
        imageView.setImageResource(defaultbg);
    }

    @Override
    public void thumbnail(Context context, String path, ImageView imageView) {
        thumbnail(context, path, imageView, DEFAULT_BG);
    }

    @Override
    public void thumbnail(Context context, String path, ImageView imageView, int defaultbg) {
        // Unlike the File overload this one also refuses encrypted paths, showing defaultbg for
        // them.
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(defaultbg);
            return;
        }
        if (!EncryptUtil.isEncrypt(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                normalSourceStrategy.thumbnail(context, file, imageView, defaultbg);
                return;
            }
        }
        imageView.setImageResource(defaultbg);
    }

    @Override
    public void video(Context context, FetcherData fetcherData, ImageView imageView, int loading) {
        // Has no thumbnail-to-full fallback: an empty, encrypted or missing path shows the loading
        // resource.
        String path = fetcherData.getPath();
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(loading);
            return;
        }
        if (EncryptUtil.isEncrypt(path)) {
            imageView.setImageResource(loading);
            return;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            normalSourceStrategy.video(context, file, imageView, loading);
        } else {
            imageView.setImageResource(loading);
        }
    }

    @Override
    public void video(Context context, String path, ImageView imageView, int defaultbg) {
        // Only emptiness and file existence gate this load.
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(defaultbg);
            return;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            normalSourceStrategy.video(context, file, imageView, defaultbg);
        } else {
            imageView.setImageResource(defaultbg);
        }
    }

    @Override
    public void full(Context context, String path, ImageView imageView, int loading) {
        // The tag is set before any check, so even an empty path replaces an older value; the
        // full-size targets built later read this tag and hide the loading view only if it still
        // matches when the image arrives.
        imageView.setTag(R.id.mediapicker_fullUriKey, path);
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(loading);
            return;
        }
        if (!EncryptUtil.isEncrypt(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                // The path string is passed on, and NormalSourceStrategy.full wraps it in a new
                // File again.
                normalSourceStrategy.full(context, path, imageView, loading);
                return;
            } else {
                path = EncryptUtil.getMdmPath(path);
            }
        }
        imageView.setImageResource(loading);
    }

    /**
     * Generic over the Glide model type; in this class it is only instantiated with File.
     */
    private interface TypeStrategy<T> {
        void thumbnail(Context context, T model, ImageView imageView, int defaultbg);

        void chat(Context context, T model, ImageView imageView, int loading);

        void merge(Context context, T model, ImageView imageView, int loading);

        void full(Context context, T model, ImageView imageView, int loading);
    }

    /**
     * Loads through asBitmap, so Glide decodes the file into a single Bitmap rather than an
     * animated drawable.
     */
    private static class JpgStrategy<T> implements TypeStrategy<T> {
        @Override
        public void thumbnail(Context context, T model, ImageView imageView, int defaultbg) {
            // Glide.with throws IllegalStateException for a destroyed Activity, so finishing or
            // destroyed activities skip the load; the catch below covers any such exception that
            // still slips through.
            if (context instanceof Activity) {
                boolean isDestroyed = ((Activity) context).isFinishing() || isDestroyed((Activity) context);
                if (isDestroyed) {
                    MPLog.e(TAG, "Finishing in JpgStrategy");
                    return;
                }
            }
            try {
                Glide.with(context).asBitmap()
                        .load(model)
                        .apply(new RequestOptions()
                                .placeholder(defaultbg))
                        .into(imageView);

            } catch (IllegalStateException e) {
                MPLog.e("", "IllegalStateException");
            }
        }

        @Override
        public void chat(Context context, T model, ImageView imageView, int loading) {
            if (context instanceof Activity) {
                boolean isDestroyed = ((Activity) context).isFinishing() || isDestroyed((Activity) context);
                if (isDestroyed) {
                    MPLog.e(TAG, "Finishing in JpgStrategy");
                    return;
                }
            }
            try {
                // JpgChatIvTarget reads uriKey at construction, which NormalSourceStrategy.chat
                // set just before; dontTransform keeps the decoded bitmap untouched by view-based
                // scaling transformations.
                Glide.with(context).asBitmap()
                        .load(model)
                        .apply(new RequestOptions()
                                .dontTransform()
                                .dontAnimate()
                                .placeholder(loading))
                        .into(new JpgChatIvTarget(imageView));
            } catch (IllegalStateException e) {
                MPLog.e(TAG, "IllegalStateException");
            }
        }

        @Override
        public void merge(Context context, T model, ImageView imageView, int loading) {
            if (context instanceof Activity) {
                boolean isDestroyed = ((Activity) context).isFinishing() || isDestroyed((Activity) context);
                if (isDestroyed) {
                    MPLog.e(TAG, "Activity Finishing int JpgStrategy");
                    return;
                }
            }
            try {
                // Loads straight into the view with no tag comparison, so a late result may
                // overwrite a newer image on a reused view.
                Glide.with(context).asBitmap().load(model)
                        .apply(new RequestOptions()
                                .dontTransform()
                                .dontAnimate()
                                .placeholder(loading))
                        .into(imageView);
            } catch (IllegalStateException e) {
                MPLog.e(TAG, "IllegalStateException");
            }
        }

        @Override
        public void full(Context context, T model, ImageView imageView, int loading) {
            if (context instanceof Activity) {
                boolean isDestroyed = ((Activity) context).isFinishing() || isDestroyed((Activity) context);
                if (isDestroyed) {
                    MPLog.e(TAG, "Finishing in JpgStrategy");
                    return;
                }
            }
            try {
                // The size caps decoding by heap headroom and texture limit; the call may read the
                // file header on the calling thread before Glide starts.
                SafeLoad.BitmapSize bitmapSize = SafeLoad.getLoadBitmapSafeSize(context, model);
                // override makes Glide decode at the computed size instead of the view's size, and
                // JpgFullIvTarget hides the loading view when done.
                Glide.with(context).asBitmap()
                        .load(model)
                        .apply(new RequestOptions()
                                .override(bitmapSize.getWidth(), bitmapSize.getHeight()))
                        .into(new JpgFullIvTarget(imageView));
            } catch (IllegalStateException e) {
                MPLog.e(TAG, "IllegalStateException");
            }
        }
    }

    /**
     * Activity.isDestroyed exists from API 17; the annotation only tells lint this method targets
     * that level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    /**
     * Implemented only by NormalSourceStrategy here; the overloads take either a File or a plain
     * string model.
     */
    private interface SourceStrategy {
        void chat(Context context, File file, ImageView imageView, int loading);

        void chat(Context context, String file, ImageView imageView, int loading);

        void merge(Context context, String url, ImageView imageView, int loading);

        void merge(Context context, File url, ImageView imageView, int loading);

        void full(Context context, String path, ImageView imageView, int loading);

        void video(Context context, File file, ImageView imageView, int loading);

        void thumbnail(Context context, File file, ImageView imageView, int defaultbg);

        void thumbnail(Context context, String url, ImageView imageView, int defaultbg);
    }

    /**
     * Routes File thumbnails, File chat and full loads by GIF detection, while merge, video,
     * string chat and string thumbnail go to Glide directly with a cross-fade.
     */
    private static class NormalSourceStrategy implements SourceStrategy {
        private TypeStrategy<File> mGifStrategy = new GifStrategy<>();
        private TypeStrategy<File> mJpgStrategy = new JpgStrategy<>();

        @Override
        public void chat(Context context, File file, ImageView imageView, int loading) {
            // GIF detection goes by UmUtil.isGif on the path. GIFs go to GifStrategy so they are
            // decoded as drawables rather than forced to a Bitmap. The path goes under uriKey, as
            // in the String overload, for the target to capture.
            imageView.setTag(R.id.mediapicker_uriKey, file.getPath());
            if (UmUtil.isGif(file.getPath())) {
                mGifStrategy.chat(context, file, imageView, loading);
            } else {
                mJpgStrategy.chat(context, file, imageView, loading);
            }
        }

        @Override
        public void chat(Context context, String file, ImageView imageView, int loading) {
            // Skips the request when the view is already tagged with this same string; for example
            // a view tagged "a.jpg" asked again for "a.jpg" returns at once, while "b.jpg" retags
            // it and loads.
            Object object = imageView.getTag(R.id.mediapicker_uriKey);
            if (object instanceof String && file.equals(object)) {
                return;
            }
            imageView.setTag(R.id.mediapicker_uriKey, file);
            Glide.with(context)
                    .load(file)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .placeholder(loading))
                    .into(imageView);
        }

        @Override
        public void merge(Context context, String url, ImageView imageView, int loading) {
            // Loads a drawable with cross-fade into the view directly; there is no Activity-state
            // guard or exception handling on this path.
            Glide.with(context)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .placeholder(loading))
                    .into(imageView);
        }

        @Override
        public void merge(Context context, File file, ImageView imageView, int loading) {
            Glide.with(context).load(file)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .placeholder(loading))
                    .into(imageView);
        }

        @Override
        public void video(Context context, File file, ImageView imageView, int loading) {
            // Same request shape as merge; Glide's own decoders decide how the video file is
            // turned into an image.
            Glide.with(context).load(file)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .placeholder(loading))
                    .into(imageView);
        }

        @Override
        public void thumbnail(Context context, File file, ImageView imageView, int defaultbg) {
            // UmUtil.isGif decides by path alone which strategy decodes the file.
            if (UmUtil.isGif(file.getPath())) {
                mGifStrategy.thumbnail(context, file, imageView, defaultbg);
            } else {
                mJpgStrategy.thumbnail(context, file, imageView, defaultbg);
            }
        }

        @Override
        public void full(Context context, String path, ImageView imageView, int loading) {
            // full arrives as a path string, so a File is built here for the typed strategies.
            if (UmUtil.isGif(path)) {
                mGifStrategy.full(context, new File(path), imageView, loading);
            } else {
                mJpgStrategy.full(context, new File(path), imageView, loading);
            }
        }

        @Override
        public void thumbnail(Context context, String url, ImageView imageView, int defaultbg) {
            // Used for URL thumbnails; loads a cross-faded drawable with defaultbg as placeholder.
            Glide.with(context)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .placeholder(defaultbg))
                    .into(imageView);
        }
    }

    /**
     * Does not call asBitmap, so Glide may decode the model as an animated drawable; every request
     * shares the RESOURCE disk cache setting, which caches the decoded resource rather than the
     * source data.
     */
    private static class GifStrategy<T> implements TypeStrategy<T> {
        private DiskCacheStrategy strategy = DiskCacheStrategy.RESOURCE;

        @Override
        public void thumbnail(Context context, T model, ImageView imageView, int defaultbg) {
            if (context instanceof Activity) {
                boolean isFinishing = ((Activity) context).isFinishing() || isDestroyed((Activity) context);
                if (isFinishing) {
                    MPLog.e(TAG, "Finishing in GifStrategy");
                    return;
                }
            }
            try {
                Glide.with(context)
                        .load(model)
                        .apply(new RequestOptions()
                                .placeholder(defaultbg)
                                .diskCacheStrategy(strategy))
                        .into(imageView);
            } catch (IllegalStateException e) {
                MPLog.e("", e.toString());
            }
        }

        @Override
        public void chat(Context context, T model, ImageView imageView, int loading) {
            if (context instanceof Activity) {
                boolean isFinishing = ((Activity) context).isFinishing() || isDestroyed((Activity) context);
                if (isFinishing) {
                    MPLog.e(TAG, "Finishing in GifStrategy");
                    return;
                }
            }
            try {
                // GifChatIvTarget, like the Jpg variant, acts on failure or clear only while
                // uriKey still matches the path it captured.
                Glide.with(context).load(model)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(strategy)
                                .dontTransform()
                                .dontAnimate()
                                .placeholder(loading))
                        .into(new GifChatIvTarget(imageView));
            } catch (IllegalStateException e) {
                MPLog.e(TAG, e.toString());
            }
        }

        @Override
        public void merge(Context context, T model, ImageView imageView, int loading) {
            if (context instanceof Activity) {
                boolean isFinishing = ((Activity) context).isFinishing() || isDestroyed((Activity) context);
                if (isFinishing) {
                    MPLog.e(TAG, "Finishing in GifStrategy");
                    return;
                }
            }
            try {
                // Loads directly into the view, so as with JpgStrategy.merge there is no tag
                // comparison on callbacks.
                Glide.with(context).load(model)
                        .apply(new RequestOptions()
                                .placeholder(loading)
                                .diskCacheStrategy(strategy)
                                .dontTransform()
                                .dontAnimate())
                        .into(imageView);
            } catch (IllegalStateException e) {
                MPLog.e(TAG, e.toString());
            }
        }

        @Override
        public void full(Context context, T model, ImageView imageView, int loading) {
            if (context instanceof Activity) {
                boolean isFinishing = ((Activity) context).isFinishing() || isDestroyed((Activity) context);
                if (isFinishing) {
                    MPLog.e(TAG, "Finishing in GifStrategy");
                    return;
                }
            }
            try {
                // Uses the same memory- and texture-limited size as JpgStrategy.full, then
                // cross-fades into GifFullIvTarget.
                SafeLoad.BitmapSize bitmapSize = SafeLoad.getLoadBitmapSafeSize(context, model);
                Glide.with(context).load(model)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(strategy)
                                .override(bitmapSize.getWidth(), bitmapSize.getHeight())
                                .placeholder(loading))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(new GifFullIvTarget(imageView));
            } catch (IllegalStateException e) {
                MPLog.e(TAG, e.toString());
            }
        }
    }

    /**
     * Captures uriKey when built and acts in each callback only while the view still carries that
     * value, so a request superseded on a reused view cannot clear the newer tag or image. After a
     * matching failure, clear, stop or destroy the tag is reset to "", which lets a later string
     * chat request for the same path load again instead of being skipped.
     */
    private static class JpgChatIvTarget extends BitmapImageViewTarget {
        private final String uri;

        JpgChatIvTarget(ImageView imageView) {
            super(imageView);
            Object object = imageView.getTag(R.id.mediapicker_uriKey);
            // A missing or non-String tag becomes "", which matches only a view whose tag is also
            // "".
            uri = object instanceof String ? (String) object : "";
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            // Example: target A built for "a.jpg", then the view is retagged "b.jpg"; A's failure
            // sees "b.jpg" and returns, leaving B's load alone.
            if (!uri.equals(this.view.getTag(R.id.mediapicker_uriKey))) {
                return;
            }
            super.onLoadFailed(errorDrawable);
            this.view.setTag(R.id.mediapicker_uriKey, "");
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            if (!uri.equals(this.view.getTag(R.id.mediapicker_uriKey))) {
                return;
            }
            super.onLoadCleared(placeholder);
            this.view.setTag(R.id.mediapicker_uriKey, "");
        }

        @Override
        public void onStop() {
            // Stop and destroy reset only the tag and leave the displayed bitmap as it is.
            if (!uri.equals(this.view.getTag(R.id.mediapicker_uriKey))) {
                return;
            }
            this.view.setTag(R.id.mediapicker_uriKey, "");
        }

        @Override
        public void onDestroy() {
            if (!uri.equals(this.view.getTag(R.id.mediapicker_uriKey))) {
                return;
            }
            this.view.setTag(R.id.mediapicker_uriKey, "");
        }
    }

    /**
     * Shows the decoded bitmap, then hides the loading View stored under loadingKey if fullUriKey
     * still equals the path captured at construction.
     */
    private static class JpgFullIvTarget extends BitmapImageViewTarget {

        private final String uri;

        JpgFullIvTarget(ImageView imageView) {
            super(imageView);
            Object object = imageView.getTag(R.id.mediapicker_fullUriKey);
            uri = object instanceof String ? (String) object : "";
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // The bitmap is displayed whatever the tag says; only hiding the loading View depends
            // on the tag match.
            super.onResourceReady(resource, transition);
            if (uri.equals(this.view.getTag(R.id.mediapicker_fullUriKey))) {
                final Object object = this.view.getTag(R.id.mediapicker_loadingKey);
                if (object instanceof View) {
                    ((View) object).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Drawable counterpart of JpgChatIvTarget for GIF chat loads, with the same uriKey matching
     * and reset rules.
     */
    private static class GifChatIvTarget extends DrawableImageViewTarget {
        private final String uri;

        GifChatIvTarget(ImageView imageView) {
            super(imageView);
            Object object = imageView.getTag(R.id.mediapicker_uriKey);
            uri = object instanceof String ? (String) object : "";
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if (!uri.equals(this.view.getTag(R.id.mediapicker_uriKey))) {
                return;
            }
            super.onLoadFailed(errorDrawable);
            this.view.setTag(R.id.mediapicker_uriKey, "");
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            if (!uri.equals(this.view.getTag(R.id.mediapicker_uriKey))) {
                return;
            }
            super.onLoadCleared(placeholder);
            this.view.setTag(R.id.mediapicker_uriKey, "");
        }

        @Override
        public void onStop() {
            if (!uri.equals(this.view.getTag(R.id.mediapicker_uriKey))) {
                return;
            }
            this.view.setTag(R.id.mediapicker_uriKey, "");
        }

        @Override
        public void onDestroy() {
            if (!uri.equals(this.view.getTag(R.id.mediapicker_uriKey))) {
                return;
            }
            this.view.setTag(R.id.mediapicker_uriKey, "");
        }
    }

    /**
     * Drawable counterpart of JpgFullIvTarget; the loading View is hidden only when fullUriKey
     * still matches the captured path.
     */
    private static class GifFullIvTarget extends DrawableImageViewTarget {
        private final String uri;

        GifFullIvTarget(ImageView imageView) {
            super(imageView);
            final Object object = imageView.getTag(R.id.mediapicker_fullUriKey);
            if (object instanceof String) {
                uri = (String) object;
            } else {
                uri = "";
            }
        }

        @Override
        public void onResourceReady(Drawable drawable,
                                    Transition<? super Drawable> transition) {
            // The drawable is set first; only the loading View's visibility depends on the tag
            // comparison.
            super.onResourceReady(drawable, transition);
            if (uri.equals(this.view.getTag(R.id.mediapicker_fullUriKey))) {
                final Object object = this.view.getTag(R.id.mediapicker_loadingKey);
                if (object instanceof View) {
                    ((View) object).setVisibility(View.GONE);
                }
            }
        }
    }
}
