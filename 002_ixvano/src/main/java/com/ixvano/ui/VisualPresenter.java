package com.ixvano.ui;

import java.util.Hashtable;

/**
 * 画像メディア再生用のMediaPresenter.
 */
public class VisualPresenter extends Component implements MediaPresenter {

    /**
     * 画像メディアの再生中.
     */
    public static final int VISUAL_PLAYING = 1;
    
    /**
     * 画像メディアの停止中.
     */
    public static final int VISUAL_STOPPED = 2;
    
    /**
     * 再生終了.
     */
    public static final int VISUAL_COMPLETE = 3;
    
    /**
     * 画像の横位置.
     */
    public static final int IMAGE_XPOS = 1;
    
    /**
     * 画像の縦位置.
     */
    public static final int IMAGE_YPOS = 2;
    
    /**
     * ベンダー定義MediaEventの下限値.
     */
    protected static final int MIN_VENDOR_VISUAL_EVENT = 64;

    /**
     * ベンダー定義MediaEventの上限値.
     */
    protected static final int MAX_VENDOR_VISUAL_EVENT = 127;

    /**
     * ベンダー定義Attributeの下限値.
     */
    protected static final int MIN_VENDOR_ATTR = 64;

    /**
     * ベンダー定義Attributeの上限値.
     */
    protected static final int MAX_VENDOR_ATTR = 127;

    private MediaImageImpl mediaImage;

    private MediaListener listener;

    int image_xpos = 0;

    int image_ypos = 0;

    // True if playback was actually started on screen.
    // If the presenter is hidden while playing, the image is paused;
    // when it is shown again, a paused image is restarted, otherwise
    // playback is started.
    private boolean isPlayedAtShow = false;
    // To keep event firing type when hidden/shown is invoked. isPlayedAtShow is
    // not picky enough.
    private int fireEventType = 0;

    private boolean positionFixed_x = false, positionFixed_y = false;

    private static Hashtable presenters = new Hashtable();

    /**
     * VisualPresenterのインスタンスを生成.
     * デフォルトで標準フォントの幅の2倍と高さが設定される。
     * 画像データは未設定。
     */
    public VisualPresenter() {
        setDefaultWidth(Font.defaultWidth * 2);
        setDefaultHeight(Font.defaultHeight);
    }

    /**
     * このComponentの内部のレイアウトを再計算する.
     */
    synchronized void layout() {
        super.layout();
        int frame_width = this.width;
        int frame_height = this.height;
        // Centring waits until the image is ready; until then the flags stay false and a later
        // layout retries.
        if (mediaImage != null && mediaImage.ready() ) {
            // Initial position to be centered if canvas is bigger than image.
            if (!positionFixed_x) {
                int image_width = mediaImage.getWidth();
                if (frame_width > image_width) {
                    // The offset is negative when the frame is wider, since paint draws at x -
                    // image_xpos; a 100-wide frame and 60-wide image give -20, drawing the image
                    // at x + 20, centred.
                    image_xpos = (image_width - frame_width) / 2;
                }
                // The flag is set even when no centring happened, so later layouts never overwrite
                // a position chosen here or via setAttribute.
                positionFixed_x = true;
            }
            if (!positionFixed_y) {
                int image_height = mediaImage.getHeight();
                if (frame_height > image_height) {
                    image_ypos = (image_height - frame_height) / 2;
                }
                positionFixed_y = true;
            }
        }
    }
    
    /** 画像データをセットする.
     * @param mediadata 画像データ
     * @throws UIException
     * 画像の再生中
     * @throws NullPointerException
     * mediadataがnull
     * @throws UIException
     * mediadataがMediaImageでない
     * @see MediaImage
     */
    public void setData(MediaData mediadata) {
        if (mediaImage != null) {
            // An image that is not ready is not treated as playing, so replacement is allowed
            // then.
            if (mediaImage.ready() && mediaImage.isPlaying()) {
                throw new UIException(UIException.ILLEGAL_STATE, "Can't set media image while playing");
            }
        }
        if (mediadata == null) {
            throw new NullPointerException();
        }
        if (!(mediadata instanceof MediaImage)) {
            throw new UIException(4, "Unknown media data");
        }
        // The cast is safe only because MediaImage data is assumed to be MediaDataImpl; a ready
        // check rejects unusable data before setImage.
        if (!((MediaDataImpl)mediadata).ready()) {
            throw new UIException(UIException.ILLEGAL_STATE, "Media data is not usable");
        }
        setImage((MediaImage)mediadata);
    }

