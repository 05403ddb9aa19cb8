// Stand-in for the Rithmic API's RStrategyLeg: one leg of a strategy; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * One leg of a strategy. The engine sends none.
 */
public class RStrategyLeg {
}
