/*
 * Implements an X509 trust manager that hands each call to the platform's default X509 trust
 * manager, built from the default algorithm and the default key store, so certificate checks
 * follow the standard JDK rules.
 */
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

class TrustAllCertificates implements X509TrustManager {

  @Override
  @SneakyThrows
  public java.security.cert.X509Certificate[] getAcceptedIssuers() {
    return defaultTrustManager().getAcceptedIssuers();
  }

  @Override
  @SneakyThrows
  public void checkClientTrusted(X509Certificate[] certs, String authType) {
    defaultTrustManager().checkClientTrusted(certs, authType);
  }

  @Override
  @SneakyThrows
  public void checkServerTrusted(X509Certificate[] certs, String authType) {
    defaultTrustManager().checkServerTrusted(certs, authType);
  }

  private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init((KeyStore) null);
    for (TrustManager tm : tmf.getTrustManagers()) {
      if (tm instanceof X509TrustManager x509)
        return x509;
    }
    throw new KeyStoreException("No X509TrustManager available");
  }
}
