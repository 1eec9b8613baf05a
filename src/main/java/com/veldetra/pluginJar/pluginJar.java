/*
 * Exposes a Cordova plugin that turns JSON sent from JavaScript into receipt images for a PAX
 * terminal printer, and also answers a GPS position request. execute picks a print method by
 * action name. That method parses its arguments into row and header objects, renders each receipt
 * section with PaxGLPage into a bitmap 384 pixels wide, and appends the pieces in top-to-bottom
 * order to the shared static list ImmaginiDaStampare. Most print methods then merge that list into
 * strips shorter than maxPixelHeigth with combineBitmaps, and funzioneStampaPax sends every bitmap
 * still in the list to the printer. initialize must run first, because it sets the context, the
 * width, the height limit and the list that all of this uses.
 */
package com.veldetra.pluginJar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Base64;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.dal.IPrinter.IPinterListener;
import com.pax.dal.exceptions.PrinterDevException;
import com.pax.gl.page.IPage;
import com.pax.gl.page.IPage.EAlign;
import com.pax.gl.page.IPage.ILine;
import com.pax.gl.page.PaxGLPage;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pluginJar extends CordovaPlugin {
  /**
   * The Cordova interface kept from initialize; getAppResource reaches the activity's resources
   * and package name through it.
   */
  CordovaInterface mycordova;
  CordovaWebView mywebView;
  /**
   * Height limit handed to combineBitmaps by every print method that merges its pieces. A merged
   * strip stays strictly below this value, which initialize sets to 5000. The field is static, so
   * every instance shares the value.
   */
  public static int maxPixelHeigth;
  public static int larghezzaScontrino;
  /**
   * Both static handles are fetched again on every funzioneStampaPax call rather than once in
   * initialize.
   */
  public static IDAL dal;
  public static NeptuneLiteUser neptuneLiteUser;
  /**
   * Static list shared by all print methods. Each print action clears it, appends its pieces in
   * print order and, in most actions, swaps it for the merged strips before funzioneStampaPax
   * prints whatever it holds. initialize assigns a fresh list, so a later initialize on any
   * instance replaces the one every other instance sees.
   */
  public static ArrayList<Bitmap> ImmaginiDaStampare;
  /**
   * Base64 image text set by ricavaLogo from the action arguments. generaLogoScontrino decodes it,
   * so every action that prints a logo must set it first.
   */
  public String logo;

  /**
   * Assigned only inside funzioneStampaPax. init() calls methods on it, so init depends on at
   * least one print having already run.
   */
  private IPrinter printer;
  public Context context;
  public PaxGLPage paxGLPage;
  public String callback;

  /**
   * Called by Cordova once before any execute call. It fills the context, the limits and the image
   * list that every print path reads.
   */
  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {

    super.initialize(cordova, webView);
    // The application context is what PaxGLPage.getInstance and getDal receive; showToast uses the
    // activity instead, because a toast is shown on screen.
    context = this.cordova.getActivity().getApplicationContext();
    mycordova = cordova;
    mywebView = webView;
    // Merged strips must stay under 5000 pixels; see combineBitmaps for how a piece that does not
    // fit starts a new strip.
    maxPixelHeigth = 5000;
    // Receipt width in pixels. Every page is rendered to this width and every spacer is created at
    // it, as is every strip of combineBitmaps.
    larghezzaScontrino = 384;
    // Although written through this, the assignment sets the static list shared by every instance.
    this.ImmaginiDaStampare = new ArrayList<>();
    // This value is returned to JavaScript on every call but ricavaPosizione that does not throw a
    // JSONException. Only init() replaces it.
    this.callback = "71";

  }

  /**
   * Cordova's entry point for every call from JavaScript. The print methods run on the calling
   * thread, so the success callback below is sent only after funzioneStampaPax has returned. A
   * JSONException raised while parsing arguments stops the action before anything is printed.
   */
  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

    // The actions are checked one after another rather than with else-if. The success callback
    // therefore fires even when no action matched.
    try {
      if (action.equals("ricavaPosizione")) {
        // The location service is asked for GPS fixes only; no network provider is consulted.
        final LocationManager lm = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Every method is written out: before API 30 the platform gives them no default body.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new LocationListener() {
          // With no last known fix below, the answer is the first fix that arrives here. The
          // updates stop at that first fix either way.
          @Override
          public void onLocationChanged(Location fix) {
            // Removing the listener before answering means later fixes never reach this callback
            // again.
            lm.removeUpdates(this);
            // When the last known fix below has already answered, the context is finished, so the
            // fresh fix is dropped and no second result is sent.
            if (!callbackContext.isFinished()) {
              try {
                callbackContext.success(posizione(fix));
              } catch (JSONException e) {
                callbackContext.error(e.getMessage());
              }
            }
          }

          @Override
          public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
          }

          @Override
          public void onProviderEnabled(String provider) {
          }

          @Override
          public void onProviderDisabled(String provider) {
          }
        });
        // The listener is registered before this lookup, so a fresh fix can still arrive even when
        // a cached one is returned here.
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // With no cached fix the method returns without a result; JavaScript hears back only when
        // the listener gets its first fix, and never if none arrives.
        if (location == null) {
          return true;
        }
        // This path returns before the shared success call below, so ricavaPosizione never sends
        // the callback string.
        callbackContext.success(posizione(location));
        return true;
      }

      // Each print action below rebuilds ImmaginiDaStampare from scratch and prints it before
      // control falls through to the shared success call.
      if (action.equals("stampaVenditeNulle")) {
        stampaVenditeNulle(args);
      }
      if (action.equals("stampaSospesi")) {
        stampaSospesi(args);
      }
      if (action.equals("stampaTrasferimentiA")) {
        stampaTrasferimentiA(args);
      }
      if (action.equals("stampaTrasferimentiDa")) {
        stampaTrasferimentiDa(args);
      }
      if (action.equals("stampaRiepilogo")) {
        stampaRiepilogo(args);
      }
      if (action.equals("stampaGiacenze")) {
        stampaGiacenze(args);
      }
      if (action.equals("stampaQrCodePosizione")) {
        stampaQrCodePosizione(args);
      }
      if (action.equals("stampaVenditaNulla")) {
        stampaVenditaNulla(args);
      }
      if (action.equals("stampaDDT")) {
        stampaDDT(args);
      }
      if (action.equals("stampaComodato")) {
        stampaComodato(args);
      }
      // The value sent is the callback string, not any result of the printer.
      callbackContext.success(this.callback);// qui chiamo una funzione che mi fa tornare un codice di ritorno

    } catch (JSONException e) {
      // The exception is rethrown, so Cordova reports it as an error. Any other exception type
      // thrown by a print method propagates unchanged.
      throw e;
    }
    return true;
  }

  /** The answer of ricavaPosizione, from the last known fix or the first new one. */
  private static JSONObject posizione(Location fix) throws JSONException {
    // Coordinates go out as JSON numbers in degrees. Example: a fix at 45.4642, 9.19 becomes
    // {"latitudine":45.4642,"longitudine":9.19}.
    return new JSONObject().put("latitudine", fix.getLatitude()).put("longitudine", fix.getLongitude());
  }

  /**
   * args[0] is one object holding latitudine, longitudine and indirizzo. The QR code and the
   * spacer are printed as two separate bitmaps, with no combineBitmaps step.
   */
  private void stampaQrCodePosizione(JSONArray args) throws JSONException {
    JSONObject obj = new JSONObject(args.get(0).toString());
    String linkGoogleDaStampare=this.creaLinkDaStampare(obj);
    this.ImmaginiDaStampare.clear();
    // Proportions 1 and 1 ask for a code at the full receipt width, 384 by 384 pixels.
    this.ImmaginiDaStampare.add(generaQrCode(linkGoogleDaStampare,1,1));
    // The trailing blank is 50 * 2 + 24 = 124 pixels tall, the same end margin most receipts use.
    this.ImmaginiDaStampare.add(immagineSpazioBianco(50 * 2 + 24));
    this.funzioneStampaPax();
  }

  /**
   * Builds the text encoded in the QR code: the map query prefix followed by either the
   * coordinates or the address. All three keys must exist, even when the address is not used, or
   * getString throws.
   */
  private String creaLinkDaStampare(JSONObject obj) throws JSONException {
    String latitudine=obj.getString("latitudine");
    String longitudine=obj.getString("longitudine");
    String indirizzo=obj.getString("indirizzo");
    String linkGoogle="http://maps.google.com/?q=";
    // Only the exact text "0" counts as missing, so a value sent as "0.0" still selects the
    // coordinates. If either coordinate is "0", the address is used. Example: "45.1" and "9.2"
    // give the prefix followed by 45.1,9.2.
    if (!latitudine.equals("0") && !longitudine.equals("0")){
        linkGoogle+=latitudine+","+longitudine;
    }else{
        // The address is appended as it is, without URL encoding.
        linkGoogle+=indirizzo;
    }
    return linkGoogle;
  }

  /**
   * args[0] is an array of which only the first object is read; any further elements are ignored.
   * The summary and its spacer print as two bitmaps, without merging.
   */
  private void stampaRiepilogo(JSONArray args) throws JSONException {
    JSONArray json = new JSONArray(args.get(0).toString());
    JSONObject obj = new JSONObject(json.get(0).toString());
    
    this.ImmaginiDaStampare.clear();
    this.ImmaginiDaStampare.add(generaRiepilogo(obj));
    this.ImmaginiDaStampare.add(immagineSpazioBianco(50 * 2 + 24));
    this.funzioneStampaPax();
  }

  /**
   * Renders the agent summary in a fixed order. Every getString throws on a missing key, so one
   * absent field aborts the whole action before anything reaches the printer.
   */
  private Bitmap generaRiepilogo(JSONObject obj) throws JSONException {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    ILine line = myPage.addLine();
    line.addUnit("STAMPA RIEPILOGO", 30, EAlign.CENTER, 1, 50);
    line = myPage.addLine();
    // The agent line and the visited-clients total are added as two units of the same line, unlike
    // every other entry on this page.
    line.addUnit("Agente: "+obj.getString("codiceAgente")+" - "+obj.getString("descrizioneAgente"), 22, EAlign.LEFT, 1, 50);
    line.addUnit("Totale clienti visitati: "+obj.getString("totaleClientiVisitati"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("  di cui del giro: "+obj.getString("clientiVisitatiGiro"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("  di cui fuori giro: "+obj.getString("clientiVisitatiFuoriGiro"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    // A line whose only text is a newline separates the counts from the totals.
    line.addUnit("\n", 22, EAlign.CENTER, 1, 50);
    line = myPage.addLine();
    line.addUnit("Totale Documenti Emessi : "+obj.getString("totaleNumeroDocumenti"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("    di cui ddt o buoni : "+obj.getString("NumeroDocumentiDDTeBuoni"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("    di cui fatture : "+obj.getString("NumeroDocumentiFatture"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("\n", 22, EAlign.CENTER, 1, 50);
    line = myPage.addLine();
    line.addUnit("TOTALIZZATORI CONTABILI", 30, EAlign.CENTER, 1, 50);
    line = myPage.addLine();
    line.addUnit("Totale fatturato : €"+obj.getString("totaleValoriDocumenti"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("   Totale fatturato privati: €"+obj.getString("totaleDocumentiPrivati"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("   Totale fatturato ditte: €"+obj.getString("totaleDocumentoDitte"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("Totale Incassato da Vendita : €"+obj.getString("totaleDaIncassare"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("     Fatture: €"+obj.getString("totaleDaIncassareFatture"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("     D.D.T.: €"+obj.getString("totaleDaIncassareDDT"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("     Buoni di Consegna: €"+obj.getString("totaleDaIncassareBuoniDiConsegna"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("Totale Pos da Vendita : €"+obj.getString("totaleIncassatoPos"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("     Fatture: €"+obj.getString("totaleIncassatoFatturePos"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("     D.D.T.: €"+obj.getString("totaleIncassatoDDTPos"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("     Buoni di Consegna: €"+obj.getString("totaleIncassatoBuoniDiConsegnaPos"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("Totale sospesi da vendita: €"+obj.getString("totaleSospesi"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("     Fatture: €"+obj.getString("totaleSospesiFatture"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("     D.D.T.: €"+obj.getString("totaleSospesiDDT"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("     Buoni di Consegna: €"+obj.getString("totaleSospesiBuoni"), 22, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("Totale da versare"+obj.getString("totaleDaVersare"), 22, EAlign.LEFT, 1, 50);
    // The page is rendered at the receipt width; its height follows from the lines added.
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * args[0] holds the outstanding-document rows and args[1] an array whose first object carries
   * the logo. The client code and name in the header come from the first row only, while the body
   * lists every row.
   */
  private void stampaSospesi(JSONArray args) throws JSONException {
    this.logo = ricavaLogo(args.get(1).toString());
    rigaSospesoCollection righeSospeso = creaListaRigheSospeso(args.get(0).toString());
    rigaSospeso testataRigheSospeso = righeSospeso.get(0);

    this.ImmaginiDaStampare.clear();
    this.ImmaginiDaStampare.add(generaLogoScontrino());
    this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
    this.ImmaginiDaStampare.add(generaIntestazioneFissa());
    this.ImmaginiDaStampare.add(immagineSpazioBianco(30));
    this.ImmaginiDaStampare.add(generaIntestazioneVariabileSospeso(testataRigheSospeso));
    this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
    this.ImmaginiDaStampare.add(generaCorpoSospesi(righeSospeso));
    this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
    this.ImmaginiDaStampare.add(generaCodaSospesi(righeSospeso));
    this.ImmaginiDaStampare.add(immagineSpazioBianco(50 * 2 + 24));
    // From here on the list holds merged strips instead of the separate sections.
    this.ImmaginiDaStampare = combineBitmaps(this.ImmaginiDaStampare, this.maxPixelHeigth, false);
    this.funzioneStampaPax();
  }

  /**
   * The closing block is drawn by the collection itself, which sees all rows at once.
   */
  private Bitmap generaCodaSospesi(rigaSospesoCollection righeSospeso) {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    righeSospeso.generaCodaSospeso(myPage);
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Each row draws its own lines onto one shared page, in collection order.
   */
  private Bitmap generaCorpoSospesi(rigaSospesoCollection righeSospeso) {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    for (rigaSospeso riga : righeSospeso) {
      riga.generaRigaSospeso(myPage);
    }
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Takes the client code and name from the row it receives. The spaces in the column header line
   * up with the row layout only at font size 18, and the dash separator is drawn at 25.
   */
  private Bitmap generaIntestazioneVariabileSospeso(rigaSospeso riga) {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();

    IPage.ILine line = myPage.addLine();
    line.addUnit("codice cliente : " + riga.codiceCliente, 19, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(riga.ragioneSociale, 18, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit("\n", 20, EAlign.CENTER, 1, 50);
    String primaLineaIntestazioneDati = "Num doc              DataDoc                      Importo";
    String rigaSpazio = "-------------------------------------------------------";
    line = myPage.addLine();
    line.addUnit(primaLineaIntestazioneDati, 18, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(rigaSpazio, 25, EAlign.LEFT, 1, 50);

    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * args[0] holds the rows and args[1] holds the header array, of which only the first object is
   * read. An exception is printed here and then thrown on, so JavaScript receives the error
   * callback.
   */
  private void stampaTrasferimentiDa(JSONArray args) throws JSONException {
    try {

      // args[0] is parsed before args[1], so a malformed row array fails before the header is
      // read.
      rigaStampaCollection righeStampa = creaListaRigheStampa(args.get(0).toString());

      testataStampa testata = ricavaTestata(args.get(1).toString());

      this.ImmaginiDaStampare.clear();
      this.ImmaginiDaStampare.add(generaIntestazioneVariabile(testata));
      this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
      this.ImmaginiDaStampare.add(generaIntestazioneArticoliTrasferimento());
      this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
      this.ImmaginiDaStampare.add(generaRigaTrasferimentoDa(righeStampa));
      this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
      this.ImmaginiDaStampare.add(generaCodaTrasferimentoFirme());
      this.ImmaginiDaStampare.add(immagineSpazioBianco(50 * 2 + 24));
      this.ImmaginiDaStampare = combineBitmaps(this.ImmaginiDaStampare, this.maxPixelHeigth, false);
      this.funzioneStampaPax();

    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

  }

  /**
   * Same arguments as stampaTrasferimentiDa. Each row here gets its own bitmap and QR code, which
   * generaRigaTrasferimento appends straight to the shared list.
   */
  private void stampaTrasferimentiA(JSONArray args) throws JSONException {
    try {

      rigaStampaCollection righeStampa = creaListaRigheStampa(args.get(0).toString());

      testataStampa testata = ricavaTestata(args.get(1).toString());

      this.ImmaginiDaStampare.clear();
      this.ImmaginiDaStampare.add(generaIntestazioneVariabile(testata));
      this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
      this.ImmaginiDaStampare.add(generaIntestazioneArticoliTrasferimento());
      this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
      // Returns nothing: it appends to ImmaginiDaStampare itself, so it must run after clear and
      // before the signature block is added.
      generaRigaTrasferimento(righeStampa);

      this.ImmaginiDaStampare.add(generaCodaTrasferimentoFirme());
      this.ImmaginiDaStampare.add(immagineSpazioBianco(50 * 2 + 24));
      this.ImmaginiDaStampare = combineBitmaps(this.ImmaginiDaStampare, this.maxPixelHeigth, false);
      this.funzioneStampaPax();

      this.funzioneStampaPax();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

  }

  /**
   * Column header for transfers: code and description, then lot and quantity, then the QR code
   * row, then a dash separator.
   */
  private Bitmap generaIntestazioneArticoliTrasferimento() {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    String primaLineaIntestazioneDati = "CODICE    DESCRIZIONE ARTICOLO";
    String secondaLineaIntestazioneDati = "Lotto                                         QTA";
    String terzaLineaIntestazioneDati = "QRCODE";
    String rigaSpazio = "-------------------------------------------------------";
    ILine line = myPage.addLine();
    line.addUnit(primaLineaIntestazioneDati, 19, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(secondaLineaIntestazioneDati, 18, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(terzaLineaIntestazioneDati, 18, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(rigaSpazio, 25, EAlign.LEFT, 1, 50);
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * All rows go on one page, each drawn by the row's own method.
   */
  private Bitmap generaRigaTrasferimentoDa(rigaStampaCollection righeStampa) {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    for (rigaStampa riga : righeStampa) {
      riga.generaRigaTrasfermentoDA(myPage);
    }
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Appends four bitmaps per row: the rendered row, a 20-pixel spacer, a QR code and another
   * spacer. The QR code uses proportions 2 and 2, giving 192 by 192 pixels. contatore starts at 1
   * and rises per row, so the third row gets 3. Example: three rows add twelve bitmaps.
   */
  private void generaRigaTrasferimento(rigaStampaCollection righeStampa) {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    int contatore = 1;
    for (rigaStampa rigastampa : righeStampa) {
      this.ImmaginiDaStampare.add(paxGLPage.pageToBitmap(rigastampa.generaRigaTrasfermento(paxGLPage.createPage()), larghezzaScontrino));
      this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
      String testoQrCode = rigastampa.GeneraTestoQrCode(contatore);
      contatore = contatore + 1;
      this.ImmaginiDaStampare.add(generaQrCode(testoQrCode, 2, 2));
      this.ImmaginiDaStampare.add(immagineSpazioBianco(20));

    }
  }

  /**
   * args[0] holds the stock rows and args[1] the logo array. The signature block ends the receipt
   * with no 124-pixel trailer.
   */
  private void stampaGiacenze(JSONArray args) throws JSONException {
    try {
      this.logo = ricavaLogo(args.get(1).toString());
      rigaStampaCollection righeStampa = creaListraRigheStampaGiacenza(args.get(0).toString());
      this.ImmaginiDaStampare.clear();

      this.ImmaginiDaStampare.add(generaLogoScontrino());
      this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
      this.ImmaginiDaStampare.add(generaIntestazioneFissa());
      this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
      this.ImmaginiDaStampare.add(generaCorpoGiacenze(righeStampa));
      this.ImmaginiDaStampare.add(generaFirmeGiacenze());
      this.ImmaginiDaStampare = combineBitmaps(this.ImmaginiDaStampare, this.maxPixelHeigth, false);
      this.funzioneStampaPax();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

  }

  /**
   * A centred label, a blank line and a dotted line to sign on.
   */
  private Bitmap generaFirmeGiacenze() {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    String firma = "Firma";
    IPage.ILine line = myPage.addLine();
    line.addUnit(firma, 25, EAlign.CENTER, 1, 50);
    IPage.ILine line2 = myPage.addLine();
    line2.addUnit("\n", 20, EAlign.CENTER, 1, 50);
    line2 = myPage.addLine();
    line2.addUnit("...................", 20, EAlign.CENTER, 1, 50);

    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Prints one heading per run of rows with the same article code. The quantity is totalled over
   * the whole collection for that code. Rows sharing a code must be adjacent: codes A, A, B give
   * two headings, but A, B, A give three. Since the tracker starts empty, a first row with an
   * empty code gets no heading.
   */
  private Bitmap generaCorpoGiacenze(rigaStampaCollection righeStampa) {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    String articoloCorrente = "";
    for (rigaStampa riga : righeStampa) {
      // Only the heading is drawn; rows that repeat the current code add nothing to the page.
      if (!riga.codiceArticlo.equals(articoloCorrente)) {
        articoloCorrente = riga.codiceArticlo;
        riga.generaIntestazioneRigaGiacenza(myPage, righeStampa.ricavaQuantitaTotale(riga.codiceArticlo));
      }

    }
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  private Bitmap generaIntestazioneGiacenze() {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    String primaLineaIntestazioneDati = "GIACENZE";
    IPage.ILine line = myPage.addLine();
    line.addUnit(primaLineaIntestazioneDati, 20, EAlign.CENTER, 1, 50);
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * args[0] is the logo array, args[1] the rows and args[2] the document headers.
   */
  private void stampaVenditaNulla(JSONArray args) throws JSONException {
    try {
      this.logo = ricavaLogo(args.get(0).toString());
      rigaStampaCollection righeStampa = creaListaRigheStampaVenditaNulla(args.get(1).toString());
      testataStampaCollection testateStampa = creaListaTestateStampa(args.get(2).toString());
      this.ImmaginiDaStampare.clear();
      
      this.ImmaginiDaStampare.add(generaLogoScontrino());
      this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
      this.ImmaginiDaStampare.add(generaIntestazioneVenditaNulla());

      this.ImmaginiDaStampare.add(generaCorpoVenditeNulle(righeStampa, testateStampa));
      this.ImmaginiDaStampare.add(immagineSpazioBianco(50 * 2 + 24));
      this.ImmaginiDaStampare = combineBitmaps(this.ImmaginiDaStampare, this.maxPixelHeigth, false);
      this.funzioneStampaPax();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Same argument layout as stampaVenditaNulla, but args[0] is not read and no logo is printed.
   */
  private void stampaVenditeNulle(JSONArray args) throws JSONException {
    try {
      rigaStampaCollection righeStampa = creaListaRigheStampaVenditaNulla(args.get(1).toString());
      testataStampaCollection testateStampa = creaListaTestateStampa(args.get(2).toString());
      this.ImmaginiDaStampare.clear();
      this.ImmaginiDaStampare.add(generaIntestazioneVenditeNulle());

      this.ImmaginiDaStampare.add(generaCorpoVenditeNulle(righeStampa, testateStampa));
      this.ImmaginiDaStampare.add(immagineSpazioBianco(50 * 2 + 24));
      this.ImmaginiDaStampare = combineBitmaps(this.ImmaginiDaStampare, this.maxPixelHeigth, false);
      this.funzioneStampaPax();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Heading for the report over many null sales; it differs from the single-sale heading only in
   * its title.
   */
  private Bitmap generaIntestazioneVenditeNulle() {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    String primaLineaIntestazioneDati = "RESOCONTO VENDITE NULLE";
    String secondaLineaIntestazioneDati = "CLIENTE                                    data e ora";
    String secondaLineaIntestazioneDati2 = "ARTICOLO";
    String rigaSpazio = "-------------------------------------------------------";
    ILine line = myPage.addLine();
    line.addUnit(primaLineaIntestazioneDati, 20, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(secondaLineaIntestazioneDati, 20, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(secondaLineaIntestazioneDati2, 20, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(rigaSpazio, 25, EAlign.LEFT, 1, 50);

    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  private Bitmap generaIntestazioneVenditaNulla() {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    String primaLineaIntestazioneDati = "VENDITA NULLA";
    String secondaLineaIntestazioneDati = "CLIENTE                                    data e ora";
    String secondaLineaIntestazioneDati2 = "ARTICOLO";
    String rigaSpazio = "-------------------------------------------------------";
    ILine line = myPage.addLine();
    line.addUnit(primaLineaIntestazioneDati, 20, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(secondaLineaIntestazioneDati, 20, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(secondaLineaIntestazioneDati2, 20, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(rigaSpazio, 25, EAlign.LEFT, 1, 50);

    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Groups the rows under their documents: for each header, in header order, the header is drawn,
   * then the rows that ricavaRigheTestata returns for its id.
   */
  private Bitmap generaCorpoVenditeNulle(rigaStampaCollection righeStampa, testataStampaCollection testateStampa) {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    for (testataStampa testata : testateStampa) {
      testata.generaTestataVenditaNulla(myPage);
      for (rigaStampa riga : righeStampa.ricavaRigheTestata(testata.id)) {
        riga.generaRigaVenditaNulla(myPage);
      }
    }
    
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Parses every element of the array into a header; each of the nineteen keys must be present or
   * getString throws. The values are passed in the constructor's order, not the order they are
   * read: partitaIva and codiceFiscale go right after numeroDocumento.
   */
  private testataStampaCollection creaListaTestateStampa(String s) throws JSONException {
    testataStampaCollection testate=new testataStampaCollection();
    JSONArray json = new JSONArray(s);
    for (int i = 0; i < json.length(); i++) {
      JSONObject obj = new JSONObject(json.get(i).toString());
      String id = obj.getString("idInterno");
      String descrizioneDocumento = obj.getString("descrizioneDocumento");
      String numeroDocumento = obj.getString("numeroDocumento");
      String codiceCliente = obj.getString("codiceCliente");
      String ragioneSociale = obj.getString("ragioneSociale");
      String indirizzo = obj.getString("indirizzo");
      String provincia = obj.getString("provincia");
      String localita = obj.getString("localita");
      String codicePagamento = obj.getString("codicePagamento");
      String codiceVenditore = obj.getString("codiceVenditore");
      String valoreDocumento = obj.getString("valoreDocumento");
      String valoreIncasso = obj.getString("valoreIncasso");
      String dataDocumento = obj.getString("dataDocumento");
      String oraDocumento = obj.getString("oraDocumento");
      String partitaIva = obj.getString("partitaIva");
      String codiceFiscale = obj.getString("codiceFiscale");
      String riferimentoScontrino = obj.getString("riferimentoScontrino");
      String codiceAgente = obj.getString("codiceAgente");
      String descrizioneAgente = obj.getString("descrizioneAgente");
      testate.add(new testataStampa(id, descrizioneDocumento, numeroDocumento, partitaIva, codiceFiscale, codiceCliente,
          ragioneSociale, indirizzo, provincia, localita, codicePagamento, codiceVenditore, valoreDocumento,
          valoreIncasso, dataDocumento, oraDocumento, riferimentoScontrino, codiceAgente, descrizioneAgente));
    }
    return testate;

  }

  /**
   * args[0] is the logo array, args[1] the rows and args[2] the header array. The contract
   * conditions and the privacy text are each followed by the same signature block, so it prints
   * twice.
   */
  private void stampaComodato(JSONArray args) throws JSONException {
    this.logo = ricavaLogo(args.get(0).toString());
    rigaStampaCollection righeStampa = creaListaRigheStampa(args.get(1).toString());

    testataStampa testata = ricavaTestata(args.get(2).toString());
    this.ImmaginiDaStampare.clear();
    this.ImmaginiDaStampare.add(generaLogoScontrino());
    this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
    this.ImmaginiDaStampare.add(generaIntestazioneFissaComodato());
    this.ImmaginiDaStampare.add(generaIntestazioneVariabileComodato(testata));
    this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
    this.ImmaginiDaStampare.add(generaCorpoComodato(righeStampa));
    this.ImmaginiDaStampare.add(immagineSpazioBianco(50 * 1));
    this.ImmaginiDaStampare.add(generaCodaComodato());
    this.ImmaginiDaStampare.add(generaCodaComodatoFirme());
    this.ImmaginiDaStampare.add(generaCodaComodato2());
    this.ImmaginiDaStampare.add(generaCodaComodatoFirme());
    this.ImmaginiDaStampare.add(immagineSpazioBianco(50 * 2 + 24));
    this.ImmaginiDaStampare = combineBitmaps(this.ImmaginiDaStampare, this.maxPixelHeigth, false);
    this.funzioneStampaPax();
  }

  /**
   * Two signature areas, sender agent then receiving agent. The first label shares its line with a
   * newline unit, while the second puts the newline on a line of its own.
   */
  private Bitmap generaCodaTrasferimentoFirme() {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    String agenteMittente = "Agente Mittente";
    String agenteDestinatario = "Agente Destinatario";
    IPage.ILine line = myPage.addLine();
    line.addUnit(agenteMittente, 25, EAlign.CENTER, 1, 50);
    line.addUnit("\n", 20, EAlign.CENTER, 1, 50);
    IPage.ILine line3 = myPage.addLine();
    line3.addUnit("...................", 20, EAlign.CENTER, 1, 50);

    IPage.ILine line5 = myPage.addLine();
    line5.addUnit(agenteDestinatario, 25, EAlign.CENTER, 1, 50);
    IPage.ILine line7 = myPage.addLine();
    line7.addUnit("\n", 20, EAlign.CENTER, 1, 50);
    line7 = myPage.addLine();
    line7.addUnit("...................", 20, EAlign.CENTER, 1, 50);

    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Three centred signature areas in turn: place and date, the lender on two label lines, then the
   * borrower. Each has a blank line and a dotted line.
   */
  private Bitmap generaCodaComodatoFirme() {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    String luogoEData = "Luogo e data";
    String firmaComodante1 = "Il Comodante";
    String firmaComodante2 = "per Maria Bianchi";
    String firmaComodatario = "Il Comodatario";
    IPage.ILine line = myPage.addLine();
    line.addUnit(luogoEData, 25, EAlign.CENTER, 1, 50);
    IPage.ILine line2 = myPage.addLine();
    line2.addUnit("\n", 20, EAlign.CENTER, 1, 50);
    line2 = myPage.addLine();
    line2.addUnit("...................", 20, EAlign.CENTER, 1, 50);

    IPage.ILine line5 = myPage.addLine();
    line5.addUnit(firmaComodante1, 25, EAlign.CENTER, 1, 50);
    line5 = myPage.addLine();
    line5.addUnit(firmaComodante2, 25, EAlign.CENTER, 1, 50);

    IPage.ILine line8 = myPage.addLine();
    line8.addUnit("\n", 20, EAlign.CENTER, 1, 50);
    line8 = myPage.addLine();
    line8.addUnit("...................", 20, EAlign.CENTER, 1, 50);

    IPage.ILine line11 = myPage.addLine();
    line11.addUnit(firmaComodatario, 25, EAlign.CENTER, 1, 50);

    IPage.ILine line13 = myPage.addLine();
    line13.addUnit("\n", 20, EAlign.CENTER, 1, 50);
    line13 = myPage.addLine();
    line13.addUnit("...................", 20, EAlign.CENTER, 1, 50);

    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * The whole privacy text is one unit on a single line.
   */
  private Bitmap generaCodaComodato2() {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();

    String informativaPrivacy = " Ai sensi e per gli effetti di cui all’Art. 23 del D.Lgs. 196/2003 dichiaro inoltre di acconsentire al trattamento dei miei dati personali, secondo quanto riportato sullo stampato a me consegnato. Si comunica che i Vs Dati sono custoditi da: Ditta Esempio nella persona dell’amministratore come titolare del trattamento dei propri archivi ed utilizzati per l’adempimento degli obblighi previsti per legge. È  Vs. potere esercitare i diritti riconosciuti dall’art. 13 di detta legge";

    IPage.ILine line = myPage.addLine();
   line.addUnit(informativaPrivacy, 20, EAlign.LEFT, 1, 50);

    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Contract conditions: two short opening lines, then the rest as a single unit; the newlines
   * inside that text are passed to the page as they are.
   */
  private Bitmap generaCodaComodato() {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();

    String condizioniComodato = "Il comodatario potrà servirsi della ";
    String condizioniComodato2 = "macchina esclusivamente per la ";
    String condizioniComodato3 = "preparazione di bevande con prodotti forniti dal comodante, usandola con la diligenza del buon padre di famiglia e senza la possibilità di cederne il godimento a terzi.Il comodato è senza determinazione di durata ed il comodatario dovrà restituire la macchina a semplice richiesta del comodante e nello stato in cui l’ha ricevuta salvo il normale deterioramento derivante dall’uso; in difetto il comodatario rimane obbligato al pagamento del valore della stessa come sopra stimato.\nIl comodatario si impegna altresì a sollevare il comodante da qualunque responsabilità conseguente all’utilizzo della macchina.\nDiritto di recesso : il comodante informa il comodatario che sottoscrive per ricevuta informazione che lo stesso ha facoltà di esercitare il recesso del presente contratto a mezzo lettera raccomandata con avviso di ricevimento spedita al comodante , all’indirizzo sopra indicato, entro sette giorni dalla sottoscrizione della presente scrittura; nel qual caso il comodante si asterrà dal consegnare la macchina o, ove la stessa sia stata già consegnata, potrà immediatamente ritirarla";
    IPage.ILine line = myPage.addLine();
    line.addUnit(condizioniComodato, 20, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(condizioniComodato2, 20, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(condizioniComodato3, 20, EAlign.LEFT, 1, 50);

    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Each row adds its loan details to one shared page.
   */
  private Bitmap generaCorpoComodato(rigaStampaCollection righeStampa) {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    for (rigaStampa riga : righeStampa) {
      riga.generaDettaglioComodato(myPage);
    }
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  private Bitmap generaIntestazioneVariabileComodato(testataStampa testata) {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    testata.generaTestataComdato(myPage);
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * args[0] is the logo array, args[1] the item rows and args[2] the header array. The pieces go
   * in order: logo, company header, document header, column header, item body, closing block and
   * trailer.
   */
  private void stampaDDT(JSONArray args) throws JSONException {
    this.logo = ricavaLogo(args.get(0).toString());
    rigaStampaCollection righeStampa = creaListaRigheStampa(args.get(1).toString());

    testataStampa testata = ricavaTestata(args.get(2).toString());
    this.ImmaginiDaStampare.clear();
    this.ImmaginiDaStampare.add(generaLogoScontrino());
    this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
    this.ImmaginiDaStampare.add(generaIntestazioneFissa());
    this.ImmaginiDaStampare.add(generaIntestazioneVariabile(testata));
    this.ImmaginiDaStampare.add(immagineSpazioBianco(20));
    this.ImmaginiDaStampare.add(generaIntestazioneArticoli());
    this.ImmaginiDaStampare.add(immagineSpazioBianco(5));
    this.ImmaginiDaStampare.add(generaCorpoScontrino(righeStampa));
    this.ImmaginiDaStampare.add(immagineSpazioBianco(50 * 1));
    this.ImmaginiDaStampare.add(generaCodaScontrino(testata));
    this.ImmaginiDaStampare.add(immagineSpazioBianco(50 * 2 + 24));
    this.ImmaginiDaStampare = combineBitmaps(this.ImmaginiDaStampare, this.maxPixelHeigth, false);
    this.funzioneStampaPax();
  }

  /**
   * The second line's spacing matches the DDT item layout at font size 18.
   */
  private Bitmap generaIntestazioneArticoli() {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    String primaLineaIntestazioneDati = "CODICE    DESCRIZIONE ARTICOLO";
    String secondaLineaIntestazioneDati = "*  U.M.              QTA        PREZZO    TOTALE  IVA";
    String rigaSpazio = "-------------------------------------------------------";
    ILine line = myPage.addLine();
    line.addUnit(primaLineaIntestazioneDati, 19, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(secondaLineaIntestazioneDati, 18, EAlign.LEFT, 1, 50);
    line = myPage.addLine();
    line.addUnit(rigaSpazio, 25, EAlign.LEFT, 1, 50);
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * The header object draws its own lines; only the first header of the array reaches here.
   */
  private Bitmap generaIntestazioneVariabile(testataStampa testata) {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    testata.generaTestataScontrino(myPage);
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Fixed loan-contract heading. The first line is added without any unit.
   */
  private Bitmap generaIntestazioneFissaComodato() {
    String datiComodato = "Contratto di comodato d'uso";
    String datiComodato1 = "La Sottoscritta Maria Bianchi in qualità di";
    String datiComodato2 = "Amministratore della Società ";
    String datiComodato3 = "Ditta Esempio";
    String datiComodato4 = "con sede in Borgo Esempio Via Esempio, 1";
    String datiComodato5 = "in Comune di Cittadina (PROVINCIA)";
    String datiComodato6 = "P.IVA 00000000000";
    String datiComodato7 = "concede in comodato ";
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    IPage.ILine line = myPage.addLine();
    IPage.ILine line1 = myPage.addLine();
    line1.addUnit(datiComodato, 26, EAlign.CENTER, 0, 50);
    line1 = myPage.addLine();
    line1.addUnit(datiComodato1, 19, EAlign.LEFT, 0, 50);
    line1 = myPage.addLine();
    line1.addUnit(datiComodato2, 19, EAlign.LEFT, 0, 50);
    line1 = myPage.addLine();
    line1.addUnit(datiComodato3, 19, EAlign.LEFT, 0, 50);
    line1 = myPage.addLine();
    line1.addUnit(datiComodato4, 19, EAlign.LEFT, 0, 50);
    line1 = myPage.addLine();
    line1.addUnit(datiComodato5, 19, EAlign.LEFT, 0, 50);
    line1 = myPage.addLine();
    line1.addUnit(datiComodato6, 19, EAlign.LEFT, 0, 50);
    line1 = myPage.addLine();
    line1.addUnit(datiComodato7, 19, EAlign.CENTER, 0, 50);
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Fixed company heading shared by the DDT, outstanding and stock receipts.
   */
  private Bitmap generaIntestazioneFissa() {
    String datiDonatello = "Via Esempio , 1/b -00000 BORGO ESEMPIO ";
    String datiDonatello2 = "Cittadina(XX) tel: 0000000000";
    String datiDonatello3 = "www.ditta.example info@ditta.example";
    String datiDonatello4 = "C.F./P.IVA IT00000000000 REA 000000";
    String datiDonatello5 = "cap.soc €72.000,00 i.v.";
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    IPage.ILine line = myPage.addLine();
    line.addUnit("Ditta Esempio", 30, EAlign.CENTER, 1, 50);
    line = myPage.addLine();
    line.addUnit(datiDonatello, 19, EAlign.LEFT, 0, 50);
    line = myPage.addLine();
    line.addUnit(datiDonatello2, 19, EAlign.LEFT, 0, 50);
    line = myPage.addLine();
    line.addUnit(datiDonatello3, 19, EAlign.LEFT, 0, 50);
    line = myPage.addLine();
    line.addUnit(datiDonatello4, 19, EAlign.LEFT, 0, 50);
    line = myPage.addLine();
    line.addUnit(datiDonatello5, 19, EAlign.LEFT, 0, 50);
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Reads only the first element of the array; all nineteen keys must be present. As in
   * creaListaTestateStampa, the values are passed in constructor order.
   */
  private testataStampa ricavaTestata(String s) throws JSONException {
    JSONArray json = new JSONArray(s);
    JSONObject obj = new JSONObject(json.get(0).toString());
    String id = obj.getString("idInterno");
    String descrizioneDocumento = obj.getString("descrizioneDocumento");
    String numeroDocumento = obj.getString("numeroDocumento");
    String codiceCliente = obj.getString("codiceCliente");
    String ragioneSociale = obj.getString("ragioneSociale");
    String indirizzo = obj.getString("indirizzo");
    String provincia = obj.getString("provincia");
    String localita = obj.getString("localita");
    String codicePagamento = obj.getString("codicePagamento");
    String codiceVenditore = obj.getString("codiceVenditore");
    String valoreDocumento = obj.getString("valoreDocumento");
    String valoreIncasso = obj.getString("valoreIncasso");
    String dataDocumento = obj.getString("dataDocumento");
    String oraDocumento = obj.getString("oraDocumento");
    String riferimentoScontrino = obj.getString("riferimentoScontrino");
    String partitaIva = obj.getString("partitaIva");
    String codiceFiscale = obj.getString("codiceFiscale");
    String codiceAgente = obj.getString("codiceAgente");
    String descrizioneAgente = obj.getString("descrizioneAgente");
    return new testataStampa(id, descrizioneDocumento, numeroDocumento, partitaIva, codiceFiscale, codiceCliente,
        ragioneSociale, indirizzo, provincia, localita, codicePagamento, codiceVenditore, valoreDocumento,
        valoreIncasso, dataDocumento, oraDocumento, riferimentoScontrino, codiceAgente, descrizioneAgente);
  }

  /**
   * The logo is the "logo" field of the first element; any other elements are ignored.
   */
  private String ricavaLogo(String s) throws JSONException {
    JSONArray json = new JSONArray(s);
    return new JSONObject(json.get(0).toString()).getString("logo");
  }

  /**
   * Encodes the text as a QR code sized to the receipt width divided by the two proportions.
   * Example: 1 gives 384 by 384 pixels and 2 gives 192 by 192. Every module is set one pixel at a
   * time, which for the full-width code is 147,456 setPixel calls. If encoding fails, the 384 by
   * 20 spacer created first is returned instead.
   */
  private Bitmap generaQrCode(String s,int proporzioneLarghezza,int proporzioneAltezza) {
    Bitmap bmp=immagineSpazioBianco(20);
    QRCodeWriter writer = new QRCodeWriter();
      try {
        BitMatrix bitMatrix = writer.encode(s, BarcodeFormat.QR_CODE, this.larghezzaScontrino/proporzioneLarghezza, this.larghezzaScontrino/proporzioneAltezza);
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // RGB_565 holds no alpha, so every pixel is opaque black or white.
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
          for (int y = 0; y < height; y++) {
            bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
          }
        }
      } catch (WriterException e) {
        // on encoding failure the blank spacer is returned
      }
    return bmp;
  }

  /**
   * Stock rows need only code, description, quantity and lot. getInt accepts a numeric string and
   * truncates a decimal, so 2.7 becomes 2.
   */
  private rigaStampaCollection creaListraRigheStampaGiacenza(String s) throws JSONException {
    rigaStampaCollection righe=new rigaStampaCollection();
    JSONArray json = new JSONArray(s);
    for (int i = 0; i < json.length(); i++) {
      JSONObject obj = new JSONObject(json.get(i).toString());
      String codiceArticolo = obj.getString("codiceArticolo");
      String descrizioneArticolo = obj.getString("descrizione");
      int quantita = obj.getInt("quantita");
      String lotto = obj.getString("lotto");

      righe.add(new rigaStampa(codiceArticolo, descrizioneArticolo, quantita, lotto));
    }
    return righe;
  }

  /**
   * Null-sale rows carry just the header id that links them to their document and the article
   * description.
   */
  private rigaStampaCollection creaListaRigheStampaVenditaNulla(String s) throws JSONException {
    rigaStampaCollection righe=new rigaStampaCollection();
    JSONArray json = new JSONArray(s);
    for (int i = 0; i < json.length(); i++) {
      JSONObject obj = new JSONObject(json.get(i).toString());
      String id = obj.getString("idInternoTestata");
      String descrizioneArticolo = obj.getString("descrizioneArticolo");

      righe.add(new rigaStampa(id, descrizioneArticolo));
    }
    return righe;
  }

  /**
   * Amounts are read with getDouble, so numeric strings are accepted as well as numbers.
   */
  private rigaSospesoCollection creaListaRigheSospeso(String s) throws JSONException {
    rigaSospesoCollection righe=new rigaSospesoCollection();
    JSONArray json = new JSONArray(s);
    for (int i = 0; i < json.length(); i++) {
      JSONObject obj = new JSONObject(json.get(i).toString());
      String numeroDocumento = obj.getString("numeroDocumento");
      String dataDocumento = obj.getString("dataDocumento");
      double valoreIncassato = obj.getDouble("valoreIncassato");
      double valoreTotale = obj.getDouble("valoreTotale");
      String codiceCliente = obj.getString("codiceCliente");
      String ragioneSociale = obj.getString("ragioneSociale");

      righe.add(new rigaSospeso(numeroDocumento, dataDocumento, valoreIncassato, valoreTotale, codiceCliente,
          ragioneSociale));
    }
    return righe;
  }

  /**
   * The key "codiceArticlo" is read with that exact spelling, so the JSON sent from JavaScript
   * must use it too. Both quantita and quantitaTotale are read as int, truncating any decimals.
   */
  private rigaStampaCollection creaListaRigheStampa(String s) throws JSONException {
    rigaStampaCollection righe=new rigaStampaCollection();
    JSONArray json = new JSONArray(s);
    for (int i = 0; i < json.length(); i++) {
      JSONObject obj = new JSONObject(json.get(i).toString());
      String id = obj.getString("idInternoTestata");
      String codiceArticolo = obj.getString("codiceArticlo");
      String descrizioneArticolo = obj.getString("descrizioneArticolo");
      double prezzoArticolo = obj.getDouble("prezzoArticolo");
      String iva = obj.getString("iva");
      String causale = obj.getString("causale");
      int quantita = obj.getInt("quantita");
      int quantitaTotale = obj.getInt("quantitaTotale");
      String lotto = obj.getString("lotto");
      righe.add(new rigaStampa(id, codiceArticolo, descrizioneArticolo, prezzoArticolo, iva, quantita, quantitaTotale,
          lotto, causale));
    }
    return righe;
  }

  /**
   * getIdentifier returns 0 when no resource of that name and type exists in the app package.
   */
  private int getAppResource(String name, String type) {
    return mycordova.getActivity().getResources().getIdentifier(name, type, mycordova.getActivity().getPackageName());

  }

  /**
   * Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray returns
   * null when the bytes are not an image it can decode.
   */
  private Bitmap generaLogoScontrino() {
    byte[] decodedString = Base64.decode(this.logo, Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
  }

  /**
   * The header object draws the document's closing lines.
   */
  private Bitmap generaCodaScontrino(testataStampa testata) {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    testata.generaCodaScontrino(myPage);
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * Gets the DAL and printer afresh, initialises the printer, sets gray level 255 and hands each
   * bitmap in the list to print, in list order. The listener ignores both outcomes, and every
   * exception is only logged, so JavaScript still receives the success callback after a printer
   * failure.
   */
  private void funzioneStampaPax() {
    try {
      neptuneLiteUser = NeptuneLiteUser.getInstance();
      dal = neptuneLiteUser.getDal(this.context);
      printer = this.dal.getPrinter();

      try {
        printer.init();
        printer.setGray(255);
        for (Bitmap immagine : this.ImmaginiDaStampare) {
          printer.print(immagine, new IPinterListener() {
            @Override
            public void onSucc() {
            }

            @Override
            public void onError(int errorCode) {
            }

          });

        }
      } catch (PrinterDevException e) {
        e.printStackTrace();
      }
    } catch (Exception x) {
      x.printStackTrace();
    }
  }

  /**
   * Relies on rigaStampa.equals to group rows. A row that does not equal the previous group's
   * first row opens a new group and prints its total line before its lot detail; an equal row adds
   * only its lot detail. Example: r1, r2 equal to r1, then r3 give total r1, lot r1, lot r2, total
   * r3, lot r3.
   */
  private Bitmap generaCorpoScontrino(rigaStampaCollection righeStampa) {
    PaxGLPage paxGLPage = PaxGLPage.getInstance(this.context);
    IPage myPage = paxGLPage.createPage();
    rigaStampa articoloCorrente = new rigaStampa();
    for (rigaStampa riga : righeStampa) {
      if (!riga.equals(articoloCorrente)) {
        articoloCorrente = riga;
        riga.generaTotaleRiga(myPage);
        riga.generaDettaglioLotto(myPage);
      } else {
        riga.generaDettaglioLotto(myPage);
      }
    }
    return paxGLPage.pageToBitmap(myPage, larghezzaScontrino);
  }

  /**
   * A new ARGB_8888 bitmap starts fully transparent; when it is merged in combineBitmaps it lands
   * on a white background.
   */
  private Bitmap immagineSpazioBianco(int i) {
    return Bitmap.createBitmap(larghezzaScontrino, i, Bitmap.Config.ARGB_8888);
  }

  /**
   * Calls start until the result is no longer 1. A PrinterDevException gives 0, result 0 gives 0,
   * and every other value, 2, 8 and 9 included, gives -1.
   */
  private int start(IPrinter printer) {
    int ret;
    try {
      do {
        ret = printer.start();
      } while (ret == 1);
    } catch (PrinterDevException e) {
      e.printStackTrace();
      return 0;
    }
    if (ret == 2) {
      return -1;
    }
    if (ret == 8) {
      return -1;
    }
    if (ret == 9) {
      return -1;
    }
    if (ret != 0) {
      return -1;
    }
    return 0;
  }

  /**
   * Loads the raw resource named "logo" from the app package and decodes it as a bitmap.
   */
  private Bitmap generate() {

    showToast("generate");
    InputStream is = context.getResources().openRawResource(getAppResource("logo", "raw"));
    return BitmapFactory.decodeStream(is);
  }

  /**
   * Initialises the printer with gray level 0. On a PrinterDevException the callback string
   * becomes "init error", and every later execute call that reaches the shared success call
   * returns that text.
   */
  public void init() {

    try {

      showToast("init_start");
      printer.init();
      printer.setGray(0);

    } catch (PrinterDevException e) {
      this.callback = "init error";
      showToast("init error");

    }

  }

  protected void printBitmap(Bitmap bitmap) {
    init();
  }

  /**
   * Places s to the right of c. The result takes c's height, so a taller s is cropped at the
   * bottom. Example: 100x50 and 80x70 give 180x50, losing s's bottom 20 rows.
   */
  public Bitmap combineImages(Bitmap c, Bitmap s) {
    Bitmap cs = Bitmap.createBitmap(c.getWidth() + s.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);

    Canvas comboImage = new Canvas(cs);

    comboImage.drawBitmap(c, 0f, 0f, null);
    comboImage.drawBitmap(s, c.getWidth(), 0f, null);

    return cs;
  }

  /**
   * Shows a toast and re-initialises the printer; print_img runs this on a new thread.
   */
  protected void printBitmap() {
    this.showToast("printBitmap");
    init();
  }

  /**
   * Stacks pieces top to bottom into strips that stay strictly under maxPixelHeigth; a negative
   * limit puts everything into one strip. Example with limit 5000 and heights 100, 20, 6000, 124:
   * 100 and 20 merge to 120, then 6000 and 124 each start a new strip, giving three strips. An
   * empty list makes get(0) throw, and a single piece comes back unchanged.
   */
  public ArrayList<Bitmap> combineBitmaps(
    ArrayList<Bitmap> ticketPagesBmp,
    int maxPixelHeigth, boolean addSpace) {
      
      Bitmap combined = ticketPagesBmp.get(0);
      Bitmap b = null;

      ArrayList<Bitmap> outputBitmaps = new ArrayList<Bitmap>();

      // The loop runs one step past the last piece; on that step b stays null, which pushes the
      // strip being built into the output.
      for (int i = 1; i < ticketPagesBmp.size() + 1; i++) {
        b = null;
        if (i < ticketPagesBmp.size())
          b = ticketPagesBmp.get(i);
        // The sum must be strictly below the limit, so pieces reaching exactly 5000 pixels are not
        // merged.
        if (b!=null && (maxPixelHeigth < 0 || combined.getHeight() + b.getHeight() < maxPixelHeigth)) {
          int height=combined.getHeight() + b.getHeight();
          // The extra 120 pixels are added only when the last piece itself is merged; if it starts
          // a new strip, no space is added.
          if (addSpace && i==(ticketPagesBmp.size()-1)) height+=120;
          // Wider pieces are cropped on the right.
          Bitmap newBitmap = Bitmap.createBitmap(larghezzaScontrino,
            height, b.getConfig());
          // Painting white first makes transparent spacers and any uncovered area print as blank
          // paper.
          newBitmap.eraseColor(Color.WHITE);
          Canvas comboImage = new Canvas(newBitmap);

          comboImage.drawBitmap(combined, 0f, 0f, null);
          comboImage.drawBitmap(b, 0f, combined.getHeight(), null);
          combined = newBitmap;
        } else {
          // The strip built so far goes out unchanged, and the piece that did not fit starts the
          // next one, even if it alone exceeds the limit.
          outputBitmaps.add(combined);
          combined = b;
        }
      }
      return outputBitmaps;
    }

  /**
   * Runs printBitmap on a new thread, so the caller does not wait for it.
   */
  private void print_img() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        pluginJar.this.printBitmap();
      }
    }).start();
  }

  /**
   * Uses the activity rather than the application context and shows the text for the short
   * duration.
   */
  public void showToast(String toLog) {
    Context context = cordova.getActivity();
    Toast.makeText(context, toLog, Toast.LENGTH_SHORT).show();

  }

}
