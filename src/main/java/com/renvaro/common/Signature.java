package com.renvaro.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Signature class
 * Binary signature format is
 *   [width][height][number of strokes]
 * Then for each stroke
 *   [number of points]
 * And for each point
 *   [x][y]
 */
@SuppressWarnings("WeakerAccess")
public class Signature
{
    /**
     * Strokes in drawing order; each Line holds the points between one pen-down and the next
     * pen-up.
     */
    private List<Line> _lines;
    private short _width;
    private short _height;

    /**
     * Default constructor
     */
    public Signature()
    {
        _lines = new ArrayList<>();
    }

    /**
     * Parameter constructor for a new Signature
     * @param lines The list of lines
     * @param width The width of the bounding box
     * @param height The height of the bounding box
     */
    public Signature(List<Line> lines, int width, int height)
    {
        _lines = new ArrayList<>();

        for (Line line : lines)
        {
            // Each stroke is added as a new Line built from the caller's line, not as the caller's
            // own instance.
            addLine(new Line(line));
        }

        // The narrowing cast keeps only the low 16 bits, so a width or height above 32767 wraps to
        // a negative value.
        _width = (short)width;
        _height = (short)height;
    }

    /**
     * Loads a signature from a Base64 encoded string
     *
     * @param signature The Base64 encoded binary format
     *
     */
    public Signature(String signature)
    {
        _lines = new ArrayList<>();
        loadSignature(signature);
    }

