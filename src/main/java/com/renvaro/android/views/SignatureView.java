/*
 * Captures freehand strokes from touch into a Signature model while painting them onto an
 * off-screen bitmap. A touch-down starts a new Line and path, moves add smoothed curve segments
 * and points once movement reaches the tolerance, and lift-up commits the path to the bitmap and
 * resets it. onDraw paints the bitmap with the in-progress path on top. The bitmap and its canvas
 * are created by onSizeChanged, clear or setSignature, and stored lines are replayed onto it when
 * the size changes or a signature is set; touch-up draws into that canvas, so one of these must
 * run first.
 */
package com.renvaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvaro.common.Line;
import com.renvaro.common.Signature;

import java.util.Iterator;

/**
 * A signature entry control.
 * This class should be placed in a layout to capture signatures from the user.
 */
public class SignatureView extends View
{
    /**
     * Minimum movement in pixels to detect when drawing a signature
     */
    public static final int TouchTolerance = 4;
    /**
     * The width of the signature pen
     */
    public static final int StrokeWidth = 3;

    public static final int ForegroundColour = 0xFF000000; // Black
    public static final int BackgroundColour = 0x00FFFFFF; // White

    /**
     * Last accepted touch position; touchMove measures movement from it and uses it as the control
     * point of the next curve.
     */
    private float _x;
    private float _y;
    /**
     * Holds only the stroke being drawn now; it is emptied once the stroke is committed to
     * _bitmap.
     */
    private Path _path;
    private Paint _linePaintStyle;
    /**
     * Line receiving points for the current stroke, set in touchStart and cleared in touchFinish.
     */
    private Line _line;

    private Paint _bitmapPaintStyle;
    /**
     * Holds every committed stroke; _canvas draws into it and is replaced whenever the bitmap is
     * recreated.
     */
    private Bitmap _bitmap;
    private Canvas _canvas;

    private Signature _signature;
    /**
     * Optional listener given each touch event before the view handles it.
     */
    private ISignatureViewTouchEvent signatureViewTouchEvent;

    public SignatureView(final Context context)
    {
        super(context);
        // Every constructor delegates here, so paints, path and an empty signature exist before
        // any size or touch callback.
        initialise();
    }

