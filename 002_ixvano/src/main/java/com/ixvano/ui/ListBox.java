/*
 * Implements a scrollable list widget with six kinds: single select, radio buttons, check boxes,
 * numbered list, multiple select and a one-line choice box. Items live in `items`, with two
 * parallel vectors: `selectedItems` holds a non-null entry for each selected item, and
 * `capsuledItems` holds a non-null entry for each XString item. For list kinds, releasing the
 * select key enters `selecting` mode, where key events move `cursorPos` and change the selection
 * until the mode ends. For the choice kind, releasing the select key opens a popup and runs a
 * blocking key loop. While `selecting` is set, most public mutators do nothing, and painting can
 * redraw only the two rows that the cursor left and reached.
 */
package com.ixvano.ui;

import com.ixvano.lang.XString;

import java.util.Vector;

public final class ListBox extends Component implements Interactable {
    public static final int      SINGLE_SELECT       = 0;
    public static final int      RADIO_BUTTON        = 1;
    public static final int      CHECK_BOX           = 2;
    public static final int      NUMBERED_LIST       = 3;
    public static final int      MULTIPLE_SELECT     = 4;
    public static final int      CHOICE              = 5;

    private int                  type;
    /**
     * True once a row count has been fixed by the row constructor or by setSize; until then,
     * appends grow `rows` and layout clamps it.
     */
    private boolean              rowsSpecified;
    /**
     * Number of item rows visible at once.
     */
    int                          rows;
    Vector                       items;
    /**
     * For one-selection kinds this is the selected item; for CHECK_BOX and MULTIPLE_SELECT it is
     * the lowest selected index; -1 means nothing is selected.
     */
    int                          selectedIndex;
    int                          cursorPos;
    /**
     * Index of the item drawn in the top row.
     */
    int                          startRow           = 0;
    /**
     * Parallel to `items`: a non-null entry (this list) marks the item at the same index as
     * selected.
     */
    Vector                       selectedItems;

    boolean                      selecting          = false;
    /**
     * moveCursor clears this when the view did not scroll, so update redraws only the old and new
     * cursor rows.
     */
    boolean                      needFullPaint      = true;
    /**
     * Item index last drawn with the cursor highlight; update redraws it to erase the old
     * highlight.
     */
    int                          cursorPosPainted   = -1;
    /**
     * Parallel to `items`: non-null where the item is an XString rather than a String.
     */
    Vector                       capsuledItems;

    public ListBox(int type) {
        if(type < SINGLE_SELECT || type > CHOICE) {
            throw new IllegalArgumentException("Invalid listbox type");
        }
        this.type = type;

        items = new Vector();
        selectedIndex = -1;
        cursorPos = -1;
        selectedItems = new Vector();
        capsuledItems = new Vector();
        // One text row plus a 4-pixel border; `rows` stays 0 until items arrive.
        setDefaultHeight(userFont.getHeight() + 4);
        setDefaultWidth(Display.getWidth() - 2);
    }

    public ListBox(int type, int row) {
        this(type);
        if(row < 0) {
            throw new IllegalArgumentException("Listbox rows is negative");
        }
        selectedIndex = -1;
        rowsSpecified = true;
        // A request for zero rows is treated as one row.
        if(row == 0) {
            row = 1;
        }
        this.rows = row;

        int defaultHeight;
        // A CHOICE box shows one line whatever row count is given. Example: 3 rows with a 12-pixel
        // font gives 3*12+4 = 40 pixels.
        if(type != CHOICE) {
            defaultHeight = row * userFont.getHeight() + 4;
        } else {
            defaultHeight = userFont.getHeight() + 4;
        }
        setDefaultHeight(defaultHeight);
        setDefaultWidth(Display.getWidth() - 2);
    }

    public void setSize(int width, int height) {
        if(width < 0 || height < 0) {
            throw new IllegalArgumentException("Width or height is negative");
        }
        synchronized(this) {
            this.width = width;
            this.height = height;
            explicitSize = true;
            // layout may clamp width and height to the panel, so rows is derived from the clamped
            // height.
            layout();
            if(type != CHOICE) {
                rowsSpecified = true;
                // Example: height 40 with a 12-pixel font gives (40-4)/12 = 3 rows; a box shorter
                // than one row still gets 1.
                rows = (this.height - 4) / userFont.getHeight();
                if(rows == 0) {
                    rows = 1;
                }
            }
        }
        // The panel is laid out outside the lock, after this box's size is settled.
        if(panel != null) {
            panel.layout();
        }
    }