    // Loads and populates the signature with the Base64 encoded binary format
    private void loadSignature(String signature)
    {
        byte[] sig;

        try
        {
            // Decode from base64
            sig = Base64.decode(signature, Base64.DEFAULT);
        }
        catch (IllegalArgumentException ex)
        {
            // Decode failures and parse failures reach callers as the same
            // IllegalArgumentException message.
            throw new IllegalArgumentException("Invalid string format for Signature");
        }

        BinaryReader signatureReader = new BinaryReader(new ByteArrayInputStream(sig));
        try
        {
            // Read signature width and height
            _width = signatureReader.readShort();
            _height = signatureReader.readShort();

            // Read number of strokes
            short lineCount = signatureReader.readShort();

            // Read lines or strokes
            for (int i = 0; i < lineCount; i++)
            {
                Line stroke = new Line();

                // Read number of points in a line
                short pointCount = signatureReader.readShort();

                // Read first point of a line
                int x;
                // Coordinate size follows the header: a width below 256 means each x is one byte,
                // otherwise a two-byte short. This must stay in step with the writer in
                // getSignature.
                if (_width < 256)
                {
                    // The mask reads the byte as unsigned, so 0xC8 gives 200 rather than -56.
                    x = signatureReader.readByte() & 0xff;
                }
                else
                {
                    x = (int)signatureReader.readShort();
                }

                int y;
                // Same rule for y, keyed on the header height.
                if (_height < 256)
                {
                    y = signatureReader.readByte() & 0xff;
                }
                else
                {
                    y = (int)signatureReader.readShort();
                }

                // The first point is read before the loop, so a stroke whose point count is 0 or 1
                // still consumes exactly one point.
                stroke.addPoint(new Point(x, y));

                // Read extra points of current line
                for (int j = 1; j < pointCount; j++)
                {
                    if (_width < 256)
                    {
                        x = signatureReader.readByte() & 0xff;
                    }
                    else
                    {
                        x = (int)signatureReader.readShort();
                    }

                    if (_height < 256)
                    {
                        y = signatureReader.readByte() & 0xff;
                    }
                    else
                    {
                        y = (int)signatureReader.readShort();
                    }

                    stroke.addPoint(new Point(x, y));

                }

                // Stores this line
                _lines.add(stroke);
            }
        }
        catch (IllegalStateException ex)
        {
            // Reader failures are rethrown as IllegalArgumentException, so callers handle a single
            // exception type for bad input.
            throw new IllegalArgumentException("Invalid string format for Signature", ex);
        }
        catch (IOException ex)
        {
            throw new IllegalArgumentException("Invalid string format for Signature", ex);
        }
        finally
        {
            try
            {
                // A failure to close is ignored; the parsed lines stand.
                signatureReader.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Adds a line to the Signature
     * @param line Point collection that represents pen-down, pen-up segment
     */
    public void addLine(Line line)
    {
        _lines.add(line);
    }

    /**
     * clears the current signature
     */
    public void clear()
    {
        _lines.clear();
    }

    /**
     * Gets the height of the Signature
     * @return height
     */
    public short getHeight()
    {
        return _height;
    }

    /**
     * Gets the Lines that make up the Signature
     * @return Lines
     */
    public List<Line> getLines()
    {
        return _lines;
    }

    /**
     * Gets the binary format of the Signature
     * @return byte array, empty if the Signature has no lines
     */
    public byte[] getSignature()
    {
        // An empty signature gives zero bytes, not a header with a stroke count of 0.
        if (_lines.size() == 0)
        {
            return new byte[0];
        }

        // Initialise signature stream
        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        try
        {
            // Find the bounding box of all points
            short minX = Short.MAX_VALUE;
            short minY = Short.MAX_VALUE;
            short maxX = Short.MIN_VALUE;
            short maxY = Short.MIN_VALUE;

            for (Line line : _lines)
            {
                for (Point point : line.getPoints())
                {
                    if (point.x < minX)
                    {
                        minX = (short)point.x;
                    }

                    if (point.x > maxX)
                    {
                        maxX = (short)point.x;
                    }

                    if (point.y < minY)
                    {
                        minY = (short)point.y;
                    }

                    if (point.y > maxY)
                    {
                        maxY = (short)point.y;
                    }
                }
            }

            // This is the span, not a count, so a single point gives 0 by 0.
            short width = (short)(maxX - minX);
            short height = (short)(maxY - minY);

            // Pad the bounding box to a 3:1 aspect ratio
            if (height * 3 < width)
            {
                minY = (short)(minY - (width / 3 - height) / 2);
                maxY = (short)(maxY + (width / 3 - height) / 2);
            }
            else
            {
                minX = (short)(minX - (height * 3 - width) / 2);
                maxX = (short)(maxX + (height * 3 - width) / 2);
            }

            width = (short)Math.max(1, maxX - minX);
            height = (short)Math.max(1, maxY - minY);

            // Wider boxes are scaled to a fixed 600x200 header. Because 600 >= 256 and 200 < 256,
            // the reader takes x as a short and y as a byte, which matches the writes below.
            if (width > 600)
            {
                // Write signature size
                signature.write(BitConverter.getBytes((short)600));
                signature.write(BitConverter.getBytes((short)200));

                // Write number of strokes
                signature.write(BitConverter.getBytes((short) _lines.size()));

                // Iterate through data and write values
                for (Line line : _lines)
                {
                    // Write the number of points in current line
                    signature.write(BitConverter.getBytes(line.getNumberOfPoints()));

                    // Write each point that make up current line, scaled to 600x200
                    for (Point point : line)
                    {
                        // An x offset of 450 in a box 900 wide is stored as 450 * 600 / 900 = 300.
                        signature.write(BitConverter.getBytes((short)((point.x - minX) * 600 / width)));
                        // y is scaled into 0..200, so one byte is enough.
                        // ByteArrayOutputStream.write keeps the low 8 bits, and the reader masks
                        // them back to unsigned.
                        signature.write((byte)((point.y - minY) * 200 / height));
                    }
                }
            }
            else
            {
                // Write signature size
                signature.write(BitConverter.getBytes(width));
                signature.write(BitConverter.getBytes(height));

                // Write number of strokes
                signature.write(BitConverter.getBytes((short) _lines.size()));

                // Iterate through data and write values
                for (Line line : _lines)
                {

                    // Write the number of points in current line
                    signature.write(BitConverter.getBytes(line.getNumberOfPoints()));

                    // Write each point that make up current line
                    for (Point point : line)
                    {
                        // Must match the reader: one byte per x only when the header width is
                        // below 256.
                        if (width < 256)
                        {
                            signature.write((byte) (point.x - minX));
                        }
                        else
                        {
                            signature.write(BitConverter.getBytes((short) (point.x - minX)));
                        }
                        signature.write((byte)(point.y - minY));
                    }
                }
            }

            // Get the byte array from current stream
            return signature.toByteArray();
        }
        catch (IOException ignored)
        {
        }
        finally
        {
            try
            {
                signature.close();
            }
            catch (IOException ignored)
            {
            }
        }
        // Reached only after an IOException; the result is then empty.
        return new byte[0];
    }

    /**
     * Gets the width of the Signature
     * @return width
     */
    public short getWidth()
    {
        return _width;
    }

    /**
     * Gets whether the Signature has any Lines for drawing
     * @return true if empty
     */
    public boolean isEmpty()
    {
        return _lines.size() == 0;
    }

    /**
     * Sets the height of the Signature bounding box
     * @param height The height of the Signature bounding box
     */
    public void setHeight(short height)
    {
        _height = height;
    }

    /**
     * Sets the width of the Signature bounding box
     * @param width The width of the Signature bounding box
     */
    public void setWidth(short width)
    {
        _width = width;
    }

    /**
     * Converts signature into a bitmap image
     * @param foregroundColor The colour of the Signature foreground (signature) for the image
     * @param backgroundColor The colour of the Signature background for the image
     * @param penSize The pen size for the drawing of the Signature in the image
     * @return A bitmap snapshot of the signature
     */
    public Bitmap toBitmap(int foregroundColor, int backgroundColor, int penSize)
    {
        // The bitmap is sized from the stored width and height, not from the points.
        // Bitmap.createBitmap needs both to be above zero.
        Bitmap signature = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(signature);
        canvas.drawColor(backgroundColor);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(foregroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(penSize);

        for (Line line : getLines())
        {
            // A stroke with a single point draws nothing.
            if (line.getNumberOfPoints() > 1)
            {
                Path path = new Path();

                Iterator<Point> points = line.iterator();
                Point current = points.next();
                path.moveTo(current.x, current.y);

                while (points.hasNext())
                {
                    Point next = points.next();
                    int dx1 = current.x;
                    int dy1 = current.y;
                    // The curve runs to the midpoint of each segment, with the current point as
                    // control, to smooth corners. From (10,10) to (20,30) the curve ends at
                    // (15,20), so each path stops short of its last point.
                    int dx2 = (current.x + next.x) / 2;
                    int dy2 = (current.y + next.y) / 2;
                    path.quadTo(dx1, dy1, dx2, dy2);
                    current = next;
                }

                canvas.drawPath(path, paint);
            }
        }

        return signature;
    }

    /**
     * Overrides the toString method
     * @return Returns the signature binary data as a Base64 encoded string
     */
    @Override
    public String toString()
    {
        // Base64.DEFAULT wraps lines with newlines, and Base64.decode in loadSignature accepts
        // them.
        return Base64.encodeToString(getSignature(), Base64.DEFAULT);
    }
}
