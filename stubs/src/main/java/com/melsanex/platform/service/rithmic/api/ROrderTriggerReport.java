// Stand-in for the Rithmic API's ROrderTriggerReport: the report of a triggered order; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The report of a triggered order.
 */
public class ROrderTriggerReport extends ROrderReport {
}
