/*
 * Holds one document row with its number, date, customer, total and valoreIncassato, and prints it
 * onto an IPage. The constructor rewrites the date into dd-MM-yyyy. generaRigaSospeso then prints
 * number, date and the remainder from ricavaValoreSospeso, followed by a blank line, a dashed
 * separator and another blank line.
 */
package com.veldetra.pluginJar;

import com.pax.gl.page.IPage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class rigaSospeso {

    String numeroDocumento;

    String dataDocumento;

    double valoreIncassato;

    String codiceCliente;

    String ragioneSociale;

    double valoreTotale;


   /**
    * A valid "20240105" is stored as "05-01-2024". A date that does not parse as yyyyMMdd (for
    * example "" or "2024-01-05") is kept as given.
    */
   public rigaSospeso(String numeroDocumento, String dataDocumento, double valoreIncassato, double totale, String codiceCliente,String ragioneSociale)
    {
        this.numeroDocumento = numeroDocumento;
        SimpleDateFormat sdf2;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // Strict parsing sends impossible dates such as "20241340" to the catch, where they
            // are kept unchanged, instead of rolling them over into the next year.
            sdf.setLenient(false);
            sdf2 = new SimpleDateFormat("dd-MM-yyyy");
            Date convertedCurrentDate = sdf.parse(dataDocumento);


            this.dataDocumento = sdf2.format(convertedCurrentDate);
        }
        catch (Exception e){
            this.dataDocumento = dataDocumento;
        }
        this.valoreIncassato = valoreIncassato;
        this.codiceCliente = codiceCliente;
        this.ragioneSociale = ragioneSociale;
        this.valoreTotale = totale;
    }

    public void generaRigaSospeso(IPage myPage){
        IPage.ILine line = myPage.addLine();
        // Throws NullPointerException on trim() when numeroDocumento or the date is null.
        line.addUnit(this.numeroDocumento.trim() + "           " +this.dataDocumento.trim() + "         " + String.valueOf(this.ricavaValoreSospeso()) + "€", 22, IPage.EAlign.LEFT,1,50);
        line = myPage.addLine();
        line.addUnit("\n",20, IPage.EAlign.CENTER,1,50);
        line = myPage.addLine();
        String rigaSpazio = "-------------------------------------------------------";
        line.addUnit(rigaSpazio,17, IPage.EAlign.CENTER,1,50);
        line = myPage.addLine();
        line.addUnit("\n",17, IPage.EAlign.CENTER,1,50);

    }

    /**
     * For example, total 100.0 and valoreIncassato 30.0 give 70.0; the result is negative when the
     * collected amount exceeds the total.
     */
    public double ricavaValoreSospeso(){
        return this.valoreTotale - this.valoreIncassato;
    }

}
