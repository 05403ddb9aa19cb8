// Stand-in for the Rithmic API's ROrderTradeCorrectReport: the report of a corrected trade; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The report of a corrected trade.
 */
public class ROrderTradeCorrectReport extends ROrderReport {
}
