/*
 * Helpers for round images. One loads a URL through the Universal Image Loader singleton, choosing
 * the displayer by the target view's type. The other draws a round-cornered copy of a bitmap in
 * memory. ImageLoader has to be initialised before displayImage2Circle is called.
 */
package com.eltelix.edu.parent.main.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 图片显示
 */
public class BitmapUtils {

    /**
     * 用 ImageLoader 把 url 的图片显示成圆形
     */
    public static void displayImage2Circle(ImageView imageView, String url, ImageLoadingListener listener,
                                           DisplayImageOptions options) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (options != null) {
            // Copies caller options such as placeholders and caching into the builder; the
            // displayer set next replaces any displayer they had.
            builder.cloneFrom(options);
        }
        // CircleImageView 自己画成圆形，且要有尺寸的图（CircleBitmapDisplayer 的 Drawable 没有尺寸，它显示不出来）
        builder.displayer(imageView instanceof CircleImageView ? new SimpleBitmapDisplayer() : new CircleBitmapDisplayer());
        ImageLoader.getInstance().displayImage(url, imageView, builder.build(), listener);
    }

    /**
     * 圆角（半径为短边的一半，即圆形）的副本
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // A new ARGB_8888 bitmap of the same size, so the area outside the rounded shape stays
        // transparent and the source bitmap is left unchanged.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The radius is half the shorter side: a 200x100 bitmap gets radius 50, a pill with round
        // ends, and only square input becomes a circle.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the shape must
        // be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
