// Stand-in for the Rithmic API's ROrderRejectReport: the report of a rejected order; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The report of a rejected order.
 */
public class ROrderRejectReport extends ROrderReport {
}
