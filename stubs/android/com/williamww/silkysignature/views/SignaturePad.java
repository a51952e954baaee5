// Stand-in for the silky signature pad (com.williamww:silkysignature): SignaturePad, a View that records
// the strokes drawn on it by touch into a transparent Bitmap; getSignatureBitmap gives them on white.
package com.williamww.silkysignature.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignaturePad extends View {
    public interface OnSignedListener {
        void onStartSigning();

        void onSigned();

        void onClear();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path stroke = new Path();
    private Bitmap strokes;
    private Canvas strokesCanvas;
    private float lastX, lastY;
    private OnSignedListener listener;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Pen color and width are fixed here and the attrs reach only View's constructor, so XML
        // pen attributes are ignored; the library reads them and varies the stroke width with
        // drawing speed between a minimum and maximum, while here every stroke is a constant 3 dp.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        this.listener = listener;
    }

    /** Wipes the strokes. */
    public void clear() {
        stroke.reset();
        if (strokes != null) strokes.eraseColor(Color.TRANSPARENT);
        invalidate();
        if (listener != null) listener.onClear();
    }

    /** The strokes on a white background, the size of the pad. */
    public Bitmap getSignatureBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (strokes != null) canvas.drawBitmap(strokes, 0, 0, null);
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        Bitmap resized = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        strokesCanvas = new Canvas(resized);
        if (strokes != null) strokesCanvas.drawBitmap(strokes, 0, 0, null);
        strokes = resized;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokes != null) canvas.drawBitmap(strokes, 0, 0, null);
        canvas.drawPath(stroke, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                stroke.reset();
                stroke.moveTo(x, y);
                // A tap leaves a dot.
                stroke.lineTo(x + 0.1f, y);
                lastX = x;
                lastY = y;
                if (listener != null) listener.onStartSigning();
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    smoothTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                smoothTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                smoothTo(x, y);
                stroke.lineTo(x, y);
                if (strokesCanvas != null) strokesCanvas.drawPath(stroke, paint);
                stroke.reset();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onSigned();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /** Quadratic curve through the midpoints, so the line comes out smooth. */
    private void smoothTo(float x, float y) {
        stroke.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }
}
