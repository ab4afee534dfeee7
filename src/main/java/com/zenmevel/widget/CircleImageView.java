/*
 * Draws the ImageView's drawable as a circle by turning it into a bitmap, scaling it to cover the
 * padded area through a shader matrix, and filling a centred circle with that shader. Non-bitmap
 * drawables are rasterised once and reused while the drawable and size stay the same.
 */
package com.zenmevel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：把图片按中心裁剪后画成圆形
 */
public class CircleImageView extends ImageView {
    /**
     * Anti-aliasing smooths the circle's edge, and bitmap filtering smooths the scaled image.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private Drawable shaderDrawable;
    private Bitmap shaderBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = getBitmap(drawable, width, height);
        if (bitmap == null) {
            return;
        }
        // 中心裁剪：按短边缩放，图片中心对准圆心
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Example: a 100x100 area and a 200x100 bitmap give scale max(0.5, 1) = 1, dx = -50 and dy
        // = 0, showing the middle 100 columns.
        float dx = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f;
        float dy = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f;
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);

        // The smaller side sets the radius, so a non-square view shows a circle centred in it.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, bitmapPaint);
    }

    /**
     * 取图片的位图；不是位图的 drawable（如颜色、shape）按控件大小画成位图，换图前复用
     */
    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The cache is keyed by drawable identity and size, so a new drawable or a resize draws a
        // fresh bitmap; setBounds changes the drawable's own bounds.
        if (drawable == shaderDrawable && shaderBitmap != null
                && shaderBitmap.getWidth() == width && shaderBitmap.getHeight() == height) {
            return shaderBitmap;
        }
        shaderBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shaderBitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        shaderDrawable = drawable;
        return shaderBitmap;
    }
}
