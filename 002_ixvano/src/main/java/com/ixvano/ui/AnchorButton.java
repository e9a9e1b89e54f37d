/*
 * Lays out and draws a button-like widget made of an optional icon image followed by text that
 * wraps over several lines. Constructors and setters store the image and text, mark the layout
 * stale and call layout(), which cuts the text into lines against the available width. It records
 * each line's end index in brPos, the first baseline in textBase and the image offset in imageTop,
 * then reports a default size. paint() copies that state under the object's lock and draws the
 * image frame and then each recorded line, with colours chosen from the enabled, focused and
 * pressed flags. setImage, setText and setSize relayout under the object's lock and only then ask
 * the owning panel to lay out again.
 */
package com.ixvano.ui;

import com.ixvano.lang.XString;

/**
 * DoJaで文書の内部リンクなどを表現するためテキストとボタンから構成される複合部品
 */
public class AnchorButton extends AbstractButton
{
    // text and view drawing
    private String text;
    /**
     * Icon drawn at the top left; its size is cached in image_width and image_height whenever a
     * non-null image is set.
     */
    private Image image;
    private int image_width;
    private int image_height;
    /**
     * End index of each cut line, counted past any line separator; only the first brCount entries
     * are valid, and the array grows when full.
     */
    private int[] brPos = new int[8];
    private int brCount = 0;
    /**
     * Nonzero when the image is shorter than one text line, pushing the image down by that amount;
     * paint adds it to the frame and image y.
     */
    private int imageTop = 0; // image top offset
    /**
     * Each later line's baseline is ch+1 below the previous one.
     */
    private int textBase = 0; // baseline (y-offset)
    /**
     * True once text, image, size, font or available width changed, so the lines must be cut again
     * before they are used.
     */
    private boolean needLayout;
    /**
     * Width the text wraps against: display width minus 2 until the widget is added to a panel,
     * then the panel's inner width.
     */
    private int maxWidth;

    /**
     * 画像とテキストを何も持たないAnchorButtonを生成する
     */
    public AnchorButton()
    {
        this((Image) null);
    }

    /**
     * 画像のみ持つAnchorButtonを生成する
     * <p>
     * 表示サイズは画像サイズに文字列が最低1文字表示できるサイズとなる
     * @param image アイコンイメージ
     */
    public AnchorButton(final Image image)
    {
        this.image = image;
        if (this.image != null) {
            image_width = this.image.getWidth();
            image_height = this.image.getHeight();
        }
        text = null;
        // Without a panel the width limit is the display width less 2; addedTo replaces it with
        // the panel's inner width.
        this.maxWidth = Display.getWidth()-2;
        needLayout = true;
        // Running layout here gives the widget a default size before it is added to any panel.
        layout();
    }

    /**
     * テキストのみ持つAnchorButtonを生成する
     * @param text ボタンにセットするテキスト
     */
    public AnchorButton(final String text)
    {
        this((Image) null, text);
    }

    /**
     * テキストのみ持つAnchorButtonを生成する
     * @param text ボタンにセットするテキスト
     */
    public AnchorButton(final XString text)
    {
        this((Image) null, text);
    }

    /**
     * 画像とテキストを持つAnchorButtonを生成する
     * <p>
     * 画像の横にテキストがかかる場合はテキストを画像の下側に回り込ませる
     * @param image アイコンイメージ
     * @param text ボタンにセットするテキスト
     */
    public AnchorButton(final Image image, final String text)
    {
        this.image = image;
        if (this.image != null) {
            image_width = this.image.getWidth();
            image_height = this.image.getHeight();
        }
        this.text = text;
        this.maxWidth = Display.getWidth()-2;
        needLayout = true;
        layout();
    }

    /**
     * 画像とテキストを持つAnchorButtonを生成する
     * <p>
     * 画像の横にテキストがかかる場合はテキストを画像の下側に回り込ませる
     * @param image アイコンイメージ
     * @param text ボタンにセットするテキスト
     */
    public AnchorButton(final Image image, final XString text)
    {
        if (text == null) {
            this.text = null;
        } else {
            // The XString is resolved to a plain String once here, so layout and paint only deal
            // with String.
            this.text = UiPrivateXString.loadXStringValue(text);
        }
        this.image = image;
        if (this.image != null) {
            image_width = this.image.getWidth();
            image_height = this.image.getHeight();
        }
        this.maxWidth = Display.getWidth()-2;
        needLayout = true;
        layout();
    }

