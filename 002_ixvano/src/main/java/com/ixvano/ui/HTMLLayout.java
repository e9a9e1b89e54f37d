/*
 * Lays out a panel's components in rows, grouped by alignment and paragraph blocks. Callers build
 * a tree of blocks with begin, br and end, and each component is added to the block open at that
 * moment. layout then walks the tree from its root and fills rows left to right, wrapping them
 * where needed. It moves the vertical cursor ypos down as it goes, and finally sets the panel's
 * logical height and whether it can scroll. The pstate array passed through the recursion carries
 * the paragraph and line-break state from one block to the next.
 */
package com.ixvano.ui;

import java.util.Enumeration;
import java.util.Vector;

/**
 * HTML風にコンポーネントを配置するレイアウトマネージャに関するクラス。
 */
public class HTMLLayout extends AbstractLayout {

    /**
     * begin maps its argument onto these exact String instances, because layout and
     * processComponents compare tags and alignments with == rather than equals.
     */
    public static final String CENTER = "CENTER";
    public static final String LEFT = "LEFT";
    public static final String RIGHT = "RIGHT";
    public static final String P = "P";
    private static final String BR = "BR"; // tagにBRを持つHTMLElementsが"<BR>"に相当する。
    /**
     * Gap in pixels between neighbouring components in a row; the panel's own x_margin is the
     * inset from its left and right edges.
     */
    private static final int x_margin = 2;
    /**
     * Gap added below each finished row.
     */
    private static final int y_margin = 1;
    /**
     * Extra vertical space that process_P adds before or after a paragraph.
     */
    private static final int p_height = 3;
    /**
     * Values of pstate[0]: P_IN means a paragraph is open with nothing flushed yet, P_OUT means a
     * paragraph just ended, BR_OUT means a break was just processed, and 0 means no spacing is
     * pending.
     */
    private static final int P_IN = 1;
    private static final int P_OUT = 2;
    private static final int BR_OUT = 3;

    private Panel panel;
    /**
     * The block that is open now, not necessarily the root; begin moves it down the tree and end
     * moves it back up.
     */
    private HTMLElements elements = new HTMLElements(null, LEFT);
    /**
     * Running vertical cursor. layout resets it, and each flushed row, paragraph gap or blank line
     * moves it down.
     */
    private int ypos;

    public void begin(String s) {
        if(s == null) {
            throw new NullPointerException();
        }
        // The tag is matched without regard to case, then replaced by the matching constant so
        // that identity comparisons in layout hold.
        String up = s.toUpperCase();
        if(CENTER.equals(up)) {
            up = CENTER;
        } else if(LEFT.equals(up)) {
            up = LEFT;
        } else if(RIGHT.equals(up)) {
            up = RIGHT;
        } else if(P.equals(up)) {
            up = P;
        } else {
            throw new IllegalArgumentException("Invalid tag name");
        }

        // At most four levels of begin may be nested below the block that is open.
        if(elements.depth >= 4) {
            throw new UIException(UIException.ILLEGAL_STATE, "Too many nested method");
        }

        HTMLElements elem = new HTMLElements(elements, up);
        // The new block is added to its parent before it is entered, so its position among its
        // siblings is fixed at this call.
        elements.add(elem);
        elements = elem;
    }

    /**
     * "&lt;BR&gt;" を挿入する。
     */
    public void br() {
        // The break is added as a leaf and is not entered, so later components still go to the
        // block that is open now.
        HTMLElements elem = new HTMLElements(elements, BR);
        elements.add(elem);
    }

    public void end() {
		// Every end must match a begin; ending at the root is rejected instead of leaving elements
		// null.
		if(elements.parent == null) {
            throw new UIException(UIException.ILLEGAL_STATE, "Too many end method");
        }
        elements = elements.parent;
    }

    void setPanel(Panel p) {
        // Any block structure built before this call is discarded; the panel's existing components
        // go into a fresh LEFT root in their current order.
        elements = new HTMLElements(null, LEFT);
        if(panel != null) {
            // Detaches the previous panel so that it no longer refers to this manager.
            panel.setLayoutManager(null);
        }
        panel = p;
		int num = panel.num_components;
        Component[] comps = panel.components;
        for(int i = 0; i < num; i++) {
            addComponent(comps[i]);
        }
    }

