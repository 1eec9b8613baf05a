package com.pax.gl.page;

import android.content.Context;
import android.graphics.Bitmap;

public class PaxGLPage {
    private Context context;
    private static PaxGLPage instance;

    /**
     * Private so instances come only from getInstance.
     */
    private PaxGLPage(Context context) {
        this.context = context;
    }

    /**
     * The first call's context is kept for the life of the process; later contexts are ignored.
     */
    public static synchronized PaxGLPage getInstance(Context context) {
        if (null == instance) {
            instance = new PaxGLPage(context);
        }
        return instance;
    }

    /**
     * Transfer page to bitmap
     *
     * @param page page to be transferred
     * @param pageWidth width of page
     * @return bitmap of page
     */
    public Bitmap pageToBitmap(final IPage page, final int pageWidth) {
        // Rendering is delegated to an object obtained from the stored context.
        return PageRenderer.forContext(context).pageToBitmap(page, pageWidth);
    }

    /**
     * Return an instance of {@link IPage}
     */
    public IPage createPage() {
        return PageRenderer.forContext(context).createPage();
    }
}
