/*
 * Draws a flat bar, HEIGHT pixels tall, across the share of the view width given by progress out
 * of 100; setProgress stores the value and invalidates the view so onDraw repaints it.
 */
package com.ixtanix.library.ui.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View {

    private int progress = 1; //当前进度（0-100）
    private static final int HEIGHT = 3; //进度条的高度
    private Paint paint; //进度条的画笔
    /**
     * All three gradient stops are the same color, so the shader paints one solid color.
     */
    private static final int[] colors = {Color.parseColor("#41F161"), Color.parseColor("#41F161"),Color.parseColor("#41F161")}; //渐变色数组

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        //设置进度条的渐变色。
        Shader mShader = new LinearGradient(0, 0, 100, HEIGHT, colors, null, Shader.TileMode.MIRROR);
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(HEIGHT); //设置进度条的宽度
        paint.setAntiAlias(true);
        paint.setShader(mShader);
    }

    public void setProgress(int i) {
        progress = i;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Multiplying before dividing keeps integer precision: width 1080 at progress 50 gives
        // 540, while dividing first would give 0 for any progress below 100.
        canvas.drawRect(0, 0,  getWidth()*progress/100, HEIGHT, paint);

    }
}
