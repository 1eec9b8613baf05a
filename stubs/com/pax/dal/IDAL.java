// Stand-in for the PAX terminal vendor's NeptuneLite SDK, which is not served here: only what pluginJar calls.
package com.pax.dal;

/** The terminal's device access layer: here it hands out only the printer. */
public interface IDAL {
    IPrinter getPrinter();
}
