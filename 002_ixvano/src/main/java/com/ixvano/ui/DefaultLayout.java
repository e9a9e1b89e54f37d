package com.ixvano.ui;

/**
 * The layout a Panel starts with. It places the components in the order they were added, left
 * to right with x_margin between them, and starts a new line, y_margin lower, when the next one
 * would pass the right margin. Each component is centred vertically in its line. The panel's
 * logical height becomes the bottom of the last line plus y_margin.
 */
class DefaultLayout extends AbstractLayout {
    private Panel panel;

    DefaultLayout() {
    }

    void setPanel(Panel panel) {
        this.panel = panel;
    }

    void addComponent(Component component) {
        // Nothing to record: layout reads the components from the panel, in their order.
    }

    void layout() {
        final Panel p = panel;
        if (p == null) {
            return;
        }
        final int count = p.num_components;
        final Component[] comps = p.components;
        final int xm = p.x_margin;
        final int ym = p.y_margin;
        // left and right are inclusive; positions are relative to the left edge
        final int limit = p.right - p.left + 1 - xm;
        int x = xm;
        int top = ym;
        int lineHeight = 0;
        int first = 0;
        for (int i = 0; i < count; i++) {
            final Component c = comps[i];
            // Each component computes its own size before its width is read.
            c.layout();
            // the first component of a line is always placed, even when it is too wide
            if (i > first && x + c.width > limit) {
                placeLine(comps, first, i, top, lineHeight);
                top += lineHeight + ym;
                x = xm;
                lineHeight = 0;
                first = i;
            }
            c.x = x;
            x += c.width + xm;
            if (c.height > lineHeight) {
                lineHeight = c.height;
            }
        }
        boolean canScroll = false;
        if (count > 0) {
            placeLine(comps, first, count, top, lineHeight);
            final int height = top + lineHeight + ym;
            p.setLogicalHeight(height);
            canScroll = height > p.getViewHeight();
        }
        // With no components the panel cannot scroll, and its logical height is left as it was.
        p.canScroll = canScroll;
    }

    private static void placeLine(Component[] comps, int from, int to, int top, int lineHeight) {
        for (int i = from; i < to; i++) {
            final Component c = comps[i];
            c.y = top + (lineHeight - c.height) / 2;
        }
    }
}
