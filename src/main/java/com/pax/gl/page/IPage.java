package com.pax.gl.page;

/**
 * A page of text lines, made by {@link PaxGLPage#createPage()} and drawn by
 * {@link PaxGLPage#pageToBitmap(IPage, int)}.
 */
public interface IPage {

    /** Appends an empty line to the page. */
    ILine addLine();

    /** Horizontal alignment of a unit inside its share of the line. */
    enum EAlign {
        /**
         * LEFT, CENTER, RIGHT must keep this order, since PageRenderer maps each ordinal to a
         * Layout.Alignment by index.
         */
        LEFT, CENTER, RIGHT
    }

    /** One line of the page: its units stand side by side. */
    interface ILine {
        /**
         * Appends a unit. style 1 is bold, 0 normal; the units of a line share the page width in
         * proportion to their weights.
         */
        void addUnit(String text, int fontSize, EAlign align, int style, int weight);
    }
}
