/*
 * An article row that prints itself onto an IPage in several layouts: totals with price and VAT,
 * lot detail, stock header and lot, comodato, and transfer. It can also produce a semicolon-joined
 * text line for a QR code. Each constructor that takes a description cuts it to 20 characters.
 * Equality and hashing use only article code and causale, so rows for the same article and causale
 * with different lots or quantities compare equal and collapse in hash-based sets.
 */
package com.veldetra.pluginJar;

import com.pax.gl.page.IPage;

import java.text.DecimalFormat;
import java.util.Objects;

public class rigaStampa {


    String codiceArticlo;

    String idTestata;

    String descrizioneArticolo;

    String causale;

    double prezzoArticolo;

    int quantita;

    String iva;
    String lotto;

    /**
     * Only the full constructor sets this; generaTotaleRiga prints it and multiplies it by the
     * price.
     */
    int quantitaTotale;

    public rigaStampa(String idTestata, String codiceArticolo, String descrizioneArticolo, double prezzoArticolo, String iva, int quantita, int quantitaTotale, String lotto, String causale){
        this.idTestata = idTestata;
        this.codiceArticlo = codiceArticolo;
        // A 25-character description keeps its first 20 characters; a null description throws
        // NullPointerException here.
        if (descrizioneArticolo.length() > 20) {
            this.descrizioneArticolo = descrizioneArticolo.substring(0,20);
        }
        else{
            this.descrizioneArticolo = descrizioneArticolo;
        }
        this.prezzoArticolo = prezzoArticolo;
        this.iva = iva;
        this.quantita = quantita;
        this.quantitaTotale = quantitaTotale;
        // The literal "undefined" becomes an empty lot; a null lot throws NullPointerException on
        // equals.
        this.lotto = !lotto.equals("undefined") ? lotto : "";
        this.causale = causale;

    }

    /**
     * Sets code and causale to "" so equals and hashCode see empty strings rather than nulls;
     * every other field stays null or zero.
     */
    public rigaStampa()
    {
        codiceArticlo = "";
        this.causale = "";
    }
    public rigaStampa(String idTestata, String descrizioneArticolo){
        this.idTestata = idTestata;
        if (descrizioneArticolo.length() > 20) {
            this.descrizioneArticolo = descrizioneArticolo.substring(0,20);
        }
        else{
            this.descrizioneArticolo = descrizioneArticolo;
        }


    }

    /**
     * Unlike the full constructor, this one stores the lot as given, without replacing
     * "undefined".
     */
    public rigaStampa(String codiceArticolo, String descrizioneArticolo,int quantita,String lotto) {
        this.codiceArticlo = codiceArticolo;
        if (descrizioneArticolo.length() > 20) {
            this.descrizioneArticolo = descrizioneArticolo.substring(0,20);
        }
        else{
            this.descrizioneArticolo = descrizioneArticolo;
        }
        this.quantita = quantita;
        this.lotto = lotto;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means an instance of a subclass never
        // equals a plain rigaStampa.
        if (o == null || getClass() != o.getClass()) return false;
        rigaStampa that = (rigaStampa) o;
        return Objects.equals(codiceArticlo, that.codiceArticlo) && Objects.equals(causale, that.causale);
    }

    @Override
    public int hashCode() {
        return Objects.hash(codiceArticlo, causale);
    }

    public void generaTotaleRiga(IPage myPage){
        IPage.ILine line = myPage.addLine();
        // "#.00" always prints two decimals and no leading zero, so 0.5 prints as ".50" and 3.456
        // as "3.46".
        DecimalFormat df = new DecimalFormat("#.00");
        line.addUnit(codiceArticlo + " " + descrizioneArticolo,26, IPage.EAlign.LEFT,1,50);
        line = myPage.addLine();

        line.addUnit(causale + "  NR",26, IPage.EAlign.LEFT,0,50);
        line.addUnit(quantitaTotale + " " + df.format(prezzoArticolo),23, IPage.EAlign.CENTER,0,50);
        // The line amount is price times quantitaTotale; for example, 2.5 and 4 print as "€10.00"
        // followed by the VAT code.
        line.addUnit("€"+df.format(prezzoArticolo*quantitaTotale) + " " + iva,23, IPage.EAlign.RIGHT,0,50);
    }

    public void generaDettaglioLotto(IPage myPage){
        IPage.ILine line = myPage.addLine();
        line.addUnit("cod. Lotto " + lotto,20, IPage.EAlign.LEFT,1,50);
        line.addUnit("Qta " + quantita,20, IPage.EAlign.CENTER,0,50);
    }

    public void generaRigaVenditaNulla(IPage myPage){
        IPage.ILine line = myPage.addLine();
        line.addUnit(descrizioneArticolo,20, IPage.EAlign.LEFT,0,50);

    }

    /**
     * The quantity is passed in as text, for example the value returned by
     * rigaStampaCollection.ricavaQuantitaTotale.
     */
    public void generaIntestazioneRigaGiacenza(IPage myPage,String quantitaTotale){
        IPage.ILine line = myPage.addLine();
        line.addUnit(this.codiceArticlo,26, IPage.EAlign.LEFT,1,50);
        line.addUnit(descrizioneArticolo,20, IPage.EAlign.CENTER,1,50);
        line.addUnit(quantitaTotale,26, IPage.EAlign.RIGHT,1,50);

    }

    public void generaDettaglioLottoRigaGiacenza(IPage myPage){
        IPage.ILine line = myPage.addLine();
        line.addUnit(this.lotto,26, IPage.EAlign.LEFT,1,50);
        // Double.toString on the int quantity prints 3 as "3.0".
        line.addUnit(Double.toString(quantita),26,IPage.EAlign.RIGHT,1,50);
    }

    public void generaDettaglioComodato(IPage myPage){
        IPage.ILine line = myPage.addLine();
        line.addUnit(codiceArticlo + "  " + descrizioneArticolo,20, IPage.EAlign.LEFT,1,50);
        line  = myPage.addLine();
        line.addUnit(lotto,20, IPage.EAlign.LEFT,1,50);
        line.addUnit("...................",20, IPage.EAlign.RIGHT,0,50);
    }

    /**
     * Produces code;quantity;lot;idRiga;idTestata ending with the platform line separator, so the
     * texts of several rows joined together form one record per line.
     */
    public String GeneraTestoQrCode(int idRiga){
        return this.codiceArticlo + ";" + this.quantita + ";" + this.lotto + ";" + idRiga + ";" + idTestata + System.lineSeparator() ;
    }

    /**
     * Returns the same page it received, so calls can be chained.
     */
    public IPage generaRigaTrasfermento(IPage myPage){
        IPage.ILine line = myPage.addLine();
        line.addUnit(codiceArticlo + "  " + descrizioneArticolo,20, IPage.EAlign.LEFT,1,50);
        line  = myPage.addLine();
        line.addUnit(lotto,20, IPage.EAlign.LEFT,1,50);
        line.addUnit(Double.toString(quantita),20, IPage.EAlign.RIGHT,0,50);
        return myPage;
    }

    public void generaRigaTrasfermentoDA(IPage myPage){
        IPage.ILine line = myPage.addLine();
        line.addUnit(codiceArticlo + "  " + descrizioneArticolo,20, IPage.EAlign.LEFT,1,50);
        line  = myPage.addLine();
        line.addUnit(lotto,20, IPage.EAlign.LEFT,1,50);
        line.addUnit(Double.toString(quantita),20, IPage.EAlign.RIGHT,0,50);
    }

}
