// Stand-in for the Rithmic API's ROrderFailureReport: the report of a request that failed; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The report of a request that failed.
 */
public class ROrderFailureReport extends ROrderReport {
}
