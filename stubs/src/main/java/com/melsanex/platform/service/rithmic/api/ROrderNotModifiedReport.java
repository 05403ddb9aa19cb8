// Stand-in for the Rithmic API's ROrderNotModifiedReport: the report of a modify that was refused; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The report of a modify that was refused.
 */
public class ROrderNotModifiedReport extends ROrderReport {
}
