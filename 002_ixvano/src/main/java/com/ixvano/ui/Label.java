/*
 * Component that shows one line of text with LEFT, CENTER or RIGHT alignment. Changing the text or
 * the font recomputes the preferred size from the font, passes it to setDefaultWidth and
 * setDefaultHeight, and then asks the containing panel, if there is one, to lay out again. The
 * text and size fields are written and read under the object's lock. paint works from a snapshot
 * of them, centers the text vertically and cuts it at a line break when the width is too small.
 */
package com.ixvano.ui;

import com.ixvano.lang.XString;

/**
 * 文字列を表示する部品を実現します。<br>
 * プラットフォームによっては機種依存文字や、外字、絵文字に対し正しく表示できない場合があるため、動作の保証は<br>
 * できません。<br>
 * 例：<br>
 * <pre>{@code public class LabelSample{Panel p=new Panel();Label l =new Label("Label");public LabelSample(){l.setWidth(86);l.setHeight(20);p.add(l);p.repaint();}}}
 * </pre>
 */
public final class Label extends Component {

    /**
     * 表示位置を左寄せに指定します。<br>
     *
     */
    public static final int LEFT = 0;

    /**
     * 表示位置を中央に指定します。<br>
     *
     */
    public static final int CENTER = 1;

    /**
     * 表示位置を右寄せに指定します。<br>
     *
     */
    public static final int RIGHT = 2;

    private String label;

    private int alignment;

    /**
     * Pixel width of the current text in the current font, or of "mm" when the text is empty.
     * paint compares it with the actual width to choose an alignment case.
     */
    private int defaultWidth;

    /**
     * 空の文字列 ("") 、幅・高さ自動のLabelを構築します。<br>
     * 属性のデフォルト値は以下の通りです。<br>【前景色】Frame.getDefaultForegroundColor()の値<br>【背景色】Frame.getDefaultBackgroundColor()の値〔透明〕<br>【フォント】Font.getDefaultFont()の値<br>【寄せ】CENTER<br>【幅】0 (自動調整)<br>【高さ】0 (自動調整) <br>
     */
    public Label() {
        this("", CENTER);
    }

    /**
     * 引数の文字列に基づいて、幅・高さ自動の Label を構築します。<br>
     * 属性のデフォルト値は以下の通りです。<br>【前景色】Frame.getDefaultForegroundColor()の値<br>【背景色】Frame.getDefaultBackgroundColor()の値〔透明〕<br>【フォント】Font.getDefaultFont()の値<br>【寄せ】CENTER<br>【幅】0 (自動調整)<br>【高さ】0 (自動調整) <br>
     * @param label 表示させる文字列、nullでも可、その場合デフォルト値が表示文字列となります。
     */
    public Label(String label) {
        this(label, CENTER);
    }

    /**
     * 引数のXStringに基づいて、中央寄せの Label を構築します。<br>
     * @param label 表示させる文字列、nullの場合表示文字列は空文字になります。
     */
    public Label(XString label) {
        this(label, CENTER);
    }

    /**
     * 引数の文字列、寄せ d に基づいて、幅・高さ自動の Label を構築します。<br>
     * 属性のデフォルト値は以下の通りです。<br>【前景色】Frame.getDefaultForegroundColor()の値<br>【背景色】Frame.getDefaultBackgroundColor()の値〔透明〕<br>【フォント】Font.getDefaultFont()の値<br>【寄せ】CENTER<br>【幅】0 (自動調整)<br>【高さ】0 (自動調整) <br>
     * @param label 表示させる文字列、nullでも可、その場合デフォルト値が表示文字列となります。
     * @param alignment 表示位置を指定します。LEFT / CENTER / RIGHT のみ有効です。
     */
    public Label(String label, int alignment) {
        setText(label);
        setAlignment(alignment);
    }

    /**
     * 引数のXString、寄せに基づいて Label を構築します。<br>
     * @param label 表示させる文字列、nullの場合表示文字列は空文字になります。
     * @param alignment 表示位置を指定します。LEFT / CENTER / RIGHT のみ有効です。
     */
    public Label(XString label, int alignment) {
        setText(label);
        setAlignment(alignment);
    }

