/*
 * Lays out a string into lines that fit a rectangle and draws the visible part, with a scrollbar
 * when needed. setText runs layout, which breaks the text at real newlines, at a backslash
 * followed by the letter n, or where the next character would pass the width. Each line is stored
 * as a start/end index pair. If more lines exist than fit, setText lays out again with barWidth
 * taken off the width. paint draws from firstLine onward, and scroll moves firstLine by one line;
 * both rely on setText having run first.
 */
package calvirex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class ScrollText {

    int barWidth = 4;
    private int barHeight;
    int padding = 7;
    /**
     * 箭头尺寸
     */
    private int arrowWidth = barWidth - 2;
    /**
     * Both arrow sizes come from the initial barWidth and padding at field initialization, before
     * any constructor body runs, so they stay 2 and 5 even when the no-argument constructor raises
     * those to 8.
     */
    private int arrowHeight = padding - 2;
    /**
     * Static, so every constructor call resets it for all instances from the shared font height
     * plus one.
     */
    private static int lineHeight;
    private String text = null;
    private int originX;
    int originY;
    private int width;
    private int textWidth;
    int height;
    /**
     * 是否需要滚动,如果为false,将不会绘制滚动条
     */
    private boolean scrollable = false;
    private int topInset = 0;
    /**
     * Bit 1 centers the text, bit 4 aligns it to originX, and bit 2 caps the line count used for
     * vertical centering at the real line count.
     */
    private int alignFlags = 0;
    private int lineGap;
    /**
     * 当前显示的第一行
     */
    int firstLine;
    /**
     * 总行数
     */
    int lineCount;
    /**
     * 可显示的行数.如果可显示的小于总行数.则是需要滚动的.
     */
    int visibleLines = 0;
    /**
     * 滑块的纵坐标
     */
    int thumbY = 0;
    /**
     * 滑块的高度
     */
    int thumbHeight = 0;
    /**
     * 用二个int表示一行字
     */
    private int[] lineBounds = null;
    /**
     * 是否滚动到底部了
     */
    boolean atEnd = false;
    /**
     * 滚动条颜色
     */
    private int trackColor = 0xffffff;
    /**
     * 箭头颜色
     */
    private int arrowColor = 0xff0000;

    /**
     * firstLine moves only while it stays in range, so it never goes below 0 or past lineCount -
     * visibleLines. atEnd is updated only on downward moves and becomes true when the last line
     * comes into view.
     */
    public void scroll(boolean up) {
        //为true时向上滚动
        if (up) {
            //可以向上
            if (firstLine > 0) {
                //移动一行
                firstLine--;
                //到顶部.不需要向上了
                if (firstLine <= 0) {
                    //退出
                    return;
                }
            }
        } else {
            //表示 可以向下滚动
            if ((firstLine + visibleLines) < lineCount) {
                //移动一行
                firstLine++;
                //再向下.也还是在范围.可以继续
                if ((firstLine + visibleLines) < lineCount) {
                    //不是滚动到最底部
                    atEnd = false;
                } else {
                    //滚动到最底部
                    atEnd = true;
                }
            }
        }
    }

    /**
     * All four edges are inclusive: with rX 10 and rW 5, both pX 10 and pX 15 count as inside.
     */
    static boolean contains(int pX, int pY, int rX, int rY, int rW, int rH) {
        if (pX < rX || pY < rY || pX > (rX + rW)
                || pY > (rY + rH)) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the default 4-pixel bar and 7-pixel padding.
     */
    public ScrollText(byte b) {
        lineHeight = Tool.font.getHeight() + 1;
    }

    public ScrollText() {
        barWidth = 8;
        padding = 8;
        lineHeight = Tool.font.getHeight() + 1;
    }

    /**
     * Clipping covers the whole screen, so the rectangle doesn't confine drawing; with no
     * alignment bit the text starts at x 5 whatever originX is.
     */
    public void paint(Graphics g) {
        //使用虚拟屏的,大小的视窗.只能绘制这么大的内容
        g.setClip(0, 0, Tool.screenWidth, Tool.screenHeight);
        //按绘制的开始坐标
        int lineY = originY + topInset;
        //文字开始X坐标
        int sx = 5;
        //居中,根据矩形区域确定
        if ((alignFlags & 1) != 0) {
            //区域宽度与文本宽度之差的一半
            sx = originX + (width - textWidth) / 2;
        }
        //靠左
        if ((alignFlags & 4) != 0) {
            // Checked after centering, so bit 4 wins when both bits are set.
            sx = originX;
        }
        //绘制多行文字
        for (int i = firstLine; i < firstLine + visibleLines && i < lineCount; i++) {
            //1.取出第i行
            String line = text.substring(lineBounds[i << 1], lineBounds[(i << 1) + 1]);
            //2.取出该行的宽度(然后居中计算)
            int lineWidth = Tool.font.stringWidth(line);
            //绘制字符
            g.drawString(line, sx
                    + ((alignFlags & 1) != 0 ? (textWidth - lineWidth)
                    / 2 : 0), lineY, Graphics.TOP | Graphics.LEFT);
            //移到下一行坐标
            lineY += lineHeight + lineGap;
        }
        //需要绘制滚动条
        if (scrollable && lineCount > 0) {
            //横坐标(矩形区域的右边+滚动条宽度-1)
            int scrollX = originX + width + barWidth - 1;
            //纵坐标等于原始Y坐标;
            int scrollY = originY;
            //高度等于总高度
            int scrollH = height;
            //滚动条绝对位置(当前顶端行/总行,乘100取整是百分比)
            int thumbPos = (this.firstLine * 100 / lineCount) + 1;
            //大小(可见行/总行,乘100取整是百分比)
            int thumbSize = (this.visibleLines * 100 / lineCount);
            // Example: firstLine 3, visibleLines 4 and lineCount 12 give thumbPos 3 * 100 / 12 + 1
            // = 26 and thumbSize 33. updateScrollBar subtracts barWidth from scrollX, which puts
            // the track at originX + width - 1, inside the strip setText left free.
            this.updateScrollBar(g, thumbPos, thumbSize, scrollX, scrollY, scrollH);
        }
    }

    /**
     * 设置文本，并确定行
     */
    public void setText(String str, int aXPos, int aYPos, int aWidth,
            int aHeight, int aAlignFlags) {
        scrollable = false;
        layout(str, aXPos, aYPos, aWidth, aHeight, aAlignFlags);
        atEnd = true;
        if (visibleLines < lineCount) {
            atEnd = false;
            scrollable = true;
            // Second pass with barWidth taken off the width so the bar doesn't overlap the text;
            // like the first pass, it resets firstLine to 0.
            layout(str, aXPos, aYPos, aWidth - barWidth, aHeight, aAlignFlags);
        }
    }

    /**
     * Resets all layout state, then scans the text once. The line pairs go through a
     * DataOutputStream and are read back into lineBounds, so line i runs from lineBounds[2i]
     * (inclusive) to lineBounds[2i+1] (exclusive).
     */
    private void layout(String str, int aXPos, int aYPos, int aWidth,
            int aHeight, int aAlignFlags) {
        text = str;
        originX = aXPos;
        originY = aYPos;
        width = aWidth;
        textWidth = 0;
        height = aHeight;
        alignFlags = aAlignFlags;
        lineCount = 0;
        firstLine = 0;

        // visibleLines below divides by lineHeight + 1, matching the lineHeight + lineGap step
        // that paint uses per line.
        lineGap = 1;
        //可视行: 总高度 / (行高 + 1)
        visibleLines = aHeight / (lineHeight + 1);

        //按行行方式 每行二个int表示
        //使用内存流.以二进制方式输出
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        //当前行的宽度
        int currentLineWidth = 0;
        //从0 开始
        int lineStart = 0;
        //先在内存中, 表示 起始 下标, 结束 下标.
        try {
            // On width overflow i does not advance: the line ends before the overflowing
            // character, its width is taken back, and continue rescans it as the first character
            // of the next line.
            for (int i = 0; i < text.length();) {
                //1.逐个字符扫描
                char ch = text.charAt(i);
                //宽度累加
                currentLineWidth += Tool.font.charWidth(ch);
                //是否为换行
                boolean jump = false;
                //是否为字面的\\n
                boolean escapedNewline = false;
                char c = text.charAt(i);
                //\r=回车符 \n=换行符   是否为新行
                if (c == '\n' || c == '\r') {
                    //跳转行 记录
                    jump = true;
                }
                if ((i + 1) < text.length()
                        && text.charAt(i) == '\\'
                        && text.charAt(i + 1) == 'n') {
                    escapedNewline = true;
                    jump = true;
                }
                //2.判断每行是否超过最大的宽度  或则要跳转行
                if (currentLineWidth > width || jump) {
                    //第一次  写入 位置
                    out.writeInt(lineStart);
                    // The break character is left out of the line. A different newline character
                    // right after it (\r\n or \n\r) is consumed as part of the same break, while
                    // two identical ones such as \n\n leave an empty line between.
                    if (jump) {
                        //第二次写入 从startPos ->i 截取一行字符串
                        out.writeInt(i);
                        //下标 + 1 跳过\r\n
                        i++;
                        //到末尾退出 防止越界
                        if (i < text.length()) {
                            c = text.charAt(i);
                            //如果与前一个字符不同且当前字符为\r或\n
                            if (ch != c && (c == '\r' || c == '\n')) {
                                i++;
                            }
                        }
                        //跳过字面\\n中的n
                        if (escapedNewline) {
                            // For the backslash pair, ch is the backslash and c is n, so the check
                            // above doesn't skip it; this step does.
                            i++;
                        }
                    } else {
                        //第二次写入 从startPos ->i 截取一行字符串(不含i)
                        //当前字符放到下一行
                        out.writeInt(i);
                        currentLineWidth -= Tool.font.charWidth(ch);
                    }
                    if (currentLineWidth > textWidth) {
                        textWidth = currentLineWidth;
                    }
                    currentLineWidth = 0;
                    lineStart = i;
                    continue;
                }
                //如果 currentLineWidth <= width
                i++;
            }
            //3.保存剩余的内容
            if (currentLineWidth > 0) {
                // Adds the unfinished last line. Text ending in a break gets no trailing empty
                // line because the width was reset to 0, and an empty string gives lineCount 0.
                out.writeInt(lineStart);
                out.writeInt(text.length());
            }
        } catch (Exception e) {
        }
        //把OutputStream的字节转数组
        byte[] data = baos.toByteArray();
        //每个int占4个字节
        lineBounds = new int[data.length / 4];

        //把字节转换为int
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

        try {
            for (int i = 0; i < data.length / 4; i++) {
                //读入缓存
                lineBounds[i] = in.readInt();
            }
            //总行数: 每行有开始和结束两个下标
            lineCount = lineBounds.length / 2;
        } catch (Exception e) {
            // lineCount keeps its reset value 0 here, so paint draws no lines.
            lineBounds = null;
        }
        //可视行数
        int vl = visibleLines;
        //标志2: 可视行数不超过总行数
        if ((alignFlags & 2) != 0) {
            //如果可视行数>总行数
            if (vl > lineCount) {
                //则可视行数 = 总行
                vl = lineCount;
            }
        }
        //（总高度 - （行数  * （行高+1））+1 ）/ 2
        topInset = (aHeight - (vl * ((lineHeight + 1))) + 1) / 2;
        //如果文本宽度 =0或则 > width,则重设置
        if (textWidth == 0 || textWidth > width) {
            // For topInset above: with aHeight 60 and lineHeight 11, visibleLines is 5. Three
            // lines with bit 2 give (60 - 36 + 1) / 2 = 12, and without bit 2 it is 0. Clamping
            // keeps the offset (width - textWidth) / 2 in paint from going negative.
            textWidth = width;
        }
    }

    /**
     * Draws the track in the barWidth-wide column ending at x, arrows at both ends, and a black
     * thumb between the padding bands, then restores the caller's color. Example: height 60 and
     * padding 7 leave 46 pixels, so thumbPos 26 puts the thumb at y + 7 + 11, and thumbSize 33
     * makes it 15 pixels tall.
     */
    void updateScrollBar(Graphics g, int thumbPos, int thumbSize, int x,
            int y, int scrollbarHeight) {
        //高度
        barHeight = scrollbarHeight;
        //按虚拟屏大小截取
        g.setClip(0, 0, Tool.screenWidth, Tool.screenHeight);
        //记录颜色
        int tmpColor = g.getColor();
        //背景色
        g.setColor(trackColor);
        //横坐标减去滚动条的宽度
        int trackX = x - barWidth;
        //填充一个矩形
        g.fillRect(trackX, y, barWidth, scrollbarHeight);
        //箭头颜色
        g.setColor(arrowColor);
        //箭头中心横坐标
        int arrowScrollCoordinateX = trackX + barWidth / 2;
        //上箭头
        int upArrowScrollCoordinateY = y + 2;//箭头纵坐标
        Tool.drawArrow(g, arrowScrollCoordinateX, upArrowScrollCoordinateY,
                arrowWidth, arrowHeight, 1);
        //下箭头
        int downArrowScrollCoordinateY = y + scrollbarHeight - 2;//箭头纵坐标
        Tool.drawArrow(g, arrowScrollCoordinateX, downArrowScrollCoordinateY,
                arrowWidth, arrowHeight, 2);
        //去掉上下箭头的高度
        int realScrollbarHeight = barHeight - (padding << 1);
        //缩放百分比,会多1像素..否则会是不对称的(高出1个像素)
        int absThumbPos = y + padding + Math.max(1, thumbPos * realScrollbarHeight / 100);
        //绝对高度 (realscrollbarheight * 可视行/总行数)
        int absThumbSize = thumbSize * realScrollbarHeight / 100;
        //至少2像素.
        if (absThumbSize == 0) {
            // A thumb that rounds to zero height is drawn 2 pixels tall so it stays visible.
            absThumbSize = 2;
        } else if (absThumbSize > realScrollbarHeight) {
            absThumbSize = realScrollbarHeight;
        }
        g.setColor(0);
        //填充滑块
        g.fillRect(trackX + 1, absThumbPos, barWidth - 1, absThumbSize);
        //记录滑块位置和高度
        thumbY = absThumbPos;
        thumbHeight = absThumbSize;
        //绘制边框
        g.setColor(trackColor);//边框颜色
        g.drawRect(trackX, y, barWidth, scrollbarHeight);
        //两条分隔线
        g.setColor(0);//黑色
        int topLineY = y + padding + 1;
        g.drawLine(trackX, topLineY, trackX + barWidth, topLineY);
        int bottomLineY = y + barHeight - padding - 1;
        g.drawLine(trackX, bottomLineY, trackX + barWidth, bottomLineY);
        //恢复颜色(值)
        g.setColor(tmpColor);
    }
}
