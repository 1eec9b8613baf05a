/*
 * A list of rigaSospeso rows that prints one closing line showing the sum of every row's
 * remainder.
 */
package com.veldetra.pluginJar;

import com.pax.gl.page.IPage;

import java.util.ArrayList;

public class rigaSospesoCollection extends ArrayList<rigaSospeso> {

    ArrayList<rigaSospeso> righeSospeso;

    public rigaSospesoCollection(){
        righeSospeso = new ArrayList<>();
    }

    public void generaCodaSospeso(IPage myPage){
        IPage.ILine line = myPage.addLine();
        line.addUnit("totale Sospesi " + String.valueOf(this.ricavaValoreTotaleSospesi()),17, IPage.EAlign.CENTER,1,50);

    }

    /**
     * An empty list gives 0.0; rows with remainders 70.0 and 25.5 give 95.5.
     */
    private double ricavaValoreTotaleSospesi() {
        double totale = 0;
        for(rigaSospeso riga: this){
            totale = totale + riga.ricavaValoreSospeso();
        }
        return totale;
    }


}