    public SignatureView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initialise();
    }

    public SignatureView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        initialise();
    }

    /**
     * Draws the signature
     */
    private void drawSignature()
    {
        // Replays each stored line as a path: points A, B, C give moveTo A, quadTo(A, B),
        // quadTo(B, C), so the previous point is the control point and the current point the end,
        // unlike live drawing, which ends at midpoints.
        for (final Line signatureLine : _signature.getLines())
        {
            final Path path = new Path();
            final Iterator<Point> pointIterator = signatureLine.getPoints().iterator();
            Point lastPoint = null;
            while (pointIterator.hasNext())
            {
                final Point point = pointIterator.next();
                if (lastPoint == null)
                {
                    path.moveTo(point.x, point.y);
                }
                else
                {
                    path.quadTo(lastPoint.x, lastPoint.y, point.x, point.y);
                }
                lastPoint = point;
            }
            // Draws into _canvas, so callers create the bitmap first.
            _canvas.drawPath(path, _linePaintStyle);
        }
    }

    /**
     * Initialises the object
     */
    private void initialise()
    {
        _path = new Path();
        // Used only to copy the bitmap to the screen in onDraw.
        _bitmapPaintStyle = new Paint(Paint.DITHER_FLAG);

        _signature = new Signature();

        _linePaintStyle = new Paint();
        _linePaintStyle.setAntiAlias(true);
        _linePaintStyle.setDither(true);
        _linePaintStyle.setColor(ForegroundColour);
        _linePaintStyle.setStyle(Paint.Style.STROKE);
        _linePaintStyle.setStrokeJoin(Paint.Join.ROUND);
        _linePaintStyle.setStrokeCap(Paint.Cap.ROUND);
        _linePaintStyle.setStrokeWidth(StrokeWidth);
    }

    private void touchFinish()
    {
        // Extends the path from the last curve's midpoint to the last accepted point, and records
        // that point again, so a tap with no move stores its start point twice.
        _path.lineTo(_x, _y);
        _line.addPoint((int)_x, (int)_y);
        _line = null;
        // Commits the stroke to the bitmap, then empties the path so onDraw does not paint it
        // twice.
        _canvas.drawPath(_path, _linePaintStyle);
        _path.reset();
    }

    private void touchMove(final float x, final float y)
    {
        final float dx = Math.abs(x - _x);
        final float dy = Math.abs(y - _y);
        // Either axis reaching 4 pixels counts: from (10,10), (12,13) is ignored, and because _x
        // and _y stay put, small moves add up until (12,14) passes.
        if (dx >= TouchTolerance || dy >= TouchTolerance)
        {
            // Curves through the previous point and ends at the midpoint, so moving from (10,10)
            // to (20,10) ends the path at (15,10).
            _path.quadTo(_x, _y, (x + _x) / 2, (y + _y) / 2);
            _x = x;
            _y = y;
            // Stored points are truncated to whole pixels.
            _line.addPoint((int)_x, (int)_y);
        }
    }

    private void touchStart(final float x, final float y)
    {
        _path.reset();
        _path.moveTo(x, y);
        _x = x;
        _y = y;
        _line = new Line();
        // The Line joins the signature at touch-down, before it has points.
        _signature.addLine(_line);
        _line.addPoint((int)_x, (int)_y);
    }

    /**
     * Clears the signature
     */
    public void clear()
    {
        _signature.clear();

        // Sized from the width and height stored in the signature, which onSizeChanged and
        // setSignature take from the view.
        _bitmap = Bitmap.createBitmap(_signature.getWidth(), _signature.getHeight(), Bitmap.Config.ARGB_8888);
        _canvas = new Canvas(_bitmap);
        // Drops any stroke in progress as well.
        _path.reset();
        invalidate();
    }

    /**
     * Gets the signature
     * 
     * @return The signature
     */
    public Signature getSignature()
    {
        return _signature;
    }

    /**
     * Gets the signature as an array of bytes
     * 
     * @return The signature
     */
    public byte[] getSignatureBytes()
    {
        return _signature.getSignature();
    }

    @Override
    public void onDraw(final Canvas canvas)
    {
        // Each frame repaints the background, then the committed bitmap, then the live path.
        canvas.drawColor(BackgroundColour);
        canvas.drawBitmap(_bitmap, 0, 0, _bitmapPaintStyle);
        canvas.drawPath(_path, _linePaintStyle);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are skipped, keeping the earlier bitmap.
        if (w > 0 && h > 0)
        {
            _bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            _canvas = new Canvas(_bitmap);
            // Narrowed to short, so the stored size is exact only up to 32767 pixels.
            _signature.setWidth((short)w);
            _signature.setHeight((short)h);

            // The new bitmap is empty, so stored lines are redrawn onto it.
            drawSignature();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // Allow optional external event to be fired to capture touch events
        if (signatureViewTouchEvent != null)
        {
            signatureViewTouchEvent.onTouchEvent(event);
        }

        final float x = event.getX();
        final float y = event.getY();

        // Actions other than these three, such as cancel, leave all state unchanged.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchFinish();
                invalidate();
                break;
        }
        // Consuming the down event keeps the move and up events coming to this view.
        return true;
    }

    public void setSignature(final Signature signature)
    {
        // If the view has no size yet, no bitmap is built here; onSizeChanged later applies the
        // size and replays the lines.
        _signature = signature;

        final short width = (short)getWidth();
        final short height = (short)getHeight();

        if (width > 0 && height > 0)
        {
            _signature.setWidth(width);
            _signature.setHeight(height);
            _bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            _canvas = new Canvas(_bitmap);
            drawSignature();
        }

        invalidate();
    }

    public void setSignatureViewTouchEvent(final ISignatureViewTouchEvent signatureViewTouchEvent)
    {
        // May be null; onTouchEvent checks before calling it.
        this.signatureViewTouchEvent = signatureViewTouchEvent;
    }
}
