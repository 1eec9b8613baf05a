// Stand-in for the PAX terminal vendor's NeptuneLite SDK, which is not served here: only what pluginJar calls.
package com.pax.neptunelite.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the SDK. Its DAL's printer is no device: it keeps every bitmap it is given, in
 * order, in {@link Printer#printed}, and writes each as the next numbered PNG under target/printed/
 * (the folder is emptied when the first bitmap of a new list comes in).
 */
public class NeptuneLiteUser {
    private static final NeptuneLiteUser instance = new NeptuneLiteUser();
    private static final IPrinter printer = new Printer();

    public static NeptuneLiteUser getInstance() {
        return instance;
    }

    public IDAL getDal(Context context) {
        return () -> printer;
    }

    public static class Printer implements IPrinter {
        private static final File folder = new File("target/printed");
        /** Every bitmap printed since the process started or the list was last cleared. */
        public static final List<Bitmap> printed = new ArrayList<>();

        @Override
        public void init() {
        }

        @Override
        public void setGray(int level) {
        }

        @Override
        public void print(Bitmap bitmap, IPinterListener listener) {
            if (printed.isEmpty() && folder.isDirectory()) {
                for (File old : folder.listFiles()) old.delete();
            }
            printed.add(bitmap);
            folder.mkdirs();
            try (FileOutputStream out = new FileOutputStream(png(printed.size()))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                listener.onError(-1);
                return;
            }
            listener.onSucc();
        }

        /** The PNG file of the n-th bitmap in printed, counting from 1. */
        public static File png(int n) {
            return new File(folder, String.format("%03d.png", n));
        }

        @Override
        public int start() {
            return 0;
        }
    }
}
