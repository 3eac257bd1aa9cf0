/*
 * Replacement for Puree's OutputConfiguration (com.cookpad.puree.outputs), which no registry
 * serves: the settings an output is configured with; the app only hands it back unchanged.
 */
package com.cookpad.puree.outputs;

public class OutputConfiguration {
}
