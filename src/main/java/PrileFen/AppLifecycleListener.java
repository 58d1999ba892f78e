/*
 * Logs startup and, when the web application stops, shuts down the HTTP client manager first and
 * then the cached database connections.
 */
package PrileFen;

import dac.CacheConnection;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;
import jakarta.servlet.annotation.WebListener;

@WebListener
public class AppLifecycleListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        System.out.println("Application starting up...");
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        System.out.println("Application shutting down. Cleaning OkHttp threads...");
        HttpClientManager.shutdown();
        CacheConnection.finalizeT();
    }
}
