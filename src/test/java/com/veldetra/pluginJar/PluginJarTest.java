/*
 * Drives the plugin actions through PluginHost and checks what reaches the printer. It looks at
 * how many bitmaps there are, their 384 px width, whether a strip starts with the logo color and
 * ends in 124 blank rows, and the decoded QR texts. Sample arguments come from the examples
 * folder, and some tests change one field to reach date, coordinate and error branches. Each
 * PluginHost.exec builds a fresh web view and clears Printer.printed, so a list returned by one
 * call is emptied by the next.
 */
package com.veldetra.pluginJar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.pax.neptunelite.api.NeptuneLiteUser.Printer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each action run as the program joins it: loaded from plugin.xml by Cordova's PluginManager. */
@RunWith(RobolectricTestRunner.class)
public class PluginJarTest {
    /**
     * The color expected at pixel (10, 10) of a strip that starts with the logo; oneStrip compares
     * it exactly.
     */
    private static final int LOGO_BLUE = Color.rgb(20, 40, 120);

    private static String example(String action) throws Exception {
        // Arguments are read as UTF-8 from examples/<action>.json, relative to the working
        // directory.
        return new String(Files.readAllBytes(Paths.get("examples", action + ".json")), "UTF-8");
    }

    /** Runs the action on its examples/ file, checks the success answer, and gives what was printed. */
    private static List<Bitmap> print(String action) throws Exception {
        return print(action, example(action));
    }

    private static List<Bitmap> print(String action, String args) throws Exception {
        PluginResult result = PluginHost.exec(action, args);
        // Status is compared by ordinal because PluginResult reports it as an int; the message is
        // the JSON string "71", quotes included.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("\"71\"", result.getMessage());
        for (Bitmap bitmap : Printer.printed) {
            assertEquals(384, bitmap.getWidth());
        }
        // This is the live list, emptied by the next exec.
        return Printer.printed;
    }

