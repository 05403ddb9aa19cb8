// Stand-in for the Rithmic API's AdmCallbacks: the administrative answers of REngine; not the real
// API.
package com.melsanex.platform.service.rithmic.api;

/**
 * What REngine tells about the session and its accounts. Every call comes on the engine's own
 * thread.
 */
public interface AdmCallbacks {
  /** A connection changed its state; see RAlertInfo for the types. */
  void onAlert(RAlertInfo info);

  /** The answer to getAccounts. */
  void onAccountList(RAccount[] accounts);

  void onPasswordChange(int status, String message);

  void onProductRmsList(RProductRmsInfo[] products);
}