    public void setEnabled(boolean enabled) {
        if(!selecting) {
            super.setEnabled(enabled);
        }
    }

    public void setVisible(boolean visible) {
        if(!selecting) {
            super.setVisible(visible);
        }
    }

    public void requestFocus() {
        super.requestFocus();
    }

    public void setItems(String[] items) {
        if(!selecting) {
            if(items == null) {
                throw new NullPointerException();
            }
            this.items.removeAllElements();
            selectedItems.removeAllElements();
            capsuledItems.removeAllElements();
            selectedIndex = -1;
            cursorPos = -1;
            startRow = 0;
            // Auto-sized lists restart their row count, and appendItem rebuilds it one item at a
            // time.
            if(!rowsSpecified) {
                rows = 0;
            }
            int size = items.length;
            if(size > 0) {
                selectedItems = new Vector(size);
                capsuledItems = new Vector(size);
                // Item 0 of a CHOICE box is marked selected before the items are appended, so a
                // non-empty choice always shows a value.
                if(type == CHOICE) {
                    selectedIndex = cursorPos = 0;
                    selectedItems.addElement(this);
                }
                for(int i = 0;i < size; i++) {
                    appendItem(items[i]);
                }
            }
            if(panel != null) {
                panel.layout();
            }
        }
    }

    public void setItems(XString[] items) {
        if(!selecting) {
            if(items == null) {
                throw new NullPointerException();
            }
            this.items.removeAllElements();
            selectedItems.removeAllElements();
            capsuledItems.removeAllElements();
            selectedIndex = -1;
            cursorPos = -1;
            startRow = 0;
            if(!rowsSpecified) {
                rows = 0;
            }
            int size = items.length;
            if(size > 0) {
                selectedItems = new Vector(size);
                capsuledItems = new Vector(size);
                if(type == CHOICE) {
                    selectedIndex = cursorPos = 0;
                    selectedItems.addElement(this);
                }
                for(int i = 0;i < size; i++) {
                    appendItem(items[i]);
                }
            }
            if(panel != null) {
                panel.layout();
            }
        }
    }

    public void append(String item) {
        if(!selecting) {
            appendItem(item);
            // The first item appended to an empty CHOICE box becomes its selection.
            if(type == CHOICE && selectedIndex == -1) {
                selectedIndex = 0;
                cursorPos = 0;
                selectedItems.setElementAt(this, 0);
            }
            if(panel != null) {
                panel.layout();
            }
        }
    }

    public void append(XString item) {
        if(!selecting) {
            appendItem(item);
            if(type == CHOICE && selectedIndex == -1) {
                selectedIndex = 0;
                cursorPos = 0;
                selectedItems.setElementAt(this, 0);
            }
            if(panel != null) {
                panel.layout();
            }
        }
    }

    /**
     * A null entry in `capsuledItems` marks this item as a plain String.
     */
    private void appendItem(String item) {
        if(item == null) {
            throw new NullPointerException();
        }
        // Counts a row per item for auto-sized lists. The size-zero case avoids counting twice
        // when layout has already raised an empty list's rows from 0 to 1. Example: rows 0 gives 1
        // then 2 after two appends, while rows 1 with no items stays 1 after the first append.
        if(!rowsSpecified && (items.size() != 0 || rows != 1)) {
            rows++;
        }
        items.addElement(item);
        selectedItems.addElement(null);
        capsuledItems.addElement(null);
    }

    private void appendItem(XString item) {
        if(item == null) {
            throw new NullPointerException();
        }
        if(!rowsSpecified && (items.size() != 0 || rows != 1)) {
            rows++;
        }
        items.addElement(item);
        selectedItems.addElement(null);
        // A non-null entry marks this item as an XString, which readers and painters check before
        // casting.
        capsuledItems.addElement(this);
    }

