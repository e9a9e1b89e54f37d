package com.ixvano.opt.ui;

import com.ixvano.ui.Image;

/**
 * A grid of equal cells, each showing one of a set of images, of which a window is drawn by
 * {@link Graphics2#drawImageMap}. A cell value is an index into the images; -1 leaves the cell
 * empty.
 */
public class ImageMap {
    /**
     * Cells are stored row by row, so column x of row y is at y * map_width + x. The array may be
     * longer than the map needs.
     */
    byte[] mapData;
    Image[] images;
    int map_width;
    int map_height;
    int win_x;
    int win_y;
    int win_width;
    int win_height;
    int cell_width;
    int cell_height;

    /**
     * Creates a map whose window covers the whole map.
     * @param cellWidth the width of a cell in pixels
     * @param cellHeight the height of a cell in pixels
     * @param mapWidth the number of cells in a row
     * @param mapHeight the number of rows
     * @param data the cell values, row by row, or null to set later
     * @param images the images, or null to set later
     * @throws IllegalArgumentException if a size is negative or data is too short
     */
    public ImageMap(int cellWidth, int cellHeight, int mapWidth, int mapHeight, byte[] data,
            Image[] images) {
        // A zero cell size is accepted; only negative sizes are rejected.
        if (cellWidth < 0 || cellHeight < 0) {
            throw new IllegalArgumentException("Cell width or height is negative");
        }
        cell_width = cellWidth;
        cell_height = cellHeight;
        // This also resets the window to the whole map.
        setMapData(data, mapWidth, mapHeight);
        this.images = images;
    }

    /**
     * Replaces the cell values and resets the window to the whole map.
     * @param data the cell values, row by row
     * @param mapWidth the number of cells in a row
     * @param mapHeight the number of rows
     * @throws IllegalArgumentException if a size is negative or data is too short
     */
    public void setMapData(byte[] data, int mapWidth, int mapHeight) {
        if (mapWidth < 0 || mapHeight < 0) {
            throw new IllegalArgumentException("Map width or height is negative");
        }
        // The product is taken in long, because an int overflows. For example, 65536 * 65536 wraps
        // to 0 as an int and would pass any length. Null data skips the check.
        if (data != null && data.length < (long) mapWidth * mapHeight) {
            throw new IllegalArgumentException("Map data is too short");
        }
        mapData = data;
        map_width = mapWidth;
        map_height = mapHeight;
        // New data may be smaller than the old window, so the window is reset to cover the whole
        // new map.
        win_x = 0;
        win_y = 0;
        win_width = mapWidth;
        win_height = mapHeight;
    }

    /**
     * Replaces the images the cell values refer to.
     * @param images the images
     */
    public void setImages(Image[] images) {
        this.images = images;
    }

    /**
     * Sets the part of the map, in cells, that is drawn.
     * @param x the first column
     * @param y the first row
     * @param width the number of columns
     * @param height the number of rows
     * @throws IllegalArgumentException if the window does not lie inside the map
     */
    public void setWindow(int x, int y, int width, int height) {
        // Comparing against map_width - x avoids the overflow x + width could cause. Windows of
        // zero width or height are accepted. For a map 10 wide with x = 4, width can be at most 6.
        if (x < 0 || y < 0 || width < 0 || height < 0
                || width > map_width - x || height > map_height - y) {
            throw new IllegalArgumentException("Window is out of the map");
        }
        win_x = x;
        win_y = y;
        win_width = width;
        win_height = height;
    }
}
