// Stand-in for the Rithmic API's RProductRmsInfo: the risk settings of a product; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The risk settings of a product. The engine sends none.
 */
public class RProductRmsInfo {
}
