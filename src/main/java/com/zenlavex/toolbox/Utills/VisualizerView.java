/*
 * Stores the waveform passed to updateVisualizer and redraws. Each pair of neighbouring samples
 * becomes one line segment, the segments spanning the view's width.
 */
package com.zenlavex.toolbox.Utills;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last captured waveform as a line across the view's width.
 */
public class VisualizerView extends View {

    public byte[] bytes;
    private final Paint paint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF9800);
        paint.setStrokeWidth(3f);
    }

    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two samples make no segment, so nothing is drawn.
        if (bytes == null || bytes.length < 2) {
            return;
        }
        // Waveform samples are unsigned 8-bit, 128 being silence, drawn around the middle line.
        float[] points = new float[(bytes.length - 1) * 4];
        float half = getHeight() / 2f;
        for (int i = 0; i < bytes.length - 1; i++) {
            // Example: 1024 samples give 1023 segments, each width/1023 wide.
            points[i * 4] = getWidth() * i / (float) (bytes.length - 1);
            // Byte 0 maps to the bottom edge (half + half) and byte 255 to just below the top
            // edge.
            points[i * 4 + 1] = half - ((bytes[i] & 0xFF) - 128) * half / 128;
            points[i * 4 + 2] = getWidth() * (i + 1) / (float) (bytes.length - 1);
            points[i * 4 + 3] = half - ((bytes[i + 1] & 0xFF) - 128) * half / 128;
        }
        canvas.drawLines(points, paint);
    }

}
