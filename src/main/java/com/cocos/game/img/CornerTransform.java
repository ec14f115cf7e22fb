/*
 * Center-crops a bitmap to the requested output aspect ratio and draws it with rounded corners, as
 * a Glide transformation. transform picks a source region with the output's proportions and
 * offsets a shader to its center. It draws a rounded rectangle, then squares off each corner whose
 * flag is false. equals, hashCode and updateDiskCacheKey all use the radius and the four flags, so
 * differently configured instances do not share cached results.
 */
package com.cocos.game.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Objects;

public class CornerTransform implements Transformation<Bitmap> {

    /**
     * Taken from the Glide singleton at construction; it supplies the output bitmap and receives
     * it back through the returned resource.
     */
    private BitmapPool mBitmapPool;
    private float radius;

    /**
     * All flags start false, so until setNeedCorner is called every corner is squared off again
     * and the output is a plain rectangle.
     */
    private boolean isLeftTop;
    private boolean isRightTop;
    private boolean isLeftBottom;
    private boolean isRightBottom;

    /**
     * true keeps that corner rounded; false fills it back in square.
     */
    public void setNeedCorner(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
        this.isLeftTop = isLeftTop;
        this.isRightTop = isRightTop;
        this.isLeftBottom = isLeftBottom;
        this.isRightBottom = isRightBottom;
    }

    public CornerTransform(Context context, float radius) {
        mBitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int finalWidth, finalHeight;
        // Example: output 300x150 on a 400x400 source gives ratio 0.5, so 400x200; a 400x100
        // source instead hits the height limit and gives 100 high by 200 wide.
        if (outWidth > outHeight) {/*横图*/
            float ratio = (float) outHeight / (float) outWidth;
            finalWidth = source.getWidth();
            finalHeight = (int) (source.getWidth() * ratio);
            if (finalHeight > source.getHeight()) {
                finalHeight = source.getHeight();
                finalWidth = (int) (source.getHeight() * ((float) outWidth / (float) outHeight));
            }
        } else if (outWidth < outHeight) {/*竖图*/
            float ratio = (float) outWidth / (float) outHeight;
            finalHeight = source.getHeight();
            finalWidth = (int) (source.getHeight() * ratio);
            if (finalWidth > source.getWidth()) {
                finalWidth = source.getWidth();
                finalHeight = (int) (source.getWidth() * ((float) outHeight / (float) outWidth));
            }
        } else {
            // Square outputs use the shorter source side on both sides, a centred square crop.
            finalWidth = finalHeight = Math.min(source.getWidth(), source.getHeight());
        }

        // Scales the radius into source pixels, leaving the field as given for the next transform.
        float radius = this.radius * ((float) finalHeight / (float) outHeight);

        /*获取required的宽高的bitmap*/
        Bitmap bitmap = mBitmapPool.get(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The crop is centered: for 400x400 cropped to 400x200, dy is 100, so the shader shifts up
        // 100; odd differences round down.
        int dx = (source.getWidth() - finalWidth) / 2;
        int dy = (source.getHeight() - finalHeight) / 2;
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        // With the shader paint, the rounded rectangle fills the bitmap with the cropped image,
        // leaving the corners transparent.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // Each corner square is drawn with the same shader, which paints the image back into that
        // corner and removes its rounding.
        if (!this.isLeftTop) {
            canvas.drawRect(0f, 0f, radius, radius, paint);
        }
        if (!this.isRightTop) {
            canvas.drawRect(canvas.getWidth() - radius, 0f, canvas.getWidth(), radius, paint);
        }
        if (!this.isLeftBottom) {
            canvas.drawRect(0f, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        if (!this.isRightBottom) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }
        // The pool is passed in so the bitmap can be returned to it when Glide releases the
        // resource.
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    /**
     * Two CornerTransform instances count as equal and share one cache key only when their radius
     * and corner flags match.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CornerTransform)) {
            return false;
        }
        CornerTransform other = (CornerTransform) o;
        return other.radius == radius && other.isLeftTop == isLeftTop && other.isRightTop == isRightTop
                && other.isLeftBottom == isLeftBottom && other.isRightBottom == isRightBottom;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, plus a constant seed, so equal instances always
        // hash alike.
        return Objects.hash(-1942337739, radius, isLeftTop, isRightTop, isLeftBottom, isRightBottom);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key is the class id bytes followed by text such as "7.0,true,true,false,false".
        messageDigest.update(ID_BYTES);
        messageDigest.update((radius + "," + isLeftTop + "," + isRightTop + "," + isLeftBottom + "," + isRightBottom).getBytes(CHARSET));
    }

    /**
     * Prefix that separates this transformation's disk cache keys from other transformations'
     * keys.
     */
    private static final String ID = "com.bumptech.glide.transformations.CornerTransform";
    private static byte[] ID_BYTES;

    static {
        try {
            ID_BYTES = ID.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
    }
}
