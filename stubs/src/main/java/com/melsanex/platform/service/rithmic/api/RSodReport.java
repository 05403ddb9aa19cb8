// Stand-in for the Rithmic API's RSodReport: a start of day report; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * A start of day report. The engine sends none.
 */
public class RSodReport {
}
