// Stand-in for the Rithmic API's ROrderCancelReport: the report of a cancelled order; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The report of a cancelled order.
 */
public class ROrderCancelReport extends ROrderReport {
}