    /**
     * Image ボタンに表示させるアイコン画像をセット
     * @param image アイコンイメージ
     */
    public void setImage(final Image image)
    {
        // Fields and the relayout change under this lock, the same lock paint reads under, so
        // paint never sees half-updated state; the panel relayout runs after the lock is released.
        synchronized (this) {
            this.image = image;
            if (this.image != null) {
                image_width = this.image.getWidth();
                image_height = this.image.getHeight();
            }
            needLayout = true;
            layout();
        }
        if (panel != null) {
            panel.layout();
        }
    }

    /**
     * テキストをボタンに表示させる
     * @param text テキスト
     */
    public void setText(final String text)
    {
        synchronized (this) {
            this.text = text;
            needLayout = true;
            layout();
        }
        if (panel != null) {
            panel.layout();
        }
    }

    /**
     * テキストをボタンに表示させる
     * @param text テキスト
     */
    public void setText(final XString text)
    {
        // A null XString maps to null text, which layout and paint treat as two spaces without an
        // image or as an empty string beside one.
        if (text == null) {
            setText((String) null);
        } else {
            setText(UiPrivateXString.loadXStringValue(text));
        }
    }

    /**
     * 指定した大きさに表示サイズを変更
     * @param w ウィジットの表示横サイズ
     * @param h ウィジットの表示縦サイズ
     * @throws IllegalArgumentException w または h に負数を指定した場合
     */
    public void setSize(final int w, final int h)
    {
        if (w < 0 || h < 0) {
            throw new IllegalArgumentException("Width or height is negative");
        }
        synchronized (this) {
            width = w;
            height = h;
            // explicitSize makes layout keep this width and height instead of deriving them from
            // the text, and stop cutting lines once they fall below that height.
            explicitSize = true;
            needLayout = true;
            layout();
        }
        if (panel != null) {
            panel.layout();
        }
    }

    /**
     * 文字列の描画用フォントをセット
     * @param font フォントクラス
     */
    public void setFont(final Font font)
    {
        super.setFont(font);
        // Only marks the layout stale; the lines are recut the next time layout() runs.
        needLayout = true;
        if (panel != null) {
            panel.layout();
        }
    }

    @Override
    void addedTo(final Panel p)
    {
        super.addedTo(p);
        // Inner panel width: for left 0, right 239 and x_margin 2 this is 239-0+1-4 = 236. The
        // layout is only marked stale when the value changes.
        final int maxWidth = p.right - p.left + 1 - p.x_margin*2;
        if (this.maxWidth != maxWidth) {
            this.maxWidth = maxWidth;
            needLayout = true;
        }
    }

    synchronized void layout()
    {
        // check maxWidth for panel
        int maxWidth;
        // This local limit only clamps an oversized width; the text itself is cut against the
        // maxWidth field, which addedTo keeps in step with the panel.
        if (panel != null) {
            maxWidth = panel.right - panel.left + 1 - panel.x_margin*2;
        } else {
            maxWidth = Display.getWidth()-2;
        }
        if (width > maxWidth) {
            width = maxWidth;
        }

        // Cutting is skipped when nothing changed since the last layout.
        if (needLayout) {
            // update text layout 
            layout(this.maxWidth);
            needLayout = false;
        }
    }

