// Stand-in for the PAX terminal vendor's NeptuneLite SDK, which is not served here: only what pluginJar calls.
package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.exceptions.PrinterDevException;

/** The terminal's thermal printer. */
public interface IPrinter {
    void init() throws PrinterDevException;

    void setGray(int level) throws PrinterDevException;

    void print(Bitmap bitmap, IPinterListener listener) throws PrinterDevException;

    int start() throws PrinterDevException;

    /** Told how a print(Bitmap, listener) call ended. */
    interface IPinterListener {
        void onSucc();

        void onError(int errorCode);
    }
}