	/** 画像をセットする.
	 * @param image 画像のMediaImage
	 * @throws UIException
	 * 画像の再生中
	 * @throws NullPointerException
	 * imageがnull
	 * @throws UIException
	 * imageがMediaImageImplでない
	 * @throws UIException
	 * imageが利用可能でない
	 */
	public void setImage(MediaImage image) {
	    synchronized(this) {
	        if (mediaImage instanceof MediaImageImpl) {
	            if (mediaImage.ready() && mediaImage.isPlaying()) {
	                throw new UIException(UIException.ILLEGAL_STATE, "Media image can't be set while playing");
	            }
	        }
	        if (image == null) {
	            throw new NullPointerException();
	        }
	        if (!(image instanceof MediaImageImpl)) {
	            throw new UIException(4, "Unknown media image");
	        }
	        if (!((MediaImageImpl)image).ready()) {
	            throw new UIException(UIException.ILLEGAL_STATE, "Media image is not usable");
	        }
	        // The old image's id leaves the event table only once the new image has passed
	        // validation, so a refused image leaves the old one's events registered.
	        if (mediaImage instanceof MediaImageImpl) {
	            Integer id = new Integer(mediaImage.mediaID);
	            presenters.remove(id);
	        }
	        mediaImage = (MediaImageImpl) image;
	        setDefaultWidth(image.getWidth());
	        setDefaultHeight(image.getHeight());
	        int mediaID = ((MediaImageImpl)image).mediaID;
	        Integer id = new Integer(mediaID);
	        // Registering by media id lets fireMediaEvent route native events back to this
	        // presenter; a second presenter with the same image replaces the first.
	        presenters.put(id, this);
	    }
	    // Layout runs outside the lock so panel layout does not hold this presenter's monitor.
	    if (panel != null) {
	        panel.layout();
	    }
    }

    /**
     * 登録されたMediaImageを返す.
     * 未登録の場合はnullを返す.
     * @return 登録されたMediaImageまたはnull
     * @see #setData(MediaData)
     */
    public MediaResource getMediaResource() {
        return mediaImage;
    }

	/** 画像メディアの再生を開始する.
	 * @throws UIException
	 * 画像が設定されていない
	 * @throws UIException
	 * 画像が利用可能でない
	 */
	public void play() {
	    if (mediaImage == null) {
            throw new UIException(UIException.ILLEGAL_STATE, "Media image is not set");
	    }
        if (!mediaImage.ready()) {
            throw new UIException(UIException.ILLEGAL_STATE, "Media image is not usable");
        }
        // Playback starts only when the presenter is visible on the current frame; otherwise it is
        // deferred until shown().
        if (panel != null && visible &&
            panel == Display.current_frame) {
            mediaImage.play(this, x - image_xpos, y - image_ypos, bgcolor);
            // Set playing flag ON.
            isPlayedAtShow = true;
        } else {
            // Not on screen now; playback starts when shown.
            isPlayedAtShow = false;
        }
        // Recorded even when playback was deferred, so shown() knows to start or resume.
        fireEventType = VISUAL_PLAYING;
	}

	/** 画像メディアの再生を終了する.
	 * @throws UIException
	 * 画像が設定されていない
	 * @throws UIException
	 * 画像が利用可能でない
	 */
	public void stop() {
        if (mediaImage == null) {
	        throw new UIException(UIException.ILLEGAL_STATE, "Media image is not set");
	    }
        if (!mediaImage.ready()) {
            throw new UIException(UIException.ILLEGAL_STATE, "Media image is not usable");
        }
        // On screen the stop takes effect directly and no deferred event is kept.
        if (panel != null && visible &&
                panel == Display.current_frame) {
            mediaImage.stop();
            fireEventType = 0;
        } else {
            // A "stopped" event is delivered on the next shown() only
            // if playback had actually been started.
            if (isPlayedAtShow) {
                mediaImage.stop();
                fireEventType = VISUAL_STOPPED;
            } else {
                fireEventType = 0;
            }
        }
        // Reset flag.
        isPlayedAtShow = false;
	}