    private void layout(final int maxw)
    {
        // brCount restarts at zero so the line table is rebuilt from scratch in the existing
        // array.
        brCount = 0;
        // calc text view size
        userFont.stringWidth("m");
        final int ch = userFont.getHeight();
        final int dh = userFont.getDescent();
        final int ah = userFont.getAscent();
        // for drawing text layout
        int mh = ah; // baseline of the current line
        int lx = 0;  // current line x position
        int beginIndex = 0;
        int endIndex;
        int remain;
        int textWidth;
        int boxHeight;
        int imgWidth = 0;
        int imgHeight = 0;

        // check text argument
        String text = this.text;
        imageTop = 0;
        // With an image the first line starts 4 pixels to its right, and its baseline
        // imgHeight+3-dh makes the descent end at the image bottom. Empty text becomes two spaces
        // so the line gets a non-zero width; beside an image a null text becomes an empty string.
        if (image != null) {
            // check text argument for image-only mode
            imgWidth = image_width;
            imgHeight = image_height;
            lx = imgWidth + 4;
            mh = imgHeight + 3 - dh;
            if (text == null) {
                text = "";
            } else if ("".equals(text)) {
                text = "  ";
            }
        } else {
            mh = ah;
            if (text == null || "".equals(text)) {
                text = "  ";
            }
        }

        // calc initial position & initial max size (array height & max width)
        if (!explicitSize) {
            int width = 0;
            int height = 0;
            if (image != null) {
                width += imgWidth+4;
                height += imgHeight+4;
            }
            width += userFont.stringWidth(text);
            if (width > maxw) {
                width = maxw;
            }
            if (height < ch+1) {
                imageTop = (ch+1) - height;
                mh = ah;
                height = ch+1;
            }
            textWidth = width;
            boxHeight = height;
        } else {
            // An explicit size is kept, apart from capping the wrap width at maxw; the image
            // offset uses the same one-line rule as the natural size.
            textWidth = width;
            boxHeight = height;

            if (textWidth > maxw) {
                textWidth = maxw;
            }
            if (imgHeight+4 < ch+1) {
                imageTop = (ch+1) - (imgHeight+4);
                mh = ah;
            }
        }
        // If the space after the image is wider than the box, the first line cannot sit beside the
        // image, so it moves one line down and starts at x 0.
        if (lx > textWidth) {
            lx = 0;
            mh += ch + 1;
        }
        textBase = mh;
        
        // cut text lines
        int count = 0;
        int len = 0;
        int x = 0;
        int ix = 0;
        if (text != null) {
            len = text.length();
            count = len;
        }
        if (image != null) {
            // ix starts at the image width plus margin, so the default width covers the image up
            // to maxw; it only grows afterwards.
            ix = imgWidth + 4;
            if (ix > maxw) {
                ix = maxw;
            }
        }
        remain = count;
        count = 0;
        // Each pass cuts one line. For "ab\ncd", with both parts fitting, the first pass finds
        // '\n' at 2, breaks at 2, skips the separator and stores 3; the second finds no '\n',
        // breaks at 5 and stores 5, leaving remain at 0.
        while (remain > 0) {
            beginIndex = count;
            int cr = 0;
            // for each line
            endIndex = text.indexOf('\n', beginIndex);
            if (endIndex > -1) {
                // A '\r' before the '\n' is excluded from the measured text and cr notes one more
                // character to skip; remain is narrowed to this logical line.
                if (endIndex != beginIndex && text.charAt(endIndex-1) == '\r') {
                    cr = 1;
                    endIndex --;
                }
                remain = endIndex - beginIndex;
            }
            // search maximum length for line
            count = userFont.getLineBreak(text, beginIndex, remain, textWidth - lx);
            // check one-character display
            if (count != endIndex && count == beginIndex && lx == 0) {
                break; // abort
            }
            // get length of line
            x = userFont.stringWidth(text, beginIndex, count - beginIndex);
            // A line that started beside the image also counts the image and its margin in its
            // width.
            if (image != null && lx != 0) {
                x += imgWidth+4;
            }
            if (ix < x) {
                ix = x;
            }
            // skip the line separator
            if (count == endIndex) {
                count++;
                if (cr != 0)
                    count++;
            }
            
            // save line end point
            brPos[brCount++] = count;
            // The array grows right after a store that fills it, so the next store has a slot;
            // e.g. 8 entries grow to (8+1)*2 = 18.
            if (brCount >= brPos.length) {
                int[] posb = new int[(brCount+1)*2];
                System.arraycopy(brPos, 0, posb, 0, brCount);
                brPos = posb;
            }
            // update for next line
            remain = len -count;
            beginIndex = count;
            lx = 0;
            // For a natural size the box height follows the bottom of the last cut line (baseline
            // plus descent plus 1); with an explicit size cutting stops once the next baseline
            // falls below the box.
            if (!explicitSize) {
                boxHeight = mh + dh+ 1;
            }
            mh += ch+1;
            if (explicitSize && mh > boxHeight) {
                break;
            }
        }

        // write back image & text info
        setDefaultWidth(ix);
        if (boxHeight == 0) {
            boxHeight = ch;
        }
        // Without an image and with no lines cut, boxHeight can still be 0; the font height then serves
        // as the minimum default height.
        setDefaultHeight(boxHeight);
    }

