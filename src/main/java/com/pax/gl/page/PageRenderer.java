/*
 * Builds pages as plain lists of lines and units, then turns one into a bitmap in two passes. The
 * first pass measures every unit with a StaticLayout and sums the row heights. The second
 * allocates a white bitmap of that total and draws each row's layouts side by side. Pages hold no
 * drawing state, so all layout happens inside pageToBitmap.
 */
package com.pax.gl.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes pages and draws them with Android's text layout. PaxGLPage hands its calls to it.
 */
public class PageRenderer {
    /** Text size whose line height a line with no unit leaves blank. */
    private static final int GAP_TEXT_SIZE = 24;
    /**
     * Indexed by EAlign ordinal, so its order must match LEFT, CENTER, RIGHT; RIGHT maps to
     * ALIGN_OPPOSITE, which is the right edge for left-to-right text.
     */
    private static final Layout.Alignment[] ALIGNMENTS = {
        Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE
    };

    /**
     * The context is not used; each call gives a new renderer, and a renderer has no fields.
     */
    public static PageRenderer forContext(Context context) {
        return new PageRenderer();
    }

    public IPage createPage() {
        return new Page();
    }

    /**
     * Draws the page black on a white bitmap pageWidth px wide and as tall as its lines. Each unit
     * is wrapped at word boundaries to its share of the width and broken at each "\n"; a line is as
     * tall as its tallest unit.
     */
    public Bitmap pageToBitmap(IPage page, int pageWidth) {
        List<StaticLayout[]> rows = new ArrayList<>();
        List<Integer> heights = new ArrayList<>();
        int pageHeight = 0;
        // Only pages from createPage work here: any other IPage fails the cast with a
        // ClassCastException.
        for (Line line : ((Page) page).lines) {
            int totalWeight = 0;
            for (Unit unit : line.units) {
                totalWeight += unit.weight;
            }
            StaticLayout[] row = new StaticLayout[line.units.size()];
            // A line with no unit skips the loop below and so would be 0 px tall; it gets the
            // rounded spacing of 24 px text instead.
            int height = row.length == 0 ? Math.round(paint(GAP_TEXT_SIZE, 0).getFontSpacing()) : 0;
            int weightBefore = 0;
            for (int i = 0; i < row.length; i++) {
                Unit unit = line.units.get(i);
                // Edges come from the running weight, so rounding never loses pixels: with width
                // 100 and weights 1, 1, 1, units start at 0, 33, 66 with shares 33, 33, 34,
                // summing to 100. Units whose weights total 0 throw ArithmeticException here.
                int left = pageWidth * weightBefore / totalWeight;
                weightBefore += unit.weight;
                int share = pageWidth * weightBefore / totalWeight - left;
                row[i] = StaticLayout.Builder.obtain(unit.text, 0, unit.text.length(), paint(unit.fontSize, unit.style), share)
                        .setAlignment(ALIGNMENTS[unit.align.ordinal()]).build();
                height = Math.max(height, row[i].getHeight());
            }
            rows.add(row);
            heights.add(height);
            pageHeight += height;
        }
        // An empty page sums to 0 and createBitmap refuses a 0 height, so it becomes a 1 px white
        // strip.
        Bitmap bitmap = Bitmap.createBitmap(pageWidth, Math.max(pageHeight, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        for (int r = 0; r < rows.size(); r++) {
            int left = 0;
            for (StaticLayout layout : rows.get(r)) {
                canvas.save();
                // Each layout is drawn at the row's top, so a unit shorter than the row's tallest
                // sits at the top of its share; save and restore undo the sideways shift before
                // the next unit.
                canvas.translate(left, 0);
                layout.draw(canvas);
                canvas.restore();
                left += layout.getWidth();
            }
            // Not undone: the vertical shifts add up, so each row starts below the sum of the
            // heights before it.
            canvas.translate(0, heights.get(r));
        }
        return bitmap;
    }

    private static TextPaint paint(int fontSize, int style) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setTypeface(style == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return paint;
    }

    private static class Page implements IPage {
        final List<Line> lines = new ArrayList<>();

        @Override
        public ILine addLine() {
            Line line = new Line();
            lines.add(line);
            return line;
        }
    }

    private static class Line implements IPage.ILine {
        final List<Unit> units = new ArrayList<>();

        @Override
        public void addUnit(String text, int fontSize, IPage.EAlign align, int style, int weight) {
            units.add(new Unit(text, fontSize, align, style, weight));
        }
    }

    private static class Unit {
        final String text;
        final int fontSize;
        final IPage.EAlign align;
        final int style;
        final int weight;

        Unit(String text, int fontSize, IPage.EAlign align, int style, int weight) {
            this.text = text;
            this.fontSize = fontSize;
            this.align = align;
            this.style = style;
            this.weight = weight;
        }
    }
}
