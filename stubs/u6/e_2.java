// Stand-in for the shrunk u6.e_2, the Google HTTP client's transport: it hands every request to
// the served NetHttpTransport (final, so wrapped; its buildRequest is protected, so it is
// reached by reflection).
package u6;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class e_2 extends HttpTransport {
    private final NetHttpTransport transport = new NetHttpTransport();

    @Override
    public boolean supportsMethod(String method) throws IOException {
        return transport.supportsMethod(method);
    }

    @Override
    protected LowLevelHttpRequest buildRequest(String method, String url) throws IOException {
        try {
            Method build = HttpTransport.class.getDeclaredMethod("buildRequest", String.class, String.class);
            build.setAccessible(true);
            return (LowLevelHttpRequest) build.invoke(transport, method, url);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) throw (IOException) e.getCause();
            throw new IOException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void shutdown() throws IOException {
        transport.shutdown();
    }
}
