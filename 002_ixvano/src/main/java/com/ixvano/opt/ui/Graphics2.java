/*
 * Extends Graphics with a coordinate mode, a packed render mode, numeric and frame drawing, sprite
 * sets and tile maps, mostly by forwarding to super or to native methods. setRenderMode checks an
 * operation and two 0-255 ratios, then packs them into one int for native code. drawSpriteSet
 * checks the requested range, then draws each visible sprite with drawImage0, using that sprite's
 * own position, size, source offset, flip mode and render mode. drawImageMap walks the visible
 * window of a byte map. It draws the image each cell selects at a position offset by the cell
 * size, and skips empty cells.
 */
package com.ixvano.opt.ui;

import com.ixvano.ui.Graphics;
import com.ixvano.ui.Image;
import com.ixvano.ui.MediaImage;
import com.ixvano.ui.UIException;

public class Graphics2
    extends Graphics
{
	public static final int CM_NORMAL = 0;

	public static final int CM_ZOOM = 0x0100;
    public static final int FLIP_NONE       = 0;

    public static final int FLIP_HORIZONTAL = 1;

    public static final int FLIP_VERTICAL   = 2;

    public static final int FLIP_ROTATE     = 3;

    public static final int OP_REPL = 0;

    public static final int OP_ADD = 1;

    public static final int OP_SUB = 2;

	protected Graphics2(){
		super();
	}


	public void setCoordinateMode(int coordinate){
		setCoordinateMode0(coordinate);
	}
	
	public void setFlipMode(int flipMode){
		super.setFlipMode(flipMode);
	}

    /**
     * Only OP_REPL, OP_ADD and OP_SUB are accepted, and both ratios must be in 0 to 255.
     */
    public void setRenderMode(int op,int srcRatio,int dstRatio) {
        if(op < OP_REPL || op > OP_SUB){
            throw new IllegalArgumentException("Invalid operation");
        }
        if((srcRatio < 0 || srcRatio > 255)
                || (dstRatio < 0 || dstRatio > 255)){
            throw new IllegalArgumentException("Src/dstRatio is out of range");
        }
        // srcRatio goes in bits 24-31, dstRatio in bits 16-23 and op in bits 8-15. OP_ADD with
        // ratios 255 and 128 gives 0xFF800100.
        setRenderMode0(op << 8 | srcRatio << 24 | dstRatio << 16);
    }
	
    public void setPixel(int x,int y){
        super.setPixel(x, y);
    }

	public void setPixel(int x,int y,int color){
		super.setPixel( x, y, color);
	}
	
	public int getPixel(int x,int y){
		return super.getPixel( x, y);
	}

	public Image getImage(int x,int y,int width,int height){
		return getImage0( x, y,  width,  height);
	}

	public void drawNumber(int x, int y, int number, int maxDigit){
		drawNumber0(x,  y,  number,  maxDigit);
	}
	
	public void drawScaledImage(Image image,int dstX, int dstY, int dstWidth, int dstHeight,int srcX, int srcY, int srcWidth, int srcHeight){
		super.drawScaledImage( image, dstX,  dstY,  dstWidth,  dstHeight, srcX,  srcY,  srcWidth,  srcHeight);
	}

	public void drawNthImage(MediaImage image,int x, int y,int nth){
		drawNthImage0(image,x,y,nth);
	}
	
	public void drawSpriteSet(SpriteSet spriteSet) {
		// This draws every sprite from index 0 to getCount().
		drawSpriteSet(spriteSet, 0, spriteSet.getCount());
	}

	public void drawSpriteSet(SpriteSet spriteSet, int index, int num) {
		// The range must fit the sprite array. Index 3 with num 2 needs at least 5 sprites.
		if(index < 0 || num < 0 || index + num > spriteSet.getSprites().length) throw new ArrayIndexOutOfBoundsException();
		
		for(int i = 0; i < num; i++) {
			Sprite sprite = spriteSet.spriteList[index + i];
			// Invisible sprites are skipped without touching their image.
			if(sprite.visible == false) continue;
			
			// fails early if the sprite has no image
			sprite.image.getWidth();
			
			drawSprite(sprite);
		}
	}
	
	private void drawSprite(Sprite sprite) {
		// The native call on the sprite's image always comes before drawImage0.
		succeedCapsuledStatus(sprite.image);
		
		drawImage0(sprite.image, sprite.dx, sprite.dy, sprite.getWidth(), sprite.getHeight(), sprite.sx, sprite.sy, sprite.flipMode, sprite.renderMode);
	}

	private native void succeedCapsuledStatus(Image image);

	public void drawImageMap(ImageMap map, int x, int y) {
		// Both arrays are checked before anything is drawn, so a missing one draws nothing.
		if(map.mapData == null || map.images == null) throw new NullPointerException();
		
		for(int j = 0; j < map.win_height; j++) {
			for(int i = 0; i < map.win_width; i++) {
				// The index is row-major over the full map. With map_width 10, win_x 2, win_y 1, i
				// 3 and j 0, it is 10*1 + 2 + 3 = 15.
				int index = map.map_width * (map.win_y + j) + map.win_x + i;
				byte imageIndex = map.mapData[index];
				// A cell value of -1 marks an empty cell.
				if(imageIndex == -1) continue;
				
				try {
					// A UIException is swallowed per cell, so one failed cell does not stop the
					// rest of the window.
					drawImage(map.images[imageIndex], x + map.cell_width * i, y + map.cell_height * j);
				} catch(UIException e) {
				}
			}
		}
	}

	private static native int getIntermediateColor0(int color1, int color2, int transRatio);
	private native void drawNthImage0(MediaImage image,int x, int y,int nth);
	private native void drawNumber0(int x, int y, int decimalNumber, int maxDigit);
	private native Image getImage0(int x,int y,int width,int height);
	private native void setCoordinateMode0(int coordinate);
	private native void setRenderMode0(int renderMode);
	private native void drawImage0(Image image,int x,int y,int width,int height,int startX,int startY,int flipMode,int renderMode);
	
	/**
	 * Forwards the two colours and the ratio unchanged to native code.
	 */
	public static int getIntermediateColor(int color1, int color2 , int transRatio){
		return getIntermediateColor0( color1,  color2 , transRatio);
	}
}