    /** True when rows [from, to) of the bitmap hold no dark pixel. */
    private static boolean blank(Bitmap bitmap, int from, int to) {
        for (int y = from; y < to; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // A pixel counts as ink only when it is dark and mostly opaque, so transparent
                // areas of a strip count as blank.
                if (Color.red(bitmap.getPixel(x, y)) < 128 && Color.alpha(bitmap.getPixel(x, y)) > 128) return false;
            }
        }
        return true;
    }

    /** A job of one strip that starts with the logo and, when feed is set, ends with 124 px of blank paper. */
    private static Bitmap oneStrip(List<Bitmap> printed, boolean logo, boolean feed) {
        assertEquals(1, printed.size());
        Bitmap strip = printed.get(0);
        // With logo false the pixel must differ from LOGO_BLUE, and with feed false the last 124
        // rows must hold some ink, so both flags are checked both ways.
        assertEquals(logo, strip.getPixel(10, 10) == LOGO_BLUE);
        assertEquals(feed, blank(strip, strip.getHeight() - 124, strip.getHeight()));
        return strip;
    }

    private static TreeSet<String> qrCodes(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        TreeSet<String> texts = new TreeSet<>();
        // The pixels are copied into an int array for ZXing, and a multi-code reader finds every
        // QR code in the strip; the TreeSet drops order and duplicates so tests can compare
        // against a sorted set.
        for (Result result : new GenericMultipleBarcodeReader(new QRCodeReader()).decodeMultiple(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))))) {
            texts.add(result.getText());
        }
        return texts;
    }

    @Test
    public void stampaDDT() throws Exception {
        Bitmap strip = oneStrip(print("stampaDDT"), true, true);
        assertTrue(strip.getHeight() > 1000);
    }

    @Test
    public void stampaComodato() throws Exception {
        oneStrip(print("stampaComodato"), true, true);
    }

    @Test
    public void stampaSospesi() throws Exception {
        oneStrip(print("stampaSospesi"), true, true);
        // A date outside yyyyMMdd prints as given: "" no longer fails, and "2026-03-01" is no
        // longer read leniently as the 3rd of December 2025.
        JSONArray sospesi = new JSONArray(example("stampaSospesi"));
        sospesi.getJSONArray(0).getJSONObject(0).put("dataDocumento", "");
        oneStrip(print("stampaSospesi", sospesi.toString()), true, true);
        sospesi.getJSONArray(0).getJSONObject(0).put("dataDocumento", "2026-03-01");
        // The bitmap object itself is kept, so the next print clearing the list does not lose it;
        // sameAs then compares the two images.
        Bitmap given = print("stampaSospesi", sospesi.toString()).get(0);
        sospesi.getJSONArray(0).getJSONObject(0).put("dataDocumento", "20251203");
        assertFalse(given.sameAs(print("stampaSospesi", sospesi.toString()).get(0)));
    }

    @Test
    public void stampaGiacenze() throws Exception {
        oneStrip(print("stampaGiacenze"), true, false);
    }

    @Test
    public void stampaVenditaNulla() throws Exception {
        oneStrip(print("stampaVenditaNulla"), true, true);
    }

    @Test
    public void stampaVenditeNulle() throws Exception {
        oneStrip(print("stampaVenditeNulle"), false, true);
    }

    @Test
    public void stampaTrasferimentiDa() throws Exception {
        oneStrip(print("stampaTrasferimentiDa"), false, true);
    }

    @Test
    public void stampaTrasferimentiA() throws Exception {
        List<Bitmap> printed = new ArrayList<>(print("stampaTrasferimentiA"));
        // the job is printed twice
        assertEquals(2, printed.size());
        // Both entries are the same Bitmap object, not two equal ones.
        assertSame(printed.get(0), printed.get(1));
        Bitmap strip = oneStrip(printed.subList(0, 1), false, true);
        // Each decoded text ends with the platform line separator, so the expected set is built
        // with it rather than a fixed newline.
        String n = System.lineSeparator();
        assertEquals(new TreeSet<>(Arrays.asList("CAF01;1;L2301;1;T1" + n, "CAF01;1;L2302;2;T1" + n, "ZUC05;1;;3;T1" + n)), qrCodes(strip));
    }

    @Test
    public void stampaRiepilogo() throws Exception {
        List<Bitmap> printed = print("stampaRiepilogo");
        assertEquals(2, printed.size());
        assertTrue(printed.get(0).getHeight() > 500);
        // The second bitmap is exactly as tall as the 124 px feed that oneStrip looks for at the
        // end of single-strip jobs.
        assertEquals(124, printed.get(1).getHeight());
    }

    @Test
    public void stampaQrCodePosizione() throws Exception {
        List<Bitmap> printed = print("stampaQrCodePosizione");
        assertEquals(2, printed.size());
        // The QR strip is a 384 px square, as wide as every strip.
        assertEquals(384, printed.get(0).getHeight());
        assertEquals(124, printed.get(1).getHeight());
        assertEquals("[http://maps.google.com/?q=45.4642,9.19]", qrCodes(printed.get(0)).toString());
        // a coordinate of "0" prints the address instead
        JSONArray args = new JSONArray(example("stampaQrCodePosizione"));
        args.getJSONObject(0).put("longitudine", "0");
        // The decoded URL then carries the address text where the coordinates were.
        assertEquals("[http://maps.google.com/?q=Piazza del Duomo, Milano]", qrCodes(print("stampaQrCodePosizione", args.toString()).get(0)).toString());
    }

    @Test
    public void ricavaPosizione() throws Exception {
        // The fix is simulated before exec, so the action answers at once with it.
        PluginHost.simulateFix(45.4642, 9.19);
        PluginResult result = PluginHost.exec("ricavaPosizione", "[]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject fix = new JSONObject(result.getMessage());
        assertEquals(45.4642, fix.getDouble("latitudine"), 1e-9);
        assertEquals(9.19, fix.getDouble("longitudine"), 1e-9);
    }

    @Test
    public void ricavaPosizioneWithNoFixAnswersWithTheFirstOne() throws Exception {
        // With no fix yet, exec returns before any result is sent, so PluginHost.result is still
        // null.
        assertNull(PluginHost.exec("ricavaPosizione", "[]"));
        PluginHost.simulateFix(41.9028, 12.4964);
        // Running the main looper's pending work delivers the simulated fix, after which the
        // plugin's answer lands in PluginHost.result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PluginResult.Status.OK.ordinal(), PluginHost.result.getStatus());
        assertEquals(41.9028, new JSONObject(PluginHost.result.getMessage()).getDouble("latitudine"), 1e-9);
    }

    @Test
    public void badArgsAnswerAnError() throws Exception {
        JSONArray riepilogo = new JSONArray(example("stampaRiepilogo"));
        riepilogo.getJSONArray(0).getJSONObject(0).remove("totaleDaVersare");
        // Removing a required field gives JSON_EXCEPTION, while an empty record list in place of
        // the first argument gives ERROR, and that second call prints nothing.
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), PluginHost.exec("stampaRiepilogo", riepilogo.toString()).getStatus());
        JSONArray sospesi = new JSONArray(example("stampaSospesi")).put(0, new JSONArray());
        assertEquals(PluginResult.Status.ERROR.ordinal(), PluginHost.exec("stampaSospesi", sospesi.toString()).getStatus());
        assertTrue(Printer.printed.isEmpty());
        // The print methods that catch their own exceptions throw them on instead of answering "71".
        for (String action : new String[] {"stampaTrasferimentiDa", "stampaTrasferimentiA", "stampaGiacenze", "stampaVenditaNulla", "stampaVenditeNulle"}) {
            JSONArray args = new JSONArray(example(action));
            // The sale actions hold their records in the second argument, the others in the first;
            // stampaGiacenze loses codiceArticolo and the rest lose idInternoTestata.
            args.getJSONArray(action.startsWith("stampaVendit") ? 1 : 0).getJSONObject(0).remove(action.equals("stampaGiacenze") ? "codiceArticolo" : "idInternoTestata");
            // The action name is the assertion message, so a failure says which action answered
            // otherwise.
            assertEquals(action, PluginResult.Status.JSON_EXCEPTION.ordinal(), PluginHost.exec(action, args.toString()).getStatus());
            assertTrue(Printer.printed.isEmpty());
        }
    }

    @Test
    public void combineBitmapsStacksPiecesIntoStripsUnderTheLimit() throws Exception {
        pluginJar plugin = (pluginJar) PluginHost.load().getPluginManager().getPlugin("pluginJar");
        List<Integer> heights = new ArrayList<>();
        // Limit 5000: 3000 + 1500 = 4500 stays together, adding 2500 would pass it so that piece
        // starts the next strip, 2500 + 2500 reaches exactly 5000 so the second 2500 starts
        // another, and 6000 goes on its own.
        for (Bitmap strip : plugin.combineBitmaps(pieces(3000, 1500, 2500, 2500, 6000), 5000, false)) {
            assertEquals(384, strip.getWidth());
            heights.add(strip.getHeight());
        }
        // a sum equal to the limit starts a new strip, and a piece taller than it stands alone
        assertEquals(Arrays.asList(4500, 2500, 2500, 6000), heights);
        // a negative limit means no limit
        assertEquals(1, plugin.combineBitmaps(pieces(3000, 3000), -1, false).size());
    }

    private static ArrayList<Bitmap> pieces(int... heights) {
        ArrayList<Bitmap> pieces = new ArrayList<>();
        for (int height : heights) {
            // New ARGB_8888 bitmaps are fully transparent; only their sizes matter here.
            pieces.add(Bitmap.createBitmap(384, height, Bitmap.Config.ARGB_8888));
        }
        return pieces;
    }
}
