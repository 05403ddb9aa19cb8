// Stand-in for the Rithmic API's ROrderStatusReport: the report of an order that is working; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The report of an order that is working.
 */
public class ROrderStatusReport extends ROrderReport {
}
