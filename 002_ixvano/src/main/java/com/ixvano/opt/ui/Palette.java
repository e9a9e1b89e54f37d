/*
 * Holds a fixed-size table of 24-bit RGB colours that a paletted image can own. Each successful
 * entry write hands the whole table back to that owning image, so the image's colours follow the
 * table.
 */
package com.ixvano.opt.ui;

public class Palette {
	PalettedImage palImage;
	int[] colorTable;
	
	public Palette(int N) {

		if(N <= 0)
			throw new IllegalArgumentException("N is negative");
		colorTable = new int[N];
	}
	public Palette(int[] colors){
		if (colors==null){
			throw new NullPointerException();
		}
		colorTable= new int[colors.length];
		for (int i=0; i<colors.length; i++){
			colorTable[i]=colors[i];
		}
	}
	public int getEntryCount(){
		if (colorTable==null){
			return 0;
		}
		return colorTable.length;
	}
	public void setEntry(int index, int color){
		if(index>=0 && index<colorTable.length){
			// Only values with a zero top byte are accepted: 0x00FF0000 is stored, while
			// 0xFFFF0000 throws.
			if((color&0xff000000)!=0)
				throw new IllegalArgumentException("Invalid color");
			colorTable[index]=color;		
			
			// The owning image re-reads the full table after each single change.
			if(palImage!=null)	palImage.setPalette(this);
			return;
		}else{
			throw new ArrayIndexOutOfBoundsException();
		}
	}
	
	public int getEntry(int index){
		if(index>=0 && index<colorTable.length){
			return colorTable[index];
		}else{
			throw new ArrayIndexOutOfBoundsException();
		}		
	}	
}