    void paint(final Graphics g)
    {
        // variables for drawing
        int dw = 0;
        int ch = 0;
        int dh = 0;
        Image img = null;
        String text = null;
        int[] brPos = null;
        int brCount = 0;
        int imgTop = 0;
        int textBase = 0;
        int width = 0;
        int height = 0;
        int imgWidth = 0;
        int imgHeight = 0;
        // read instance variables
        synchronized (this) {
            // paint works on this snapshot, including a copy of brPos, so a concurrent layout
            // cannot change the line table while lines are drawn.
            img = image;
            imgWidth = image_width;
            imgHeight = image_height;
            if (this.text != null) {
                text = new String(this.text);
            }
            brPos = new int[this.brPos.length];
            for (int i = 0; i < this.brPos.length; i++) {
                brPos[i] = this.brPos[i];
            }
            brCount = this.brCount;
            imgTop = this.imageTop;
            textBase = this.textBase;
            width = this.width;
            height = this.height;
        }
        // check text argument
        if (img != null) {
            // Applies the same null and empty substitution as layout, so the stored line indices
            // address the same string.
            if (text == null) {
                text = "";
            } else if ("".equals(text)) {
                text = "  ";
            }
        } else if (text == null || "".equals(text)) {
            text = "  ";
        }
        // prepare drawing
        ch = userFont.getHeight();
        dh = userFont.getDescent();
        userFont.getAscent();
        g.lock();
        // drawing button
        g.setFont(userFont);
        g.setColor(bgcolor);
        g.fillRect(x, y, width, height);
        g.setColor(this.color);
        // drawing images
        if (img != null) {
            int image_width = imgWidth;
            int image_height = imgHeight;
            // The image is clipped to the widget less 2 pixels of frame on each side.
            if (image_width+4 >= width) {
                image_width = width-4;
            }
            if (image_height+4 >= height) {
                image_height = height-4;
            }
            // drawing image frame
            if (this.enabled) {
                // Focus without press draws a 2 pixel line one pixel larger; otherwise a 1 pixel
                // frame is drawn. Disabled buttons get no frame.
                if (this.focused && !pressed) {
                    g.setLineStyle(2, Graphics.LINE_STYLE_NORMAL);
                    g.drawRect(x+1, y+imgTop+1,
                            image_width+2, image_height+2);
                } else {
                    g.drawRect(x+1, y+imgTop+1,
                            image_width+1, image_height+1);
                }
            }
            g.setColor(bgcolor);
            g.fillRect(x+2, y+imgTop+2, image_width, image_height);
            // drawing image
            try {
                g.drawImage(img, x+2, y+imgTop+2, 0, 0, image_width, image_height);
            } catch (UIException e) {
                // image drawing failures are ignored
            }
            // forward image & text label
            dw = imgWidth+4;
            if (dw > width) {
                dw = 0;
            }
        }
        // drawing text label
        int bgColor = this.bgcolor;
        int color = this.color;
        int baseLine = textBase;
        int beginIndex = 0;
        int endIndex = 0;
        int dwx;
        // for each line ...
        for (int i = 0; i < brCount; i++) {
            endIndex = brPos[i];
            int cr = 0;
            // A trailing "\r\n" or "\n" kept in the line end is left out of the drawn text, and cr
            // steps past it for the next line; a zero-length line, left beside an image when
            // nothing fit, draws nothing.
            if (endIndex - beginIndex==0) {
                // empty
            } else if (endIndex - beginIndex>1 && text.charAt(endIndex-2)=='\r' && text.charAt(endIndex-1)=='\n') {
                endIndex -= 2;
                cr = 2;
            } else if (text.charAt(endIndex-1) == '\n') {
                endIndex -= 1;
                cr = 1;
            }
            dwx = userFont.stringWidth(text, beginIndex, endIndex-beginIndex);
            // set background & text colors
            bgColor = this.bgcolor;
            color = this.color;
            // Focused and not pressed swaps the colours to highlight the line; enabled but
            // unfocused lines get an underline at baseline plus descent, skipped at zero width;
            // pressed or disabled lines keep the plain colours.
            if (enabled) {
                if (focused) {
                    if (!pressed) {
                        bgColor = this.color;
                        color = this.bgcolor;
                    }
                } else {
                    // underline
                    g.setColor(this.color);
                    if (dwx != 0)
                    g.drawLine(x+dw, y+baseLine+dh,
                            x+dw+dwx, y+baseLine+dh);
                }
            }
            // draw string
            g.setColor(bgColor);
            // Paints the line background from its top (baseline - ch + dh) for ch pixels before
            // the glyphs are drawn.
            g.fillRect(x+dw, y+baseLine-ch+dh,
                            dwx, ch);
            g.setColor(color);
            g.drawString(text, beginIndex, endIndex-beginIndex, x+dw, y+baseLine);
            // proceed line
            dw = 0;
            baseLine += ch+1;
            beginIndex = endIndex + cr;
        }
        g.unlock(false);
    }
}
