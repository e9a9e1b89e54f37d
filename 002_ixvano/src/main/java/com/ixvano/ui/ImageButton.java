/*
 * A button that draws an optional image inside a 2-pixel frame. The frame shows whether the button
 * is enabled and focused. setImage sizes the button's default width and height to the image plus 4
 * pixels, then asks the owning panel to lay out again.
 */
package com.ixvano.ui;

/**
 * ボタンに画像を表示した形のボタンを表すクラスである。
 * 
 */
public class ImageButton extends AbstractButton {

    /** 画像 */
    private Image image;


    /**
     * 画像なしのImageButtonを作成するコンストラクタである。
     */
    public ImageButton() {
        // 幅は画面幅の1/4、高さはフォントの高さに4を足した値となる。
        super();

        setDefaultWidth(Display.getWidth() / 4);
        setDefaultHeight(Font.defaultHeight + 4);
    }


    /**
     * 画像付きのImageButtonを作成するコンストラクタである。
     * 
     * @param image
     *            ボタン表面に表示する画像イメージ。
     * @exception NullPointerException
     *                imageがnullの場合に発生する。
     */
    public ImageButton(Image image) {
        super();

        setImage(image);

    }


    /**
     * ボタン表面がこのメソッドで指定された画像で更新される。 ボタンのデフォルト幅およびデフォルト高さがこのメソッドで指定された画像の幅+4、高さ+4に変更される。
     * 
     * 
     * @param image
     *            ボタン表面に表示する画像イメージ。
     * @exception NullPointerException
     *                imageがnullの場合に発生する。
     */
    public void setImage(Image image) { 
        // The image size is read before locking, so a null image throws NullPointerException
        // before any state changes.
        int def_w = image.getWidth() + 4;
        int def_h = image.getHeight() + 4;
        synchronized (this) {
        	this.image = image;
        	setDefaultWidth(def_w);
        	setDefaultHeight(def_h);
        } 
        if (panel != null) {
            // A layout pass is run so that the new default size takes effect; a button not yet on
            // a panel waits for its panel's next layout.
            panel.layout();
        }
    }


    void paint(Graphics g) {
        // get attributes
        int width, height;
        Image img;

        // Width, height and image are read together under the lock that setImage uses, so painting
        // never pairs a new image with an old size.
        synchronized (this) {
            width = this.width;
            height = this.height;
            img = this.image;
        }

        // draw background color
        if (width > 4 && height > 4) {
            g.setColor(bgcolor);
            g.fillRect(x + 2, y + 2, width - 4, height - 4);
        }

        // draw border line
        g.setColor(color);

        // 有効なときのみ枠線を描く
        if (enabled) {
            // draw border line (active)
            if (focused && !pressed) {
                // A focused button that is not being pressed gets a 2-pixel border; otherwise a
                // thinner border is drawn one pixel smaller on each axis.
                if (width > 2 && height > 2) {
                    g.setLineStyle(2, Graphics.LINE_STYLE_NORMAL);
                    g.drawRect(x + 1, y + 1, width - 2, height - 2);
                }
            } else {
                // draw border line (normal)
                if (width > 3 && height > 3) {
                    g.drawRect(x + 1, y + 1, width - 3, height - 3);
                }
            }
        }

        // draw image
        if (img == null) {
            return;
        }

        try {
            int img_width = img.getWidth();
            int img_height = img.getHeight();
            int img_x = x + 2;
            int img_y = y + 2;

            // A smaller image is centred inside the 2-pixel inset. For example, width 30 and image
            // width 20 give img_x = x + 2 + 3. A larger image is cut to the inner width, drawn
            // from its top-left corner.
            if (width > img_width + 4) {
                img_x = x + 2 + (width - 4 - img_width) / 2;
            } else if (width < img_width + 4) {
                img_width = width - 4;
            }

            if (height > img_height + 4) {
                img_y = y + 2 + (height - 4 - img_height) / 2;
            } else if (height < img_height + 4) {
                img_height = height - 4;
            }

            g.drawImage(img, img_x, img_y, 0, 0, img_width, img_height);

        } catch (UIException ae) {
            // A UIException from drawing the image is ignored, leaving the frame and background
            // already drawn.
            return;
        }
    }
}
