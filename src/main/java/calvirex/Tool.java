/*
 * Shared drawing helpers: one small plain system font, static screen size fields, and a filled
 * triangle arrow.
 */
package calvirex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Tool {

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * 屏幕尺寸
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * 以(x, y)为尖画一个实心箭头, direction: 1向上, 2向下
     */
    public static void drawArrow(Graphics g, int x, int y, int w, int h, int direction) {
        // Any direction but 1 draws downward; w is half the base, so w=3 spans 6 px.
        int baseY = direction == 1 ? y + h : y - h;
        g.fillTriangle(x, y, x - w, baseY, x + w, baseY);
    }
}
