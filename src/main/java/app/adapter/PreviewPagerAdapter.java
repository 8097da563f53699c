/*
 * Builds one ViewPager page per media item, loading the image through Glide into a zoomable
 * PhotoView or, for long non-GIF images, into a SubsamplingScaleImageView. instantiateItem
 * inflates the page, picks the cut, compressed or original path, chooses the view and the load
 * route, and wires taps to the PreviewTapListener and the play icon to the video player.
 * destroyItem removes the same root view that isViewFromObject compares against.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import app.config.FileConfig;

import com.calsatro.wx.PictureVideoPlayActivity;
import com.calsatro.wx.R;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.photoview.PhotoView;

import java.util.List;

/**
 * @describe 图片/视频预览页
 */
public class PreviewPagerAdapter extends PagerAdapter {
    /**
     * Pages read this list by index; a null list makes getCount return 0, and a null element
     * produces a page with no image and no handlers.
     */
    public List<LocalMedia> medias;
    public PreviewTapListener listener;
    public Context context;
    public PreviewPagerAdapter(List<LocalMedia> medias, Context context, PreviewTapListener listener) {
        this.medias = medias;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return medias != null ? medias.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the inflated root itself as the page key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false; it is attached by addView at the end so that
        // destroyItem can later remove it.
        final View root = LayoutInflater.from(container.getContext()).inflate(R.layout.picture_image_preview, container, false);
        final PhotoView photoView = root.findViewById(R.id.preview_image);
        final SubsamplingScaleImageView longImageView = root.findViewById(R.id.longImg);
        ImageView iconPlay = root.findViewById(R.id.iv_play);
        LocalMedia media = medias.get(position);
        if (media != null) {
            String pictureType = media.getPictureType();
            // The play icon is shown only when the picture type starts with "video".
            iconPlay.setVisibility(pictureType.startsWith("video") ? View.VISIBLE : View.GONE);
            final String path;
            // Path choice: cut and not compressed uses the cut path, any compressed item uses the
            // compress path, and everything else uses the original; for example, cut=true with
            // compressed=true gives the compress path.
            if (media.isCut() && !media.isCompressed()) {
                //裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                path = media.getCompressPath();
            }else {
                //原图
                path = media.getPath();
            }

            final boolean isGif = FileConfig.isGif(pictureType);
            final boolean isLongImage = FileConfig.isLongImage(media);
            // Long non-GIF images show only longImageView; everything else, long GIFs included,
            // shows only photoView.
            photoView.setVisibility(isLongImage && !isGif ? View.GONE : View.VISIBLE);
            longImageView.setVisibility(isLongImage && !isGif ? View.VISIBLE : View.GONE);
            // Uncompressed GIFs load as an animated GifDrawable straight into photoView, sized to
            // 480x800, at high priority and with no disk cache; compressed GIFs fall to the bitmap
            // branch instead.
            if (isGif && !media.isCompressed()) {
                final RequestOptions options = new RequestOptions()
                        .override(480, 800)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                RequestBuilder<GifDrawable> requestBuilder = Glide
                        .with(root.getContext()).asGif();
                requestBuilder.load(path);
                requestBuilder.apply(options);
                requestBuilder.into(photoView);
            } else {
                // Decodes a Bitmap with full disk caching at a 480x800 target size, then hands it
                // to the callback below, which routes it to the visible view.
                final RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                RequestBuilder<Bitmap> requestBuilder = Glide
                        .with(root.getContext()).asBitmap();
                requestBuilder.load(path);
                requestBuilder.apply(options);

                requestBuilder.into(new SimpleTarget<Bitmap>(480, 800){
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The decoded bitmap goes to the long-image view for long non-GIF images,
                        // otherwise straight into photoView.
                        if (isLongImage && !isGif) {
                            showLongImage(resource, longImageView);
                        } else {
                            photoView.setImageBitmap(resource);
                        }
                    }
                });
            }

            // Taps on either image view call listener.onTap only when a listener was given.
            photoView.setOnViewTapListener(new app.view.ViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (listener != null) {
                        listener.onTap();
                    }
                }
            });
            longImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTap();
                    }
                }
            });
            // Sends the same chosen path as "video_path" to PictureVideoPlayActivity; the handler
            // is set for every item, but the icon is visible only for video types.
            iconPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("video_path", path);
                    intent.putExtras(bundle);
                    intent.setClass(context, PictureVideoPlayActivity.class);
                    context.startActivity(intent);
                }
            });
        }
        // Inserted at index 0 of the container, and the same root is returned as the page key.
        container.addView(root, 0);
        return root;
    }

    /**
     * Enables pinch, quick-scale, double-tap zoom and panning, sets center-crop as the minimum
     * scale type, a 100 ms double-tap animation and double-tap zoom at 2 dpi. It then shows the
     * bitmap as a cached source, starting at scale 0, center (0,0), unrotated.
     */
    public final void showLongImage(Bitmap resource, SubsamplingScaleImageView longImageView) {
        longImageView.setQuickScaleEnabled(true);
        longImageView.setZoomEnabled(true);
        longImageView.setPanEnabled(true);
        longImageView.setDoubleTapZoomDuration(100);
        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        longImageView.setDoubleTapZoomDpi(2);
        longImageView.setImage(ImageSource.cachedBitmap(resource),
                new ImageViewState(0.0F, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
    }

    /**
     * 本类对应的接口
     */
    public interface PreviewTapListener {
        /**
         * Invoked by this adapter whenever the photo view or the long-image view is tapped.
         */
        void onTap();
        void onConfirm(List<LocalMedia> medias);
    }
}
