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

import app.config.FileConfig;

import com.calsatro.wx.PictureVideoPlayActivity;
import com.calsatro.wx.R;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.photoview.PhotoView;
import com.calsatro.wx.widget.longimage.SubsamplingScaleImageView;

import java.util.List;

/**
 * @describe 图片/视频预览页
 */
public class PreviewPagerAdapter extends a.x.a.a_2 {
    /**
     * A null medias is tolerated by the count below, but page creation reads medias.get(position)
     * directly, so pages are only built while the list is non-null.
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
    public int a() {
        // A null list gives zero pages instead of throwing.
        return medias != null ? medias.size() : 0;
    }

    @Override
    public boolean a(View view, Object object) {
        // Page creation returns the inflated root itself, so a page view matches only the object
        // created for it.
        return view == object;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // The object here is always a root view returned by page creation, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public Object a(ViewGroup container, int position) {
        final View root = LayoutInflater.from(container.getContext()).inflate(R.layout.picture_image_preview, container, false);
        final PhotoView photoView = root.findViewById(R.id.preview_image);
        final SubsamplingScaleImageView longImageView = root.findViewById(R.id.longImg);
        ImageView iconPlay = root.findViewById(R.id.iv_play);
        // A null entry still gets its inflated, empty page added below, so pages stay aligned with
        // positions.
        LocalMedia media = medias.get(position);
        if (media != null) {
            String pictureType = media.getPictureType();
            // Only types starting with "video" show the play button. Its click opens the player
            // with the same path chosen below.
            iconPlay.setVisibility(pictureType.startsWith("video") ? View.VISIBLE : View.GONE);
            final String path;
            // Compressed output wins whether or not the item was cut. The cut path is used only
            // for cut, uncompressed items. Everything else falls back to the original path.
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
            // Exactly one view is visible. Long non-GIF images use the subsampling view;
            // everything else, GIFs included, uses photoView.
            photoView.setVisibility(isLongImage && !isGif ? View.GONE : View.VISIBLE);
            longImageView.setVisibility(isLongImage && !isGif ? View.VISIBLE : View.GONE);
            // Only uncompressed GIFs take this load. A compressed GIF goes through the bitmap
            // branch instead.
            if (isGif && !media.isCompressed()) {
                final b.c.a.r.e_2 options = new b.c.a.r.e_2()
                        .a(480, 800)
                        .a(b.c.a.g_2.HIGH)
                        .a(b.c.a.n.o.i.b_4);
                b.c.a.i<b.c.a.n.q.g.c_2> requestBuilder = b.c.a.c_2
                        .e(root.getContext()).e();
                requestBuilder.a(path);
                requestBuilder.a(options);
                requestBuilder.a(photoView);
            } else {
                final b.c.a.r.e_2 options = new b.c.a.r.e_2()
                        .a(b.c.a.n.o.i.a);
                b.c.a.i<Bitmap> requestBuilder = b.c.a.c_2
                        .e(root.getContext()).d();
                requestBuilder.a(path);
                requestBuilder.a(options);

                requestBuilder.a(new b.c.a.r.i.f_2<Bitmap>(480, 800){
                    @Override
                    public void a(@NonNull Bitmap resource, @Nullable b.c.a.r.j.b_2<? super Bitmap> transition) {
                        // The decoded bitmap goes to the long-image view for long images,
                        // otherwise straight into photoView.
                        if (isLongImage) {
                            showLongImage(resource, longImageView);
                        } else {
                            photoView.setImageBitmap(resource);
                        }
                    }
                });
            }

            // Both image views forward taps to the same listener. A null listener makes taps do
            // nothing.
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
        // Index 0 inserts the page before the container's existing children.
        container.addView(root, 0);
        return root;
    }

    /**
     * Enables quick scale, zoom and pan on the view, then hands it the bitmap together with its
     * starting state.
     */
    public final void showLongImage(Bitmap resource, SubsamplingScaleImageView longImageView) {
        longImageView.setQuickScaleEnabled(true);
        longImageView.setZoomEnabled(true);
        longImageView.setPanEnabled(true);
        longImageView.setDoubleTapZoomDuration(100);
        longImageView.setMinimumScaleType(2);
        longImageView.setDoubleTapZoomDpi(2);
        longImageView.a(b.b.a.d0.a.e_2.a(resource),
                new b.b.a.d0.a.f_2(0.0F, new PointF(0, 0), 0));
    }

    /**
     * 本类对应的接口
     */
    public interface PreviewTapListener {
        /**
         * Fired by taps on photoView or the long-image view, not by the play button.
         */
        void onTap();
    }
}