    void addComponent(Component c) {
        elements.add(c);
    }

    void layout() {
        if(panel == null) {
            return;
        }
        HTMLElements root = elements;
        // Blocks may still be open, so layout climbs from the current block to the root instead of
        // starting where elements points.
        while(root.parent != null) {
            root = root.parent;
        }
        if(root.depth > 4) {
            throw new UIException(UIException.ILLEGAL_STATE, "Too many nested method");
        }
        ypos = panel.y_margin;
        // pstate[0] holds the paragraph or break state, and pstate[1] tells a child that it shares
        // its parent's alignment (see layout below).
        int[] pstate = { 0, 0 }; 
        layout(root, pstate, LEFT, new Vector());
        boolean canScroll = false;
        if(panel.num_components > 0) {
            int height = ypos;
            panel.setLogicalHeight(height);
            // Scrolling is enabled only when the laid-out content is taller than the panel's view
            // (below its title and border); with no components it stays off.
            canScroll = (height > panel.getViewHeight() ? true : false);
        }
        panel.canScroll = canScroll;
    }

    /**
     * Places comps as rows of the given alignment, starting at ypos, and advances ypos past them.
     * Callers pass a non-empty vector, because the last row is read from index lineStart. Example:
     * with maxwidth 100 and widths 40, 40, 40, the line width becomes 40, then 82 (40 + 2 + 40);
     * the third would need 124, so the first two form a row and the third starts a new one.
     */
    void processComponents(String align, Vector comps) {
        // These locals hide the static gaps of the same name; HTMLLayout.x_margin and
        // HTMLLayout.y_margin below still refer to the gaps between components and between rows.
        int x_margin = panel.x_margin;
        int y_margin = panel.y_margin;
        int width = panel.right - panel.left + 1;
        int maxwidth = width - x_margin - x_margin;
        int count = comps.size();
        int x = x_margin;
        int top = ypos;
        int ypos0 = ypos;
        int line_width = 0;
        int line_height = 0;
        int lineStart = 0;
        boolean first = true;
        int i;
        for(i = 0; i < count; i++) {
            Component c = (Component)comps.elementAt(i);
            c.layout();
            int cw = c.width;
            int ch = c.height;
            // first is true only for the first component, so it is always placed even when wider than
            // maxwidth; later ones wrap when the gap plus their width would overflow.
            if(first == false && line_width + HTMLLayout.x_margin + cw > maxwidth) {
                // 行の先頭位置を揃え方に応じて決める
                if(align == LEFT) {
                    x = x_margin;
                } else if(align == RIGHT) {
                    x = width - x_margin - line_width;
                } else if(align == CENTER) {
                    // Centres within the usable width. For example, maxwidth 100 and a line of 60
                    // give x = x_margin + 20.
                    x = x_margin + (maxwidth - line_width) / 2;
                }
                // lineStart から i-1 までの要素を1行に配置する
                c = (Component)comps.elementAt(lineStart);
                c.x = x;
                // Each component is centred vertically within the tallest one in its row.
                c.y = top + (line_height - c.height) / 2;
                x += c.width;
                for(int j = lineStart + 1; j < i; j++) {
                    x += HTMLLayout.x_margin;
                    c = (Component)comps.elementAt(j);
                    c.x = x;
                    c.y = top + (line_height - c.height) / 2;
                    x += c.width;
                }
                // The next row starts below this row's height plus the row gap; the component that
                // caused the wrap opens that row.
                top += line_height + HTMLLayout.y_margin;
                line_width = cw;
                line_height = ch;
                lineStart = i;
            } else {
                if(line_height < ch) {
                    line_height = ch;
                }
                line_width += cw;
                if(first == false) {
                    line_width += HTMLLayout.x_margin;
                }
                first = false;
            }
        }

        if(align == LEFT) {
            x = x_margin;
        } else if(align == RIGHT) {
            x = width - x_margin - line_width;
        } else if(align == CENTER) {
            x = x_margin + (maxwidth - line_width) / 2;
        }
        Component c = (Component)comps.elementAt(lineStart);
        c.x = x;
        c.y = top + (line_height - c.height) / 2;
        x += c.width;
        for(i = lineStart + 1; i < count; i++) {
            x += HTMLLayout.x_margin;
            c = (Component)comps.elementAt(i);
            c.x = x;
            c.y = top + (line_height - c.height) / 2;
            x += c.width;
        }
        // Adds every full row, the last row's height and one trailing row gap.
        ypos += top - ypos0 + line_height + HTMLLayout.y_margin;
    }

