/*
 * Stand-in for the overlay server, outside code that the message store asks
 * for service specifications over HTTP. A small server that keeps
 * specifications by service id: GET /{id} gives one (404 when it has none),
 * PUT /{id} stores one. Tests and runs start it on loopback.
 */
package overlayserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Hashtable;

public class OverlayServer
{
    /** The specifications, by service id */
    private Hashtable specifications = new Hashtable();

    private HttpServer server;

    /**
     * Starts the server on loopback.
     *
     * @param port the port, or 0 for any free one
     */
    public OverlayServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** @return the URL the server answers at */
    public URL getURL() throws IOException
    {
        return new URL("http", server.getAddress().getHostString(), server.getAddress().getPort(), "/");
    }

    /** Stores a specification, as a PUT does */
    public void put(String serviceId, String specification)
    {
        specifications.put(serviceId, specification);
    }

    /** @return the specification of the service, or null */
    public String get(String serviceId)
    {
        return (String) specifications.get(serviceId);
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String id = exchange.getRequestURI().getPath().substring(1);
        byte[] body = new byte[0];
        int code;
        if ("PUT".equals(exchange.getRequestMethod())) {
            put(id, new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            code = 201;
        } else if (get(id) != null) {
            body = get(id).getBytes("UTF-8");
            code = 200;
        } else {
            code = 404;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the server on the port given (default 8086) until the process ends */
    public static void main(String[] args) throws IOException
    {
        OverlayServer server = new OverlayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("Overlay server stand-in at " + server.getURL());
    }
}