    /**
     * Attributeの値を設定する.
     *
     * 不明なattrに対しては何もしない.
     */
    public void setAttribute(int attr, int val) {
        if (attr == IMAGE_XPOS) {
            image_xpos = val;
            // Marking the axis fixed keeps layout from re-centring over an explicit position.
            positionFixed_x = true;
            this.repaint();
        } else if (attr == IMAGE_YPOS) {
            image_ypos = val;
            positionFixed_y = true;
            this.repaint();
        }
    }

    /**
     * MediaListenerを登録する.(インスタンスのデフォルトは未登録).
     * @see MediaListener
     */
    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    /**
     * メディアイベントを伝播する.
     */
    static void fireMediaEvent(int eventType, int mediaID) {
        Integer t = new Integer(mediaID);
        VisualPresenter p = (VisualPresenter)presenters.get(t);
        // Don't fire event while OBEX uses the resources.
        if (p != null && p.panel != null && p.visible &&
                p.panel == Display.current_frame &&
                !IApplication.getObexUseResource()) {
          MediaListener l = p.listener;
          if(l != null) {
            l.mediaAction(p, eventType, mediaID);
          }
        }
    }
    
    boolean setupClipping(Graphics g) {
        if (super.setupClipping(g) == false) {
            // An empty clip outside the screen makes the paint draw nothing while still returning
            // true, so paint is still called.
            g.setClipInternal(-1, -1, 0, 0);
        }
        return true;
    }

    void paintIfVisible(Graphics g) {
        // Hidden presenters still run paint, but with an empty clip, so nothing becomes visible.
        if (!visible) {
            g.setClipInternal(-1, -1, 0, 0);
        }
        this.paint(g);
    }
    
    void paint(Graphics g) {
        // Fields are copied to locals so one paint uses a consistent image and bounds even if they
        // change meanwhile.
        MediaImageImpl image = mediaImage;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        
        g.setColor(bgcolor);
        g.fillRect(x, y, width, height);
        
        if (image == null) {
            return;
        }
        if (image.ready() ) {
            image.paint(g, x - image_xpos, y - image_ypos, bgcolor);
        }
    }

    /**
     * Panel非表示時に呼び出される.
     *
     * 再生中であれば画像メディアの再生を一時停止する.
     */
    void hidden() {
        if (mediaImage != null && mediaImage.ready() ) {
            // Check status of image.
            if (mediaImage.isPlaying()) {            
                mediaImage.pause();
            } else {
                // Nothing was playing, so any pending event type is discarded and shown() will not
                // replay it.
                fireEventType = 0;            
            }
        }
    }
  
    /**
     * Panel表示時に呼び出される.
     * hidden()で画像メディアの再生を中止している場合には再開する.
     */
    void shown() {
        if (panel != null && visible &&
            mediaImage != null &&
            mediaImage.ready()) {
            if (fireEventType == VISUAL_PLAYING) {
                if (isPlayedAtShow) {
                    // Resuming fires VISUAL_PLAYING by hand, since restart does not report itself
                    // as a new play.
                    if (mediaImage.isPause()) {
                        // We need to explicitly fire event because this is restart.
                        fireMediaEvent(VISUAL_PLAYING, mediaImage.mediaID);
                        mediaImage.restart();
                    }
                } else {
                    // play() was called while off screen, so playback begins now for the first
                    // time.
                    mediaImage.play(this, x - image_xpos, y - image_ypos, bgcolor);
                }
                isPlayedAtShow = true;
            } else if (fireEventType == VISUAL_STOPPED) {
                // We need to explicitly fire event because this is not during "play".
                fireMediaEvent(VISUAL_STOPPED, mediaImage.mediaID);
                fireEventType = 0;
            }
        }
    }

    
    /**
     * Panelに追加された時に呼び出される.
     * これを受けて、再生中のメディアイベントを再開する.
     */
    void addedTo(Panel panel) {
        super.addedTo(panel);
        // Being added to a panel is treated like becoming visible, so deferred playback or events
        // are handled.
        shown();
    }

    /**
     * 表示状態を設定する.
     * 非表示から表示に変わった場合はshown()を、表示から非表示に変わった場合は
     * hidden()を呼び出す.
     */
    public void setVisible(boolean vis) {
        boolean old = visible;
        super.setVisible(vis);
        // Only real transitions call shown() or hidden(); repeated calls with the same value do
        // nothing extra.
        if (vis) {
            if (!old) {
                shown();
            }
        } else {
            if (old) {
                hidden();
            }
        }
    }
}
