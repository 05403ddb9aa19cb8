/*
 * Builds a java.net.http request from a method, url, headers, an optional UTF-8 body and a content
 * type. It sends the request on one shared client and wraps the answer in the program's
 * HttpResponse, with a reason text taken from a small table. The forms with a timeout return that
 * response; the short forms pass it through bodyOf, which throws on a status outside 2xx. Query
 * maps are appended to the url and form maps become the body, both URL-encoded.
 */
package com.melsanex.common.util;

import com.melsanex.common.MWException;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/**
 * HTTP requests with java.net.http. The forms with a timeout answer with an HttpResponse whatever
 * the status; the short forms answer with the body and throw on a status other than 2xx. A
 * request that fails to reach the server throws an MWException.
 */
public class HttpUtil {
  /**
   * In milliseconds, for the whole request; send falls back to it for a timeout of zero or less.
   */
  private static final int DEFAULT_TIMEOUT = 60000;
  /**
   * One client serves every call; NORMAL follows redirects except from HTTPS to HTTP, and
   * connecting may take up to 30 seconds.
   */
  private static final HttpClient client = HttpClient.newBuilder()
      .followRedirects(HttpClient.Redirect.NORMAL)
      .connectTimeout(Duration.ofSeconds(30))
      .build();

  /** The url with the query's pairs appended, each key and value URL-encoded. */
  public static String appendQuery(String url, Map<?, ?> query) {
    if (query == null || query.isEmpty()) return url;
    StringBuilder sb = new StringBuilder(url);
    // A url without ? gets the first pair after ?, and one that already has a query gets every
    // pair after &.
    char sep = url.indexOf('?') < 0 ? '?' : '&';
    for (Map.Entry<?, ?> e : query.entrySet()) {
      // Null keys or values become the text "null" through String.valueOf.
      sb.append(sep).append(UrlUtil.encode(String.valueOf(e.getKey()))).append('=').append(UrlUtil.encode(String.valueOf(e.getValue())));
      sep = '&';
    }
    return sb.toString();
  }

  private static String form(Map<?, ?> params) {
    String q = appendQuery("", params);
    // On an empty url, appendQuery starts the text with ?, and cutting it off leaves the bare
    // key=value pairs joined by &.
    return q.isEmpty() ? q : q.substring(1);
  }

  private static HttpResponse send(String method, String url, Map<?, ?> headers, String body, String contentType, int timeoutMillis) {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofMillis(timeoutMillis > 0 ? timeoutMillis : DEFAULT_TIMEOUT));
    // Headers are added, not set, so a Content-Type in the map is sent alongside the one given as
    // contentType.
    if (headers != null) for (Map.Entry<?, ?> e : headers.entrySet()) b.header(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
    if (contentType != null) b.header("Content-Type", contentType);
    // A null body sends no body; a string body is sent as UTF-8.
    b.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
    try {
      java.net.http.HttpResponse<String> r = client.send(b.build(), java.net.http.HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
      // The reason comes from the status code through reason, not from the server.
      return new HttpResponse(r.statusCode(), reason(r.statusCode()), r.body());
    } catch (IOException e) {
      // Failures to reach the server, timeouts among them, become an MWException naming the method
      // and url.
      throw new MWException(method + " " + url + ": " + e.getMessage());
    } catch (InterruptedException e) {
      // The interrupt flag is set again so that callers further up can still see the interrupt.
      Thread.currentThread().interrupt();
      throw new MWException("Interrupted: " + method + " " + url);
    }
  }

  /** The body of a 2xx answer; any other status throws. */
  private static String bodyOf(HttpResponse r, String url) {
    // The message names the status, the reason and the url as passed in, without any appended
    // query.
    if (!r.isSuccessful()) throw new MWException("HTTP " + r.getStatusCode() + " " + r.getMessage() + ": " + url);
    return r.getBody();
  }

  private static String reason(int code) {
    switch (code) {
      case 200: return "OK";
      case 201: return "Created";
      case 204: return "No Content";
      case 400: return "Bad Request";
      case 401: return "Unauthorized";
      case 403: return "Forbidden";
      case 404: return "Not Found";
      case 429: return "Too Many Requests";
      case 500: return "Internal Server Error";
      case 502: return "Bad Gateway";
      case 503: return "Service Unavailable";
      // Codes missing from the table get generic text: 418 gives "HTTP 418".
      default: return "HTTP " + code;
    }
  }

  public static HttpResponse get(String url, Map<?, ?> headers, Map<?, ?> query, int timeoutMillis) {
    return send("GET", appendQuery(url, query), headers, null, null, timeoutMillis);
  }

  public static String get(String url, Map<?, ?> headers, Map<?, ?> query) {
    // The short forms always use the default timeout.
    return bodyOf(get(url, headers, query, DEFAULT_TIMEOUT), url);
  }

  public static HttpResponse post(String url, Map<?, ?> headers, String body, String contentType, int timeoutMillis) {
    return send("POST", url, headers, body, contentType, timeoutMillis);
  }

  /** Posts the parameters as a form. */
  public static String post(String url, Map<?, ?> headers, Map<?, ?> params) {
    // A null or empty map posts an empty form body, not a request without a body.
    return bodyOf(post(url, headers, form(params), "application/x-www-form-urlencoded", DEFAULT_TIMEOUT), url);
  }

  public static HttpResponse delete(String url, Map<?, ?> headers, Map<?, ?> query, int timeoutMillis) {
    return send("DELETE", appendQuery(url, query), headers, null, null, timeoutMillis);
  }

  /** The body at the url. */
  public static String download(String url) {
    // Sends no headers and no query; a status outside 2xx throws.
    return get(url, null, null);
  }
}
