// A small replacement of the SignalR client, talking to the stand-in backend's chat hub (standin.backend.ChatHub)
// over plain HTTP long-polling; only the members the app calls.
package microsoft.aspnet.signalr.client.http.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the HTTP requests to the hub with the platform's own HttpURLConnection. */
public class AndroidPlatformComponent {
    /** Long enough for a poll, which the hub holds for up to 20 s. */
    private static final int READ_TIMEOUT = 30000;

    public HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setUseCaches(false);
        return connection;
    }
}