    public void removeAll() {
        if(!selecting) {
            items.removeAllElements();
            selectedIndex = -1;
            cursorPos = -1;
            startRow = 0;
            if(!rowsSpecified) {
                rows = 0;
            }
            selectedItems.removeAllElements();
            capsuledItems.removeAllElements();
            if(panel != null) {
                panel.layout();
            }
        }
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null for an XString item; getXItem is the accessor for those. Vector.elementAt
     * throws for an index out of range.
     */
    public String getItem(int idx) {
        String s = null;
        if(capsuledItems.elementAt(idx) != null) {
        } else {
            s = (String)items.elementAt(idx);
        }
        return s;
    }

    /**
     * Returns null for a plain String item.
     */
    public XString getXItem(int idx) {
        XString xs = null;
        if(capsuledItems.elementAt(idx) != null) {
            xs = (XString)items.elementAt(idx);
        } else {
        }
        return xs;
    }

    public void select(int idx) {
        if(!selecting) {
            selectIndex(idx);
            cursorPos = idx;
            repaint();
            // The event fires only when this box is shown on the current frame; otherwise the
            // selection changes silently.
            if(visible && panel != null && panel == Display.current_frame) {
                panel.fireComponentEvent(this, ComponentListener.SELECTION_CHANGED,
                    selectedIndex);
            }
        }
    }

    void selectIndex(int idx) {
        // Kinds that keep one selection clear the old mark before setting the new one.
        if(type == SINGLE_SELECT || type == CHOICE || type == RADIO_BUTTON || type == NUMBERED_LIST) {
            if(selectedIndex != idx && selectedIndex != -1) {
                selectedItems.setElementAt(null, selectedIndex);
            }
            selectedItems.setElementAt(this, idx);
            selectedIndex = idx;
        } else {
            selectedItems.setElementAt(this, idx);
            // Multi-select kinds add the mark and keep selectedIndex at the lowest mark. Example:
            // with {2,5} selected, selecting 1 moves selectedIndex from 2 to 1.
            if(selectedIndex < 0 || idx < selectedIndex) {
                selectedIndex = idx;
            }
        }
        ensureVisible(idx);
    }

    public void deselect(int idx) {
        if(!selecting) {
            deselectIndex(idx);
            repaint();
            if(visible && panel != null && panel == Display.current_frame) {
                panel.fireComponentEvent(this, ComponentListener.SELECTION_CHANGED,
                    selectedIndex);
            }
        }
    }

    void deselectIndex(int idx) {
        if(type == CHOICE) {
            throw new UIException(UIException.ILLEGAL_STATE, "Can't deselect item in CHOICE ListBox");
        }
        selectedItems.setElementAt(null, idx);
        // If the removed mark was the one selectedIndex reported, it rescans for the lowest
        // remaining mark. Example: deselecting 2 from {2,5} gives 5, and deselecting the last mark
        // gives -1.
        if(selectedIndex == idx) {
            selectedIndex = -1;
            for(int i = 0;i < items.size(); i++) {
                if(selectedItems.elementAt(i) != null) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    public boolean isIndexSelected(int idx) {
        return (selectedItems.elementAt(idx) != null) ? true : false;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setFont(Font f) {
        super.setFont(f);
        if(panel != null) {
            panel.layout();
        }
    }

    /**
     * Parameter `type` is the event kind, and `this.type` is the list kind. Returning false leaves
     * the event for other handlers, which is why a disabled or hidden box never consumes one.
     */
    boolean processEvent(int type, int param) {
        if(!enabled || !visible) {
            return false;
        }

        if(this.type == CHOICE) {
            // Consuming the select press below lets the matching release reach this branch.
            if(type == Display.KEY_RELEASED_EVENT && param == Display.KEY_SELECT) {
                PopupMenu menu = new PopupMenu(this, userFont);
                Display.setCurrent(menu);
                // The popup cursor starts on the current selection.
                cursorPos = this.selectedIndex;
                ensureVisible(cursorPos);
                menu.repaint();
                selecting = true;
                // Run a modal key loop until the select key is pressed again
                int key_event = EventHandler.getKeyEvent();
                for(;;) {
                    // Raw key events carry a pressed flag in bit 256 and the key code in the low 8
                    // bits. Arrow releases move the popup cursor, and a select press ends the
                    // loop.
                    boolean pressed = ((key_event & 256) == 256);
                    int key = key_event & 255;
                    if(pressed && key == Display.KEY_SELECT) {
                        break;
                    }
                    if(!pressed) {
                        if(key == Display.KEY_UP || key == Display.KEY_LEFT) {
                            menu.moveCursor(-1);
                        }
                        if(key == Display.KEY_DOWN || key == Display.KEY_RIGHT) {
                            menu.moveCursor(1);
                        }
                    }
                    key_event = EventHandler.getKeyEvent();
                }
                // Clearing the flag before the event fires re-enables the mutators that ignore
                // calls while selecting.
                selecting = false;
                Display.setCurrent(panel);
                panel.fireComponentEvent(this, ComponentListener.SELECTION_CHANGED,
                    selectedIndex);
                return true;
            } else if(type == Display.KEY_PRESSED_EVENT && param == Display.KEY_SELECT) {
                return true;
            }
            return false;
        }
        if(selecting) {
            if(type == Display.KEY_RELEASED_EVENT) {
                if(param == Display.KEY_SELECT) {
                    if(cursorPos >= 0) {
                        // Check boxes and multiple select toggle the item under the cursor and
                        // stay in selecting mode.
                        if(this.type == MULTIPLE_SELECT || this.type == CHECK_BOX) {
                            if(selectedItems.elementAt(cursorPos) == null) {
                                selectIndex(cursorPos);
                            } else {
                                deselectIndex(cursorPos);
                            }
                            repaint();
                        } else {
                            // Other kinds pick the cursor item, then leave selecting mode, restore
                            // the frame's soft labels and report the change.
                            selectIndex(cursorPos);
                            selecting = false;
                            repaint();
                            ((Frame)panel).impl.showSoftLabel();
                            panel.fireComponentEvent(this, ComponentListener.SELECTION_CHANGED,
                                selectedIndex);
                        }
                    }
                } else if(param == Display.KEY_SOFT1) {
                    selecting = false;
                    repaint();
                    ((Frame)panel).impl.showSoftLabel();
                    panel.fireComponentEvent(this, ComponentListener.SELECTION_CHANGED,
                        selectedIndex);
                }
                // In a numbered list, param values 1 to 9 pick item param-1 directly if it exists.
                // Example: 3 selects index 2.
                if(this.type == NUMBERED_LIST && param >= 1 && param <= 9) {
                    int n = param - 1;
                    if(n < items.size()) {
                        selectIndex(n);
                        cursorPos = n;
                        selecting = false;
                        repaint();
                        ((Frame)panel).impl.showSoftLabel();
                        panel.fireComponentEvent(this, ComponentListener.SELECTION_CHANGED,
                                selectedIndex);
                    }
                }
            } else if(type == Display.KEY_PRESSED_EVENT) {
                if(param == Display.KEY_UP) {
                    moveCursor(-1);
                } else if(param == Display.KEY_DOWN) {
                    moveCursor(1);
                }
            }
            // While selecting, every key event is consumed, including ones that are not handled.
            return true;
        }

        if(type == Display.KEY_RELEASED_EVENT) {
            if(param == Display.KEY_SELECT) {
                // The first select release enters selecting mode and scrolls the panel so this box
                // is on screen.
                selecting = true;
                panel.ensureVisible(this);
                repaint();
                return true;
            }
        } else if(type == Display.KEY_PRESSED_EVENT) {
            if(param == Display.KEY_SELECT) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the sign of the argument matters. The cursor stops at the first and last items. From -1
     * with items present, a down step lands on 0.
     */
    void moveCursor(int key) {
        if(key < 0 && cursorPos > 0) {
            cursorPos--;
            if(startRow > cursorPos) {
                startRow = cursorPos;
                needFullPaint = true;
            } else {
                needFullPaint = false;
            }
            repaint();
        } else if(key > 0 && cursorPos < items.size() - 1) {
            cursorPos++;
            // Example: with rows 3 and startRow 0, moving from 2 to 3 gives 0+3 <= 3, so startRow
            // becomes 1 and a full repaint is needed.
            if(startRow + rows <= cursorPos) {
                startRow = cursorPos - rows + 1;
                needFullPaint = true;
            } else {
                needFullPaint = false;
            }
            repaint();
        }
    }

    /**
     * Scrolls the least amount needed. Example: idx 7, rows 3, startRow 0 gives startRow 5, so
     * items 5 to 7 show.
     */
    void ensureVisible(int idx) {
        if(idx < startRow) {
            startRow = idx;
            repaint();
        } else if(idx >= startRow + rows) {
            startRow = idx - rows + 1;
            repaint();
        }
    }

    void layout() {
        int max_width, max_height;
        if(panel != null) {
            // Space available is the panel's inner area minus margins on both sides, or the
            // display minus a 1-pixel edge on each side when there is no panel.
            max_width = panel.right - panel.left + 1 - panel.x_margin * 2;
            max_height = panel.bottom - panel.top + 1 - panel.y_margin * 2;
        } else {
            max_width = Display.getWidth() - 2;
            max_height = Display.getHeight() - 2;
        }
        int fh = userFont.getHeight();
        // Rows that fit inside the 4-pixel border. Example: max_height 100 with a 12-pixel font
        // gives 8.
        int max_rows = (max_height - 4) / fh;
        if(type != CHOICE) {
            // Only auto-sized lists are clamped to fit, with at least one row; their height
            // follows the row count unless setSize fixed it.
            if(!rowsSpecified) {
                if(rows > max_rows) {
                    rows = max_rows;
                }
                if(rows == 0) {
                    rows = 1;
                }
                if(!explicitSize) {
                    height = rows * fh + 4;
                }
            }
        } else {
            if(!explicitSize) {
                height = fh + 4;
            }
        }
        // Width and height never exceed the available area, even after an explicit setSize.
        if(width > max_width) {
            width = max_width;
        }
        if(height > max_height) {
            height = max_height;
        }
    }

    void update(Graphics g) {
        if(needFullPaint) {
            super.update(g);
        } else {
            // Only repaint the previous and the current cursor rows
            int x_offset = 2;
            int y_offset = 2;
            int w = width;
            int cpos = cursorPos;
            // The first call redraws the row that had the cursor, which is now not equal to cpos,
            // so it is drawn plain; the second draws the current row highlighted. A
            // cursorPosPainted of -1 is skipped by the range check in paintListItem.
            paintListItem(g, x + x_offset, y + y_offset, w, cpos, cursorPosPainted);
            paintListItem(g, x + x_offset, y + y_offset, w, cpos, cpos);
            // Restored so any later repaint not caused by moveCursor draws everything.
            needFullPaint = true;
        }
    }

    void paint(Graphics g) {
        int x_offset = 2;
        int y_offset = 2;
        int w = width;
        int h = height;
        // Disabled boxes draw in gray.
        int color = enabled ? this.color : Graphics.gray;
        g.setColor(color);
        // Drawing is bracketed by lock and unlock.
        g.lock();
        g.setColor(bgcolor);
        g.fillRect(x, y, w, h);
        g.setColor(color);
        g.setFont(userFont);
        // A CHOICE box shows only its selected item's text; XString items are loaded to a String
        // first.
        if(type == CHOICE) {
            if(selectedIndex != -1) {
                String selectedItem = null;
                if(capsuledItems.elementAt(selectedIndex) != null) {
                    selectedItem = UiPrivateXString.loadXStringValue((XString)items.elementAt(selectedIndex));
                } else {
                    selectedItem = (String)items.elementAt(selectedIndex);
                }
                g.drawString(selectedItem, x + x_offset, y + y_offset + userFont.getAscent());
            }
        } else {
            paintList(g, x + x_offset, y + y_offset, w);
        }

        // A 1-pixel border marks an unfocused, disabled or selecting box; a 2-pixel inset border
        // marks focus while idle.
        if(!focused || selecting || !enabled) {
            if(w > 1 && h > 1) {
                g.setColor(color);
                g.setLineStyle(1, Graphics.LINE_STYLE_NORMAL);
                g.drawRect(x, y, w - 1, h - 1);
            }
        } else {
            if(w > 2 && h > 2) {
                g.setColor(color);
                g.setLineStyle(2, Graphics.LINE_STYLE_NORMAL);
                g.drawRect(x + 1, y + 1, w - 2, h - 2);
                g.setLineStyle(1, Graphics.LINE_STYLE_NORMAL);
            }
        }

        g.unlock(false);

        // While selecting, the scroll indicator shows whether items exceed the visible rows, and
        // the select soft label is shown; otherwise the indicator shows the panel's scroll state.
        if(selecting) {
            Display.indicateScrollable(items.size() > rows);
            Display.setSoftButtonLabels(Display.SOFT_BUTTON_LABEL_SELECT, null);
        } else {
            Display.indicateScrollable(panel.canScroll);
        }
    }

    /**
     * Draws item `apos` in its row relative to startRow, using `cpos` as the cursor index; an
     * index outside the items draws nothing.
     */
    void paintListItem(Graphics g, int winX, int winY, int width, int cpos, int apos) {
        int fh = userFont.getHeight();
        int ascent = userFont.getAscent();
        int item_color, item_bg_color;

        /* Paint only items that exist */
        if(apos >= 0 && apos < items.size()) {
            int r = apos - startRow;
            String itemString = null;
            if(capsuledItems.elementAt(apos) != null) {
                itemString = UiPrivateXString.loadXStringValue((XString)items.elementAt(apos));
            } else {
                itemString = (String)items.elementAt(apos);
            }
            
            int ix = winX, iy = winY + r * fh;

            item_color = enabled ? this.color : Graphics.gray;
            item_bg_color = this.bgcolor;
            g.setFont(userFont);
            // Radio and check-box rows draw a 10-pixel mark centered in the row, then the text 15
            // pixels in; the cursor row is drawn inverted, and this branch returns early.
            if(type == RADIO_BUTTON || type == CHECK_BOX) {
                if(width > 3) {
                    g.setColor(item_bg_color);
                    g.fillRect(winX, iy, width - 4, fh);
                    g.setColor(item_color);
                }
                if(type == CHECK_BOX) {
                    if(selectedItems.elementAt(apos) != null) {
                        // A checked box is filled and an unchecked one outlined.
                        g.fillRect(winX, iy + (fh - 10) / 2, 10, 10);
                    } else {
                        g.drawRect(winX, iy + (fh - 10) / 2, 10, 10);
                    }
                } else if(type == RADIO_BUTTON) {
                    g.roundRect(winX + 1, iy + (fh - 10) / 2, 10, 10, 10, false);
                    if(selectedItems.elementAt(apos) != null) {
                        g.roundRect(winX + 4, iy + (fh - 10) / 2 + 3, 5, 5, 4, true);
                    }
                }
                ix += 15;
                g.setColor(item_color);

                if(selecting && apos == cpos) {
                    int tmp = item_bg_color;
                    item_bg_color = item_color;
                    item_color = tmp;
                    cursorPosPainted = apos;
                }
                if(width > 17) {
                    g.setColor(item_bg_color);
                    g.fillRect(ix - 2, iy, width - (ix - winX) - 2, fh);
                }
                g.setColor(item_color);
                g.drawString(itemString, ix, iy + ascent);
                return;
            } else if(type != CHOICE) {
                if(type == NUMBERED_LIST) {
                    // Only the first nine items get "1. " to "9. ", matching the digit keys
                    // processEvent accepts; later items are indented by three spaces instead.
                    if(apos < 9) {
                        itemString = (apos + 1) + ". " + itemString;
                    } else {
                        itemString = "   " + itemString;
                    }
                }

                // Selected items in plain and numbered lists are drawn inverted.
                if(selectedItems.elementAt(apos) != null) {
                    int tmp = item_bg_color;
                    item_bg_color = item_color;
                    item_color = tmp;
                }
            }

            // In the CHOICE kind, the cursor row is inverted rather than outlined.
            if(type == CHOICE) {
                if(selecting && apos == cpos) {
                    int tmp = item_bg_color;
                    item_bg_color = item_color;
                    item_color = tmp;
                    cursorPosPainted = apos;
                }
                if(width > 4) {
                    g.setColor(item_bg_color);
                    g.fillRect(ix, iy, width - (ix - winX) - 4, fh);
                }
                g.setColor(item_color);
            } else if(width > 4) {
                g.setColor(item_bg_color);
                g.fillRect(ix, iy, width - (ix - winX) - 4, fh);
                g.setColor(item_color);
                // In list kinds, the cursor is an outline, so a selected, inverted item stays
                // readable under it.
                if(selecting && apos == cpos) {
                    g.drawRect(ix, iy, width - (ix - winX) - 5, fh - 1);
                    cursorPosPainted = apos;
                }
            }

            g.drawString(itemString, ix + 1, iy + ascent);
        }
    }

    /**
     * Draws at most `rows` items from startRow. Example: 10 items with rows 3 and startRow 4 draws
     * items 4 to 6; positions past the end are skipped by paintListItem.
     */
    void paintList(Graphics g, int winX, int winY, int width) {
        int last = items.size();
        if(last > rows) {
            last = rows;
        }
        for(int i = 0;i < last; i++) {
            paintListItem(g, winX, winY, width, cursorPos, startRow + i);
        }
    }
}
