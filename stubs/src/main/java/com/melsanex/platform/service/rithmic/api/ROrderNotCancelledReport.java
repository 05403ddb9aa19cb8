// Stand-in for the Rithmic API's ROrderNotCancelledReport: the report of a cancel that was refused; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The report of a cancel that was refused.
 */
public class ROrderNotCancelledReport extends ROrderReport {
}
