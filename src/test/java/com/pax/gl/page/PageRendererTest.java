/*
 * Checks page drawing through PaxGLPage by counting dark pixels. draw builds a page of one-unit
 * lines and renders it 384 px wide, and ink counts pixels in a band of columns whose red channel
 * is below 128. Together they let each test tell where text landed and how tall the lines came
 * out.
 */
package com.pax.gl.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageRendererTest {
    private final PaxGLPage paxGLPage = PaxGLPage.getInstance(RuntimeEnvironment.getApplication());

    /** One line per text, each a single unit at 20 px, drawn 384 px wide. */
    private Bitmap draw(int style, IPage.EAlign align, String... texts) {
        IPage page = paxGLPage.createPage();
        for (String text : texts) {
            IPage.ILine line = page.addLine();
            // A null text leaves its line without a unit, which draws as a blank gap.
            if (text != null) line.addUnit(text, 20, align, style, 50);
        }
        return paxGLPage.pageToBitmap(page, 384);
    }

    /** Dark pixels in columns [from, to). */
    private static int ink(Bitmap bitmap, int from, int to) {
        int count = 0;
        for (int x = from; x < to; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only the red channel is read; on black-on-white output that is enough to tell
                // ink from paper.
                if (Color.red(bitmap.getPixel(x, y)) < 128) count++;
            }
        }
        return count;
    }

    @Test
    public void linesStackAndWrap() {
        Bitmap one = draw(0, IPage.EAlign.LEFT, "Caffe");
        assertEquals(384, one.getWidth());
        assertTrue(ink(one, 0, 384) > 0);
        // a text wider than the page wraps at word boundaries, "\n" breaks, and each line adds its height
        assertTrue(draw(0, IPage.EAlign.LEFT, "Caffe in grani tostato lentamente per le macchine espresso dei bar").getHeight() > one.getHeight() * 3 / 2);
        assertTrue(draw(0, IPage.EAlign.LEFT, "Caffe\nZucchero").getHeight() > one.getHeight() * 3 / 2);
        assertTrue(draw(0, IPage.EAlign.LEFT, "Caffe", "Zucchero").getHeight() > one.getHeight() * 3 / 2);
        // a line with no unit is a blank gap of about one text line
        Bitmap gap = draw(0, IPage.EAlign.LEFT, (String) null);
        assertTrue(gap.getHeight() > one.getHeight() / 2);
        assertEquals(0, ink(gap, 0, 384));
        assertTrue(draw(0, IPage.EAlign.LEFT, null, "Caffe").getHeight() > one.getHeight() * 3 / 2);
    }

    @Test
    public void unitsShareTheWidthAndAlignInTheirShare() {
        Bitmap left = draw(0, IPage.EAlign.LEFT, "X");
        // A 20 px X fits within the first 20 columns when left-aligned and within the last 20 when
        // right-aligned, with nothing elsewhere.
        assertTrue(ink(left, 0, 20) > 0);
        assertEquals(0, ink(left, 20, 384));
        Bitmap right = draw(0, IPage.EAlign.RIGHT, "X");
        assertTrue(ink(right, 364, 384) > 0);
        assertEquals(0, ink(right, 0, 364));

        IPage page = paxGLPage.createPage();
        IPage.ILine line = page.addLine();
        line.addUnit("A", 20, IPage.EAlign.LEFT, 0, 50);
        line.addUnit("B", 20, IPage.EAlign.LEFT, 0, 50);
        line.addUnit("C", 40, IPage.EAlign.LEFT, 0, 100);
        Bitmap shared = paxGLPage.pageToBitmap(page, 400);
        // shares of 100, 100 and 200 px; the line is as tall as its 40 px unit
        assertTrue(ink(shared, 0, 20) > 0);
        // Blank columns after each letter show that each unit is left-aligned in its own share
        // rather than packed after the previous unit.
        assertEquals(0, ink(shared, 20, 100));
        assertTrue(ink(shared, 100, 120) > 0);
        assertEquals(0, ink(shared, 120, 200));
        assertTrue(ink(shared, 200, 240) > 0);
        // The 40 px font makes the shared line taller than one line at 20 px.
        assertTrue(shared.getHeight() > left.getHeight() * 3 / 2);
    }

    @Test
    public void boldDrawsMoreInk() {
        String text = "Totale fatturato";
        // Bold must give at least 10% more dark pixels than normal for the same text.
        assertTrue(ink(draw(1, IPage.EAlign.LEFT, text), 0, 384) > ink(draw(0, IPage.EAlign.LEFT, text), 0, 384) * 11 / 10);
    }
}
