/*
 * Typed list of testataStampa headers that also carries a separate inner list.
 */
package com.veldetra.pluginJar;

import java.util.ArrayList;

public class testataStampaCollection extends ArrayList<testataStampa>{

        
    ArrayList<testataStampa> testateStampa = new ArrayList<testataStampa>();
    
}