    /**
     * 文字列を変更します。<br>
     * @param label 表示したい文字列を指定します、nullの場合表示文字列は空文字になります。
     */
    public void setText(String label) {
        // null is stored as the empty string, so label is never null when paint or setFont reads
        // it.
        if (label == null) label = "";

        synchronized (this) {
            this.label = label;
            if (label.length() == 0)
            {
                // An empty label gets the width of "mm", so it keeps a default width instead of
                // zero.
                defaultWidth = userFont.stringWidth("mm");
            }
            else
            {
                defaultWidth = userFont.stringWidth(label);
            }
            setDefaultWidth(defaultWidth);
            setDefaultHeight(userFont.getHeight());
        }

        // layout runs outside the lock, after the new sizes are already in place.
        if (panel != null)
            panel.layout();
    }

    /**
     * XStringで文字列を変更します。<br>
     * @param label 表示したい文字列を指定します、nullの場合表示文字列は空文字になります。
     */
    public void setText(XString label) {
        if (label == null) {
            setText("");
        } else {
            setText(UiPrivateXString.loadXStringValue(label));
        }
    }

    /**
     * 表示位置を設定します。<br>
     * @param alignment 表示位置（寄せ）を指定します。LEFT / CENTER / RIGHT のみ有効です。
     */
    public void setAlignment(int alignment) {
        // The value is checked before assignment, so an invalid value leaves the old alignment in
        // place.
        if (alignment != CENTER && alignment != LEFT && alignment != RIGHT) {
            throw new IllegalArgumentException("Invalid alignment");
        }
        this.alignment = alignment;

        if (panel != null)
            panel.layout();
    }

    /**
     * 表示フォントを設定し、Label のデフォルトの幅、高さを再設定します。<br>
     * @param font Labelの表示時に使用するフォント。nullが指定された場合はDefaultFontが採用されます。
     */
    public void setFont(Font font) {
        super.setFont(font);
        synchronized (this) {
            // The sizes are recomputed from userFont after super.setFont, so they match whichever
            // font the superclass has now stored.
            if (label.length() == 0)
            {
                defaultWidth = userFont.stringWidth("mm");
            }
            else
            {
                defaultWidth = userFont.stringWidth(label);
            }
            setDefaultWidth(defaultWidth);
            setDefaultHeight(userFont.getHeight());
        }

        if (panel != null)
            panel.layout();
    }

    void paint(Graphics g) {
        int fontHeight = userFont.getHeight();
        int fontAscent = userFont.getAscent();
        int w, h;
        String l;
        int dw;
        // Size, text and default width are copied under the lock, so one paint pass uses
        // consistent values even if setText runs at the same time. alignment is read without the
        // lock.
        synchronized (this) {
            w = width;
            h = height;
            l = label;
            dw = defaultWidth;
        }
        int offsetX = x;
        // This baseline centers the font vertically. With h=20, font height 12 and ascent 10, the
        // text is drawn at y+4+10, that is y+14.
        int offsetY = y + ((h - fontHeight) / 2) + fontAscent;
        g.setColor(bgcolor);
        g.fillRect(offsetX, y, w, h);
        g.setColor(color);
        g.setFont(userFont);

        // When the label is wider than the text, the spare space w-dw sets the start. For example,
        // w=100 and dw=60 puts RIGHT text at x+40 and CENTER text at x+20.
        if (w > dw) {
            if (alignment == LEFT) {
                g.drawString(l, offsetX, offsetY);
            } else if (alignment == RIGHT) {
                g.drawString(l, offsetX + (w - dw), offsetY);
            } else if (alignment == CENTER) {
                g.drawString(l, offsetX + ((w - dw) / 2), offsetY);
            }
        } else if (w < dw) {
            // 幅に収まらない場合は行折り返し位置で切り詰める
            int breakpos = userFont.getLineBreak(l, 0, l.length(), w);
            String work = l;
            // A break position of 0 or less keeps the whole string, which is then drawn wider than
            // the label.
            if (breakpos > 0) {
                work = work.substring(0, breakpos);
            }
            if (alignment == LEFT) {
                g.drawString(work, offsetX, offsetY);
            } else if (alignment == RIGHT) {
                // The offsets use the width of the cut string, not dw, so RIGHT and CENTER place
                // the shortened text within w.
                g.drawString(work, offsetX + (w - userFont.stringWidth(work)), offsetY);
            } else if (alignment == CENTER) {
                g.drawString(work, offsetX + ((w - userFont.stringWidth(work)) / 2), offsetY);
            }
        } else {
            // On an exact fit, every alignment draws at the left edge; the result is the same
            // because there is no spare space.
            g.drawString(l, offsetX, offsetY);
        }
    }

}
