/*
 * Watches session status messages from the gateway. Codes 0, 2, 3, 4 and 7 are ignored, any other
 * code is printed in upper case to standard output, and code -1 also makes it ask the stored
 * gateway to log in again.
 */
import com.fxcm.external.api.transport.IGateway;
import com.fxcm.external.api.transport.listeners.IStatusMessageListener;
import com.fxcm.messaging.ISessionStatus;

class SessionStatusListener implements IStatusMessageListener {
  final IGateway gateway;

  SessionStatusListener(IGateway gateway) {
    this.gateway = gateway;
  }

  @Override
  public void messageArrived(ISessionStatus status) {
    switch (status.getStatusCode()) {
      case 0:
      case 2:
      case 3:
      case 4:
      case 7:
        break;
      default:
        System.out.println(("client: inc status msg = [" + status.getStatusCode() + "] [" + status.getStatusName() + "] [" + status.getStatusMessage() + "]").toUpperCase());
        if (status.getStatusCode() == -1) {
          try {
            // A failed relogin is only printed; this listener makes no further attempt.
            gateway.relogin();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
    }
  }
}
