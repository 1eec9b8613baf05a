// Stand-in for the PAX terminal vendor's NeptuneLite SDK, which is not served here: only what pluginJar calls.
package com.pax.dal.exceptions;

/** Thrown by the printer when the device fails. */
public class PrinterDevException extends Exception {
}
