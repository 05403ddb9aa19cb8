// Stand-in for the Rithmic API's ROrderModifyReport: the report of a modified order; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The report of a modified order.
 */
public class ROrderModifyReport extends ROrderReport {
}
