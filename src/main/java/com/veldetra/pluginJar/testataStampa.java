/*
 * Holds the header data of one printed document and writes it onto an IPage as lines of text
 * units. The constructor normalises the raw strings (trimming, defaulting the collected amount to
 * 0.0, reformatting the date and cutting the time to hours and minutes), and the genera* methods
 * read those fields to append lines. generaTestataScontrino and generaTestataComdato lay out full
 * headers, generaTestataVenditaNulla a one-line header, and generaCodaScontrino the closing block
 * with notices, totals and signature lines. Each call only appends, so blocks appear on the page
 * in the order the methods are called.
 */
package com.veldetra.pluginJar;

import com.pax.gl.page.IPage;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class testataStampa {
    
    /**
     * Package-private fields read by the genera* methods; every value, amounts and dates included,
     * is kept as text.
     */
    String id;
    String descrizioneDocumento;
    String numeroDocumento;
    String codiceCliente;
    String partitaIva;
    String codiceFiscale;
    String ragioneSociale;
    String indirizzo;
    String provincia;
    String localita;
    String codicePagamento;
    String codiceVenditore;
    String valoreDocumento;
    String valoreIncasso;
    String riferimentoScontrino;
    String codiceAgente;
    String descrizioneAgente;
    String dataDocumento;
    String oraDocumento;
    
    /**
     * Argument order differs from field order (partitaIva and codiceFiscale come before
     * codiceCliente); every argument except id, riferimentoScontrino, codiceAgente and
     * descrizioneAgente is trimmed, so null for any of those throws NullPointerException.
     */
    public testataStampa(String id, String descrizioneDocumento, String numeroDocumento, String partitaIva, String codiceFiscale, String codiceCliente, String ragioneSociale, String indirizzo, String provincia, String localita, String codicePagamento, String codiceVenditore, String valoreDocumento, String valoreIncasso,  String dataDocumento, String oraDocumento, String riferimentoScontrino, String codiceAgente, String descrizioneAgente) {
            this.id = id;
            this.descrizioneDocumento = descrizioneDocumento.trim();
            this.numeroDocumento = numeroDocumento.trim();
            this.codiceCliente = codiceCliente.trim();
            this.partitaIva = partitaIva.trim();
            this.codiceFiscale = codiceFiscale.trim();
            this.ragioneSociale = ragioneSociale.trim();
            this.indirizzo = indirizzo.trim();
            this.provincia = provincia.trim();
            this.localita = localita.trim();
            this.codicePagamento = codicePagamento.trim();
            this.codiceVenditore = codiceVenditore.trim();
            this.valoreDocumento = valoreDocumento.trim();
            // A null or empty collected amount becomes "0.0"; the emptiness check runs before
            // trimming, so "  " is stored as the empty string and is handled again when totals are
            // printed.
            this.valoreIncasso = (valoreIncasso == null || valoreIncasso.equals("")) ? "0.0" : valoreIncasso.trim();
            this.riferimentoScontrino = riferimentoScontrino;
            this.codiceAgente = codiceAgente;
            this.descrizioneAgente = descrizioneAgente;
            
            // If dataDocumento is not yyyy-MM-dd, the exception is printed and the headers show
            // dataDocumento as given.
            try {
                Date data = new SimpleDateFormat("yyyy-MM-dd").parse(dataDocumento);
                // With more than two year letters the year is printed in full, so "2023-05-07"
                // becomes "07-05-2023".
                Format formatter = new SimpleDateFormat("dd-MM-yyy");
                this.dataDocumento = formatter.format(data);
            } catch (ParseException e) {
                e.printStackTrace();
                this.dataDocumento = dataDocumento;
            }
            // Keeps hours and minutes only, e.g. "14:30:00" becomes "14:30"; a trimmed time
            // shorter than five characters throws StringIndexOutOfBoundsException.
            this.oraDocumento = oraDocumento.trim().substring(0,5);         
    }
    
    
    
    /**
     * Appends the closing block: five notice lines, a spacer, both totals on one line, then agent
     * and customer signature lines separated by spacers.
     */
    public void generaCodaScontrino(IPage myPage) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Dichiarazioni
        String codaStampa1 = "Ai sensi ART. 13 DLGS 192/2003 i Vs dati saranno utilizzati per obblighi fiscali e contabili";
        String codaStampa2 = "Assolve agli obblighi a cui all’art. 62 COMMA D.L. 1/2012 convertito con modificazioni dalla ‘LEGGE 27/2012’";
        String codaStampa3 = "Materiali contatto con alimenti conformi REG.CE 1935/2004";
        String codaStampa4 = "Contributo CONAI assolto ove dovuto";
        String codaStampa5 = "Il Cliente conferma sotto la sua responsabilità l’esatta indicazione del nome , indirizzo , codice fiscale e partita IVA ART 21 DPR 26/10/72 n.633 e DPR 29/09/73 n.605. Trascorsi i termini di pagamento riportati nel documento si applicano gli interessi di mora al saggio volta  per volta vigente a norma dell’ ART. 5 del D. LGS 09/102002 n. 231.";

        IPage.ILine line = myPage.addLine();
        line.addUnit(codaStampa1, 19, IPage.EAlign.LEFT, 0, 50);
        line = myPage.addLine();
        line.addUnit(codaStampa2, 19, IPage.EAlign.LEFT, 0, 50);
        line = myPage.addLine();
        line.addUnit(codaStampa3, 19, IPage.EAlign.LEFT, 0, 50);
        line = myPage.addLine();
        line.addUnit(codaStampa4, 19, IPage.EAlign.LEFT, 0, 50);
        line = myPage.addLine();
        line.addUnit(codaStampa5, 19, IPage.EAlign.LEFT, 0, 50);
        IPage.ILine line6 = myPage.addLine();
        line6.addUnit("  ", 26, IPage.EAlign.LEFT, 1, 50);
        // valoreDocumento must parse as a float, otherwise NumberFormatException escapes; no
        // default is applied to it.
        Float fPriceDoc = Float.parseFloat(valoreDocumento);
        // Repeats the empty check because a whitespace-only amount reaches this point as "" and
        // would not parse.
        Float fPriceInc = Float.parseFloat((valoreIncasso.equals("")) ? "0.0" : valoreIncasso);
        // Two fixed decimals, e.g. 12.5 prints as 12.50, with the decimal separator taken from the
        // default locale.
        String sPriceDoc = df.format(fPriceDoc);
        String sPriceInc = df.format(fPriceInc);
        line6 = myPage.addLine();
        // Document total on the left and collected total on the right share one line.
        line6.addUnit("Tot.Doc.  " + sPriceDoc + "€", 25, IPage.EAlign.LEFT, 1, 50);
        line6.addUnit( "Tot.Inc.  " + sPriceInc + "€", 25, IPage.EAlign.RIGHT, 1, 50);
        line6 = myPage.addLine();
        line6.addUnit("  ", 26, IPage.EAlign.LEFT, 1, 50);
        line6 = myPage.addLine();
        line6.addUnit("Firma Agente...............................", 26, IPage.EAlign.LEFT, 1, 50);
        line6 = myPage.addLine();
        line6.addUnit("  ", 26, IPage.EAlign.LEFT, 1, 50);
        line6 = myPage.addLine();
        line6.addUnit("Firma Cliente................................", 26, IPage.EAlign.LEFT, 1, 50);
        
    }
    
    

    
    /**
     * Appends the full header: title with number, date and time, an optional receipt reference, a
     * gap, the agent, plate and payment lines, then the customer block.
     */
    public void generaTestataScontrino(IPage myPage) {
        IPage.ILine line = myPage.addLine();
            line.addUnit(descrizioneDocumento + " " + numeroDocumento, 20, IPage.EAlign.LEFT, 1, 50);
            line.addUnit(" del " + dataDocumento + " " + oraDocumento, 17, IPage.EAlign.CENTER, 1, 50);
            // "0" means no linked receipt; any other value adds a reference line, and null throws
            // NullPointerException.
            if(!riferimentoScontrino.equals("0")) {
                IPage.ILine line3 = myPage.addLine();
                line3.addUnit("DDT relativo allo scontrino numero " + riferimentoScontrino, 20, IPage.EAlign.LEFT, 1, 50);
            
            }
            // Line with no units, used as a vertical gap before the agent line.
            myPage.addLine();
            IPage.ILine line4 = myPage.addLine();
            line4.addUnit("Agente: " + codiceAgente + " - " + descrizioneAgente, 22, IPage.EAlign.CENTER, 1, 50);
        
        line4 = myPage.addLine();
        line4.addUnit("Targa:", 20, IPage.EAlign.LEFT, 1, 50);
        line4.addUnit("Pag: " + codicePagamento, 17, IPage.EAlign.CENTER, 1, 50);
        // Exact, case-sensitive match on the trimmed payment code; only then is an IBAN line
        // added.
        if(codicePagamento.equals("Bonifico BANCARIO")) {
            String iban = "IT00X0000000000000000000000";
            line4 = myPage.addLine();
            line4.addUnit("IBAN : " + iban, 18, IPage.EAlign.LEFT, 1, 50);
        }
        line4 = myPage.addLine();
        line4.addUnit("Cliente : ", 20, IPage.EAlign.LEFT, 1, 50);
        line4.addUnit("Codice : " + codiceCliente, 20, IPage.EAlign.RIGHT, 1, 50);
        line4 = myPage.addLine();
        line4.addUnit(ragioneSociale, 20, IPage.EAlign.LEFT, 1, 50);
        line4 = myPage.addLine();
        line4.addUnit(indirizzo, 20, IPage.EAlign.LEFT, 1, 50);
        line4 = myPage.addLine();
        line4.addUnit(localita, 20, IPage.EAlign.LEFT, 1, 50);
        line4.addUnit(provincia, 20, IPage.EAlign.RIGHT, 1, 50);
        line4 = myPage.addLine();
        line4.addUnit("P. IVA " + partitaIva, 20, IPage.EAlign.LEFT, 1, 50);
        line4 = myPage.addLine();
        line4.addUnit("C. F." + codiceFiscale, 20, IPage.EAlign.LEFT, 1, 50);
        line4 = myPage.addLine();
        line4.addUnit("Luogo consegna : idem", 20, IPage.EAlign.LEFT, 1, 50);
    }
    
    
    /**
     * Minimal header: business name plus date and time on a single line.
     */
    public void generaTestataVenditaNulla(IPage myPage) {
        IPage.ILine line = myPage.addLine();
        line.addUnit(ragioneSociale, 17, IPage.EAlign.LEFT, 1, 50);
        line.addUnit(dataDocumento + " " + oraDocumento, 17, IPage.EAlign.CENTER, 1, 50);
    }
    
    
    /**
     * Header for a consignment document: agent, customer details, a statement line and two
     * column-heading lines, with no document number, date or payment line.
     */
    public void generaTestataComdato(IPage myPage) {
        IPage.ILine line = myPage.addLine();
        line.addUnit("Agente: " + codiceAgente + " - " + descrizioneAgente, 22, IPage.EAlign.CENTER, 1, 50);
        IPage.ILine line2 = myPage.addLine();
        line2.addUnit("Cliente : ", 20, IPage.EAlign.LEFT, 1, 50);
        line2.addUnit("Codice : " + codiceCliente, 20, IPage.EAlign.RIGHT, 1, 50);
        line2 = myPage.addLine();
        line2.addUnit(ragioneSociale, 20, IPage.EAlign.LEFT, 1, 50);
        line2 = myPage.addLine();
        line2.addUnit(indirizzo, 20, IPage.EAlign.LEFT, 1, 50);
        line2 = myPage.addLine();
        line2.addUnit(localita, 20, IPage.EAlign.LEFT, 1, 50);
        line2.addUnit(provincia, 20, IPage.EAlign.RIGHT, 1, 50);
        line2 = myPage.addLine();
        line2.addUnit("P. IVA " + partitaIva, 20, IPage.EAlign.LEFT, 1, 50);
        line2 = myPage.addLine();
        line2.addUnit("C. F." + codiceFiscale, 20, IPage.EAlign.LEFT, 1, 50);
        line2 = myPage.addLine();
        line2.addUnit("Che a tale titolo riceve in consegna", 20, IPage.EAlign.LEFT, 1, 50);
        // Column headings for item rows, split over two lines; the spaces inside the strings line
        // up the columns.
        String primaLineaIntestazioneDati = "CODICE    DESCRIZIONE ARTICOLO";
        String secondaLineaIntestazioneDati = "LOTTO                        STIMA";
        line2 = myPage.addLine();
        line2.addUnit(primaLineaIntestazioneDati, 20, IPage.EAlign.LEFT, 1, 50);
        line2 = myPage.addLine();
        line2.addUnit(secondaLineaIntestazioneDati, 20, IPage.EAlign.LEFT, 1, 50);
        
    }
    
    

    

}
