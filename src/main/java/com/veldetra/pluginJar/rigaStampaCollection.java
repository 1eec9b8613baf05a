/*
 * A list of rigaStampa rows offering two lookups: the summed quantity for one article code, and
 * the subset of rows belonging to one header id.
 */
package com.veldetra.pluginJar;

import java.util.ArrayList;

public class rigaStampaCollection extends ArrayList<rigaStampa> {

    ArrayList<rigaStampa> righeStampa;

    public rigaStampaCollection() {
        righeStampa = new ArrayList<>();
    }

    /**
     * Rows with quantities 3 and 2 for the code give "5.0"; no match gives "0.0". A row with a
     * null code throws NullPointerException.
     */
    public String ricavaQuantitaTotale(String codiceArticolo) {
        double quantitaTotale = 0;
        for(rigaStampa riga: this){
            if (riga.codiceArticlo.equals(codiceArticolo))
            {
                quantitaTotale = quantitaTotale + riga.quantita;
            }
        }
        return Double.toString(quantitaTotale);
    }

    /**
     * The new collection holds the same row objects, not copies.
     */
    public rigaStampaCollection ricavaRigheTestata(String idTestata){
        rigaStampaCollection righe = new rigaStampaCollection();
        for(rigaStampa riga: this){
            if(riga.idTestata.equals(idTestata)){
                righe.add(riga);
            }
        }
        return righe;
    }
}
