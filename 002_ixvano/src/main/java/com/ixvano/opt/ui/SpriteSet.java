package com.ixvano.opt.ui;

/**
 * An ordered group of sprites drawn together by {@link Graphics2#drawSpriteSet}; later sprites
 * are drawn over earlier ones.
 */
public class SpriteSet {
    Sprite[] spriteList;

    /**
     * Creates a set over the given array; the array is kept, not copied, so later changes to
     * its entries are drawn.
     * @param sprites the sprites
     * @throws NullPointerException if sprites or one of its entries is null
     */
    public SpriteSet(Sprite[] sprites) {
        if (sprites == null) {
            throw new NullPointerException();
        }
        // Entries are checked only here. Because the array is kept, an entry set to null later is
        // not caught.
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                throw new NullPointerException();
            }
        }
        // The array is not copied, so the caller and this set share it.
        spriteList = sprites;
    }

    /**
     * Returns the number of sprites.
     * @return the count
     */
    public int getCount() {
        return spriteList.length;
    }

    /**
     * Returns the sprites.
     * @return the array given to the constructor
     */
    public Sprite[] getSprites() {
        // This returns the shared array, so changes to it through the result change the set.
        return spriteList;
    }

    /**
     * Returns one sprite.
     * @param index the index
     * @return the sprite
     * @throws ArrayIndexOutOfBoundsException if index is out of range
     */
    public Sprite getSprite(int index) {
        // An out-of-range index throws ArrayIndexOutOfBoundsException from the array access.
        return spriteList[index];
    }
}
