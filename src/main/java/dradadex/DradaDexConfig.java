/*
 * Parses the XML configuration once, at construction. Every typed getter walks the key's element
 * path with find, reads the element's direct text through getStringProperty, and then parses or
 * range-checks it. A missing key or a bad value becomes a DradaDexConfigException. The same class
 * is also a small HTTP client for the overlay server: doesOverlayExist, DownloadConfig and
 * UploadExecutableSpecification open one connection each, at the server URL joined to the service
 * id.
 */
package dradadex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Node;
import nu.xom.Text;

/**
 * The middleware's configuration, read from an XML file.
 * <p>
 * A key such as <code>/Public/NetworkService/Naming/BindingTimeout</code>
 * is the path of elements from the document root; its value is that
 * element's own text, trimmed (not the text of its children). A missing
 * key, or a value that does not parse, throws
 * <code>DradaDexConfigException</code> naming the key.
 */
public class DradaDexConfig {

  /** Where the middleware writes its log: standard output. */
  public PrintWriter log = new PrintWriter(System.out, true);

  /** Where the middleware writes its errors: standard error. */
  public PrintWriter err = new PrintWriter(System.err, true);

  private Document document;

  /**
   * Reads the configuration file.
   */
  public DradaDexConfig(String fileName) {
    try {
      // Any read or parse failure is rethrown unchecked with the file name, so a config object
      // never exists without a document.
      document = new Builder().build(new File(fileName));
    }
    catch (Exception e) {
      throw new DradaDexConfigException("Cannot read configuration file " + fileName, e);
    }
  }

  /**
   * @return true if the key names an element of the configuration
   */
  public boolean testIfPropertyIsDefined(String key) {
    return find(key) != null;
  }

  public String getStringProperty(String key) {
    Element element = find(key);
    if (element == null) {
      throw new DradaDexConfigException("Configuration key " + key + " is not defined");
    }
    // Only Text nodes directly under the element count. For example, <A> 5 <B>x</B></A> gives "5".
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < element.getChildCount(); i++) {
      Node child = element.getChild(i);
      if (child instanceof Text) {
        text.append(child.getValue());
      }
    }
    return text.toString().trim();
  }

  public int getIntProperty(String key) {
    // Every numeric getter parses a long first and range-checks it, so an out-of-range value
    // throws instead of wrapping on the cast.
    return (int) getNumber(key, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public int getNonNegativeIntProperty(String key) {
    return (int) getNumber(key, 0, Integer.MAX_VALUE);
  }

  public short getNonNegativeShortProperty(String key) {
    // The cast is lossless because the range check caps the value at Short.MAX_VALUE. A value of
    // "40000" throws.
    return (short) getNumber(key, 0, Short.MAX_VALUE);
  }

  public long getNonNegativeLongProperty(String key) {
    return getNumber(key, 0, Long.MAX_VALUE);
  }

  /**
   * Reads a "yes" or "no" value.
   */
  public boolean getBooleanProperty(String key) {
    try {
      // Rewraps the exception to put the key in front. A missing key is caught here too, so its
      // message names the key twice.
      return booleanFromYesNoString(getStringProperty(key));
    }
    catch (DradaDexConfigException e) {
      throw new DradaDexConfigException("Configuration key " + key + ": " + e.getMessage());
    }
  }

  /**
   * @return true for "yes", false for "no", in any case
   */
  public boolean booleanFromYesNoString(String value) {
    if ("yes".equalsIgnoreCase(value)) {
      return true;
    }
    if ("no".equalsIgnoreCase(value)) {
      return false;
    }
    throw new DradaDexConfigException("\"" + value + "\" is neither yes nor no");
  }

  public URL getURLProperty(String key) {
    String value = getStringProperty(key);
    try {
      return new URL(value);
    }
    catch (MalformedURLException e) {
      throw new DradaDexConfigException("Configuration key " + key + ": \"" + value + "\" is not a URL");
    }
  }

  ////////////////////////////////////////
  /// overlay server client
  // The overlay server keeps service specifications by service id, each at
  // the server's URL followed by "/" and the id: GET reads one (404 when
  // the server lacks it) and PUT stores one.

  /**
   * @return true if the overlay server holds the service's specification
   */
  public boolean doesOverlayExist(URL server, String serviceId) throws IOException {
    // Only 200 counts as existing. A 404 or any other code gives false.
    HttpURLConnection connection = open(server, serviceId, "GET");
    int code = connection.getResponseCode();
    connection.disconnect();
    return code == HttpURLConnection.HTTP_OK;
  }

  /**
   * @return the service's specification from the overlay server, or null if it has none
   */
  public Document DownloadConfig(URL server, String serviceId) throws IOException {
    HttpURLConnection connection = open(server, serviceId, "GET");
    try {
      // Any code other than 200 gives null rather than an exception.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      return new Builder().build(connection.getInputStream());
    }
    catch (nu.xom.ParsingException e) {
      throw new IOException("The overlay server's specification of " + serviceId + " is not XML", e);
    }
    finally {
      connection.disconnect();
    }
  }

  /**
   * Stores the service's specification on the overlay server.
   */
  public void UploadExecutableSpecification(String serviceId, String scxml, URL server) throws IOException {
    HttpURLConnection connection = open(server, serviceId, "PUT");
    // Must be set before getOutputStream so the PUT can carry the specification as its body.
    connection.setDoOutput(true);
    OutputStream out = connection.getOutputStream();
    out.write(scxml.getBytes("UTF-8"));
    out.close();
    int code = connection.getResponseCode();
    connection.disconnect();
    // Any 2xx passes; for example, 201 or 204 is accepted.
    if (code / 100 != 2) {
      throw new IOException("The overlay server refused the specification of " + serviceId + ": " + code);
    }
  }

  private HttpURLConnection open(URL server, String serviceId, String method) throws IOException {
    String base = server.toString();
    HttpURLConnection connection = (HttpURLConnection) new URL(
        (base.endsWith("/") ? base : base + "/") + serviceId).openConnection();
    connection.setRequestMethod(method);
    return connection;
  }

  private long getNumber(String key, long min, long max) {
    String value = getStringProperty(key);
    long number;
    try {
      number = Long.parseLong(value);
    }
    catch (NumberFormatException e) {
      throw new DradaDexConfigException("Configuration key " + key + ": \"" + value + "\" is not a number");
    }
    // The bounds are inclusive, so 0 is accepted by the non-negative getters.
    if (number < min || number > max) {
      throw new DradaDexConfigException("Configuration key " + key + ": " + value + " is out of range");
    }
    return number;
  }

  /**
   * @return the element the key's path leads to from the root, or null
   */
  private Element find(String key) {
    // The leading slash yields an empty first step, which is skipped. "/Public/NetworkService"
    // walks Public, then NetworkService.
    String[] steps = key.split("/");
    Element element = null;
    for (int i = 0; i < steps.length; i++) {
      if (steps[i].length() == 0) {
        continue;
      }
      if (element == null) {
        element = document.getRootElement();
        // The first non-empty step must name the root element itself, not one of its children.
        if (!element.getLocalName().equals(steps[i])) {
          return null;
        }
      }
      else {
        Elements children = element.getChildElements(steps[i]);
        if (children.size() == 0) {
          return null;
        }
        // When several children share the name, only the first is followed.
        element = children.get(0);
      }
    }
    // A key with no non-empty step, such as "" or "/", leaves element null and so counts as
    // undefined.
    return element;
  }
}
