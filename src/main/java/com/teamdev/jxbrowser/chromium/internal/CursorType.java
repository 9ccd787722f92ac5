/*
 * Maps cursor type ids to AWT cursors. Each constant carries a predefined AWT cursor id, and many
 * constants use DEFAULT_CURSOR. The static toJavaCursor turns a numeric id, taken as a constant's
 * position in declaration order, into a Cursor. For TypeCustom it builds an image cursor from raw
 * 4-byte-per-pixel data, fitted to the toolkit's best cursor size.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public enum CursorType {

    /**
     * Declaration order is significant because toJavaCursor(int, ...) indexes values() by the
     * incoming id. Inserting or reordering constants shifts the mapping of every constant after
     * that point.
     */
    TypePointer(Cursor.DEFAULT_CURSOR),
    TypeCross(Cursor.CROSSHAIR_CURSOR),
    TypeHand(Cursor.HAND_CURSOR),
    TypeIBeam(Cursor.TEXT_CURSOR),
    TypeWait(Cursor.WAIT_CURSOR),
    TypeHelp(Cursor.DEFAULT_CURSOR),
    TypeEastResize(Cursor.E_RESIZE_CURSOR),
    TypeNorthResize(Cursor.N_RESIZE_CURSOR),
    TypeNorthEastResize(Cursor.NE_RESIZE_CURSOR),
    TypeNorthWestResize(Cursor.NW_RESIZE_CURSOR),
    TypeSouthResize(Cursor.S_RESIZE_CURSOR),
    TypeSouthEastResize(Cursor.SE_RESIZE_CURSOR),
    TypeSouthWestResize(Cursor.SW_RESIZE_CURSOR),
    TypeWestResize(Cursor.W_RESIZE_CURSOR),
    TypeNorthSouthResize(Cursor.DEFAULT_CURSOR),
    TypeEastWestResize(Cursor.DEFAULT_CURSOR),
    /**
     * Both diagonal two-way resizes map to the crosshair. Column and row resize reuse the west and
     * north resize cursors.
     */
    TypeNorthEastSouthWestResize(Cursor.CROSSHAIR_CURSOR),
    TypeNorthWestSouthEastResize(Cursor.CROSSHAIR_CURSOR),
    TypeColumnResize(Cursor.W_RESIZE_CURSOR),
    TypeRowResize(Cursor.N_RESIZE_CURSOR),
    TypeMiddlePanning(Cursor.DEFAULT_CURSOR),
    TypeEastPanning(Cursor.DEFAULT_CURSOR),
    TypeNorthPanning(Cursor.DEFAULT_CURSOR),
    TypeNorthEastPanning(Cursor.DEFAULT_CURSOR),
    TypeNorthWestPanning(Cursor.DEFAULT_CURSOR),
    TypeSouthPanning(Cursor.DEFAULT_CURSOR),
    TypeSouthEastPanning(Cursor.DEFAULT_CURSOR),
    TypeSouthWestPanning(Cursor.DEFAULT_CURSOR),
    TypeWestPanning(Cursor.DEFAULT_CURSOR),
    TypeMove(Cursor.MOVE_CURSOR),
    TypeVerticalText(Cursor.DEFAULT_CURSOR),
    TypeCell(Cursor.DEFAULT_CURSOR),
    TypeContextMenu(Cursor.DEFAULT_CURSOR),
    TypeAlias(Cursor.DEFAULT_CURSOR),
    TypeProgress(Cursor.DEFAULT_CURSOR),
    TypeNoDrop(Cursor.DEFAULT_CURSOR),
    TypeCopy(Cursor.DEFAULT_CURSOR),
    TypeNone(Cursor.DEFAULT_CURSOR),
    TypeNotAllowed(Cursor.DEFAULT_CURSOR),
    TypeZoomIn(Cursor.DEFAULT_CURSOR),
    TypeZoomOut(Cursor.DEFAULT_CURSOR),
    TypeGrab(Cursor.DEFAULT_CURSOR),
    TypeGrabbing(Cursor.DEFAULT_CURSOR),
    TypeCustom(Cursor.DEFAULT_CURSOR);

    private final int javaCursor;

    private CursorType(int javaCursor) {
        this.javaCursor = javaCursor;
    }

    /**
     * Returns the predefined AWT cursor id, in the form accepted by new Cursor(int).
     */
    public final int toJavaCursor() {
        return javaCursor;
    }

    public static Cursor toJavaCursor(int typeId, byte[] image, int width, int height) {
        CursorType[] cursors = CursorType.values();
        // Any id equal to or above the number of constants falls back to the default cursor.
        if (typeId < cursors.length) {
            CursorType cursorType = cursors[typeId];
            if (cursorType == TypeCustom) {
                // The toolkit reports 0x0 when custom cursors are not supported, and in that case
                // the default cursor is returned.
                Dimension size = Toolkit.getDefaultToolkit().getBestCursorSize(width, height);
                int cursorWidth = size.width;
                int cursorHeight = size.height;
                if (cursorWidth == 0 && cursorHeight == 0) {
                    return Cursor.getDefaultCursor();
                }
                // The bytes hold each pixel in blue, green, red, alpha order, and each group is
                // packed into one ARGB int: bytes 0x10, 0x20, 0x30, 0xFF become 0xFF302010. The
                // copy loop below needs at least width*height*4 bytes.
                int[] pixels = new int[image.length / 4];
                int i = 0;
                for (int index = 0; index < image.length; ) {
                    int red = 0XFF & image[index + 2];
                    int green = 0XFF & image[index + 1];
                    int blue = 0XFF & image[index];
                    int alpha = 0XFF & image[index + 3];
                    pixels[i++] = (alpha << 24) | (red << 16) | (green << 8) | blue;
                    index += 4;
                }

                BufferedImage cursorImage;
                // On Windows the image is at least as large as the best cursor size.
                if (Environment.isWindows()) {
                    // Each dimension is the larger of the data size and the best size, so 20x10
                    // data with a 32x32 best size gives a 32x32 image.
                    int imageWidth = width >= cursorWidth ? width : cursorWidth;
                    int imageHeight = height >= cursorHeight ? height : cursorHeight;
                    cursorImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
                    if (width < cursorWidth || height < cursorHeight) {
                        Graphics2D g = (Graphics2D) cursorImage.getGraphics();
                        g.setColor(new Color(0, 0, 0, 0));
                        // The fill uses a fully transparent color with DST_OVER, so it does not
                        // cover anything already drawn in the image.
                        g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER));
                        g.fillRect(0, 0, cursorWidth, cursorHeight);
                    }
                } else {
                    cursorImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                }
                // Only the data's own width x height pixels are copied, into the top-left corner
                // of the image.
                for (int y = 0; y < height; ++y) {
                    for (int x = 0; x < width; ++x) {
                        int pixel = pixels[x + y * width];
                        cursorImage.setRGB(x, y, pixel);
                    }
                }
                // Any mismatch with the best size redraws the whole image at exactly the best
                // size. On other platforms, 16x16 data with a 32x32 best size is stretched to
                // 32x32. On Windows the padded 32x32 image is redrawn at 32x32, so it keeps its
                // scale.
                if (width != cursorWidth || height != cursorHeight) {
                    BufferedImage scaledImage = new BufferedImage(cursorWidth, cursorHeight, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D graphics = (Graphics2D) scaledImage.getGraphics();
                    graphics.drawImage(cursorImage, 0, 0, cursorWidth, cursorHeight, null);
                    cursorImage = scaledImage;
                }
                // The hotspot is the top-left pixel, because new Point() is (0, 0).
                return Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, new Point(), "customCursor");
            }
            // Non-custom types become the AWT predefined cursor stored in the constant.
            return new Cursor(cursorType.toJavaCursor());
        }
        return Cursor.getDefaultCursor();
    }
}
