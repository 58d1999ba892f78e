import static org.junit.jupiter.api.Assertions.assertTrue;

import PrileFen.AppLifecycleListener;
import PrileFen.HttpClientManager;

import org.junit.jupiter.api.Test;

/** In a JVM of its own (surefire reuseForks=false): the shutdown stops OkHttp's shared threads. */
class LifecycleTest {

    @Test
    void contextDestroyedStopsTheHttpClientsThreads() {
        // The client is created first, so the shutdown has a dispatcher and threads to stop.
        HttpClientManager.getClient();
        new AppLifecycleListener().contextDestroyed(null);
        assertTrue(HttpClientManager.getClient().dispatcher().executorService().isShutdown());
    }
}
