/*
 * Holds the answer to a contract request as public-in-package fields that the request handler
 * fills in place.
 */
package com.melsanex.platform.service.rithmic;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to an option list or instruments-by-underlying request: the underlyings, the
 * expirations (yyyyMM) and contract symbols the server listed, and the instruments made of them.
 */
class ContractLookup
{
  /**
   * The arrays start empty rather than null, so a reader can loop over a field the answer never
   * set.
   */
  String[] underlyings = new String[0];
  String[] expirations = new String[0];
  String[] contracts = new String[0];
  final List instruments = new ArrayList();
}
