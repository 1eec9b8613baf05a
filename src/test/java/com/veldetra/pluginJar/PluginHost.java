package com.veldetra.pluginJar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.util.Xml;

import com.pax.neptunelite.api.NeptuneLiteUser.Printer;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * The start: does the Cordova host's part. It takes the plugin entries from plugin.xml (as the
 * Cordova CLI copies that feature into config.xml) through Cordova's ConfigXmlParser, gives them
 * to a CordovaWebViewImpl, and calls its PluginManager's exec as the JavaScript bridge does.
 * Run: mvn -B -q test -Dtest=PluginHost -Daction=stampaDDT -Dargs=examples/stampaDDT.json
 * (ricavaPosizione takes -Dposizione=LAT,LON as the GPS fix instead of -Dargs).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHost {
    /** The last result the plugin sent back to JavaScript. */
    static PluginResult result;

    /** A web view whose PluginManager holds the plugin entries of plugin.xml. */
    static CordovaWebViewImpl load() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigXmlParser config = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        // The path is relative to the working directory, so run from the folder that holds
        // plugin.xml.
        xml.setInput(new FileReader("plugin.xml"));
        config.parse(xml);
        // This override keeps each answer in result instead of sending it to a page, so exec can
        // return it.
        CordovaWebViewImpl webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, config.getPreferences())) {
            @Override
            public void sendPluginResult(PluginResult pluginResult, String callbackId) {
                result = pluginResult;
            }
        };
        // init hands the plugin entries read from plugin.xml to the PluginManager.
        webView.init(new CordovaInterfaceImpl(activity), config.getPluginEntries(), config.getPreferences());
        return webView;
    }

    static PluginResult exec(String action, String rawArgs) throws Exception {
        CordovaWebViewImpl webView = load();
        // Both are cleared before each run so that they hold only this action's output. The next
        // print then also empties target/printed.
        Printer.printed.clear();
        result = null;
        // "pluginJar1" is the callback id. result stays null when the action answers later, as
        // ricavaPosizione does when there is no fix yet.
        webView.getPluginManager().exec("pluginJar", action, "pluginJar1", rawArgs);
        return result;
    }

    static void simulateFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Robolectric's shadow LocationManager feeds the fix to its location listeners.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    @Test
    public void start() throws Exception {
        String posizione = System.getProperty("posizione");
        if (posizione != null) {
            // Expects LAT,LON with dot decimals, for example -Dposizione=45.4642,9.19.
            String[] latLon = posizione.split(",");
            simulateFix(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
        }
        String args = System.getProperty("args");
        // Without -Dargs the action gets an empty JSON array.
        PluginResult answer = exec(System.getProperty("action"), args == null ? "[]" : new String(Files.readAllBytes(Paths.get(args)), "UTF-8"));
        System.out.println(answer == null ? "PluginResult: none yet (ricavaPosizione waits for a GPS fix)"
                : "PluginResult: " + PluginResult.Status.values()[answer.getStatus()] + " " + answer.getMessage());
        for (int i = 1; i <= Printer.printed.size(); i++) {
            System.out.println("printed: " + Printer.png(i).getAbsolutePath());
        }
    }
}
