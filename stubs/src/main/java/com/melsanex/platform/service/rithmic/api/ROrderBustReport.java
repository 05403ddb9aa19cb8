// Stand-in for the Rithmic API's ROrderBustReport: the report of a busted trade; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The report of a busted trade.
 */
public class ROrderBustReport extends ROrderReport {
}