    void process_P() {
        ypos += p_height;
    }

    // 直前も<BR>の場合のみ1行分の高さを加える
    void process_BR(boolean preBR) {
        // A single break only ends the row, which the caller's flush already did; a second break
        // in a row adds one font height as a blank line.
        ypos += (preBR ? panel.initFont.getHeight() : 0);
    }

    /**
     * Lays out one block and its children recursively, collecting components in comps until
     * something forces a flush. done is true when the parent set pstate[1] for a child with the
     * same alignment. In that case this block leaves its components in comps, so they keep flowing
     * in the parent's rows instead of starting new ones.
     */
    void layout(HTMLElements elements, int[] pstate, String align, Vector comps) {
        String tag = elements.tag;
        Vector elems = elements.elements;
        boolean done = (pstate[1] == 0 ? false : true);
        pstate[1] = 0;
        if(tag == LEFT || tag == RIGHT || tag == CENTER) {
			for (Enumeration e = elems.elements(); e.hasMoreElements(); ) {
				Object o = e.nextElement();
                if(o instanceof HTMLElements) {
                    HTMLElements elem = (HTMLElements)o;
                    // A child with a different alignment, or a P or BR child, first flushes the
                    // pending components under this block's alignment, with paragraph spacing if a
                    // paragraph was open or just closed.
                    if(elem.tag != tag) {
                        if(comps.size() > 0) {
                            if(pstate[0] == P_OUT || pstate[0] == P_IN) {
                                process_P();
                            }
                            pstate[0] = 0;
                            processComponents(tag, comps);
                            comps.removeAllElements();
                        }
                    } else {
                        // A child with the same alignment is marked so that it skips its own
                        // flush.
                        pstate[1] = 1;
                    }
                    layout(elem, pstate, tag, comps);
                } else {
                    comps.addElement(o);
                }
            }
            if(comps.size() > 0) {
                if(pstate[0] == P_OUT || pstate[0] == P_IN) {
                    process_P();
                }
                pstate[0] = 0;
                if(!done) {
                    processComponents(tag, comps);
                }
            }
        } else if(tag == P) {
            // pout records whether the spacing above this paragraph has already been emitted, so
            // that it is added only once even when nested blocks split the content.
            boolean pout = false;
			for (Enumeration e = elems.elements(); e.hasMoreElements(); ) {
				Object o = e.nextElement();
                if(o instanceof HTMLElements) {
                    if(comps.size() > 0) {
                        if(pout == false) {
                            process_P();
                            pstate[0] = 0;
                        }
                        pout = true;
                        processComponents(align, comps);
                        comps.removeAllElements();
                    } else {
                        // Nothing is pending, so the paragraph is marked as open; the nested block
                        // then adds the paragraph spacing when it flushes.
                        pstate[0] = 1;
                    }
                    layout((HTMLElements)o, pstate, align, comps);
                    // A nested flush resets pstate[0] to 0, which means the paragraph spacing has
                    // already been emitted.
                    if(pout == false && pstate[0] == 0) {
                        pout = true;
                    }
                } else {
                    comps.addElement(o);
                }
            }
            if(comps.size() > 0) {
                // Spacing is added before the final flush when none has been emitted yet, or when
                // a nested paragraph just ended.
                if(pout == false || pstate[0] == P_OUT) {
                    process_P();
                }
                processComponents(align, comps);
            }
            // Leaves P_OUT so that the next content after this paragraph is separated by p_height.
            pstate[0] = P_OUT;
        } else if(tag == BR) {
            if (pstate[0] == P_OUT) {
                process_P();
            }
            // Only a break that directly follows another break counts as a blank line.
            int curr = (pstate[0] == BR_OUT ? P_IN : P_OUT);
            process_BR(curr == P_IN);
            pstate[0] = BR_OUT;
        }
        // A block whose alignment matches its parent keeps its components for the parent to flush;
        // any other block clears what it has already placed.
        if(!done) {
            comps.removeAllElements();
        }
    }
}
