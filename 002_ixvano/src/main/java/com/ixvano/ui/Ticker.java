/*
 * Scrolls one line of text leftward across a bordered box. A shared helper is given the ticker on
 * its first paint and drops it when hidden, so the next paint registers it again. Each advance
 * shifts the text two pixels left and, once it has scrolled fully past the left edge, restarts it
 * at the right edge. The text width is cached whenever the text or the font changes, for that wrap
 * test.
 */
package com.ixvano.ui;

import com.ixvano.lang.XString;

public final class Ticker extends Component {

    /**
     * One helper is shared by every ticker.
     */
    private static TickerHelper helper = new TickerHelper();

    private String text;
    private int textWidth;

    /**
     * Horizontal offset of the text from the left edge; it goes negative as the text scrolls.
     */
    private int pos;

    private boolean isShown = false;

    public Ticker() {
        this("");
    }

    public Ticker(String string) {
        super();
        setText(string);
        setDefaultWidth(Display.getWidth() - 2);
        setDefaultHeight(userFont.getHeight() + 4);
    }

    public Ticker(XString xstring) {
        super();
        setText(xstring);
        setDefaultWidth(Display.getWidth() - 2);
        setDefaultHeight(userFont.getHeight() + 4);
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        synchronized (this) {
            this.text = text;
            textWidth = userFont.stringWidth(text);
        }
        repaint();
    }

    public void setText(XString xstring) {
        if (xstring == null) {
            setText("");
        } else {
            setText(UiPrivateXString.loadXStringValue(xstring));
        }
    }

    public void setFont(Font font) {
        super.setFont(font);
        synchronized (this) {
            setDefaultHeight(userFont.getHeight() + 4);
            textWidth = userFont.stringWidth(text);
        }
        if (panel != null) {
            panel.layout();
        }
    }

    void shown() {
        helper.add(this);
    }

    synchronized void hidden() {
        helper.remove(this);
        isShown = false;
    }

    void advance() {
        synchronized (this) {
            pos -= 2;
            // For example, with textWidth 50 and width 100, moving to -52 leaves the text fully
            // off the left edge, so pos restarts at 99.
            if (pos + textWidth < 0) {
                pos = width - 1;
            }
        }
        repaint();
    }

    void paint(Graphics g) {
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        String str = this.text;

        // The ticker registers with the helper when its panel is shown, else on its first paint;
        // hidden unregisters it so the next paint registers it again.
        if (!isShown) {
            shown();
            isShown = true;
        }

        g.setColor(bgcolor);
        g.fillRect(x, y, width, height);
        g.setColor(color);
        g.setFont(userFont);
        g.drawRect(x, y, width - 1, height - 1);
        // The baseline centers the font height in the box; with the default height of the font
        // height plus 4, the text sits 2 pixels down plus the ascent.
        g.drawString(str, x + pos + 1, y + 1 + (height - userFont.getHeight()) / 2 + userFont.getAscent());
    }
}
