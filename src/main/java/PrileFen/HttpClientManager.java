package PrileFen;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class HttpClientManager {

	/**
	 * The holder class builds the client lazily and thread-safely on first use.
	 */
	private static class InstanceHolder
	{
		private static final OkHttpClient INSTANCE;

		static
		{
			// Daemon threads so the dispatcher does not keep the JVM alive
			ExecutorService customExecutor = Executors.newCachedThreadPool(runnable -> { Thread t = new Thread( runnable, "Custom-OkHttp-Dispatcher" ); t.setDaemon( true ); return t; } );

			Dispatcher dispatcher = new Dispatcher(customExecutor);

			INSTANCE = new OkHttpClient.Builder()
					.connectionPool( new ConnectionPool(5, 5, TimeUnit.MINUTES) )
					.dispatcher(dispatcher)
					.connectTimeout(60, TimeUnit.SECONDS)
					.writeTimeout(60, TimeUnit.SECONDS)
					.readTimeout(300, TimeUnit.SECONDS)
					.build();
		}
	}

	/**
	 * Get Client
	 * @return the shared OkHttpClient
	 */
	public static OkHttpClient getClient() 
	{
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Shutdown
	 */
	public static void shutdown()
	{
		// Calling this forces the client to be built if it does not exist yet, so the null check
		// never returns early.
		OkHttpClient client = InstanceHolder.INSTANCE;

		if (client == null) {
			return;
		}

		System.out.println("Initiating complete shutdown for OkHttp 3.9.0...");

		try
		{
			// 1. Cancel active/queued requests and get the Dispatcher's ExecutorService.
			client.dispatcher().cancelAll();
			ExecutorService dispatcherExecutor = client.dispatcher().executorService();

			// 2. Forcefully shutdown the Dispatcher's pool.
			dispatcherExecutor.shutdownNow();

			// 3. Evict all idle connections.
			ConnectionPool pool = client.connectionPool();
			pool.evictAll();

			// 4. Shut down the connection pool's internal cleanup executor.
			shutdownInternalCleanupExecutor( pool );

			// 5. Wait briefly for the Dispatcher's executor to terminate.
			dispatcherExecutor.awaitTermination(2, TimeUnit.SECONDS);

			System.out.println("OkHttp 3.9.0 background threads terminated successfully.");
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		} 
		catch (Exception e)
		{
			System.err.println("Error during OkHttp shutdown: " + e.getMessage());
		}
	}


	private static void shutdownInternalCleanupExecutor( ConnectionPool pool )
	{
		try
		{
			// Access the private 'executor' field in the ConnectionPool class.
			Field executorField = ConnectionPool.class.getDeclaredField("executor");
			executorField.setAccessible(true); // Override private access

			// Get the executor instance from the pool object.
			Executor executor = (Executor) executorField.get(pool);

			if (executor instanceof ExecutorService)
			{
				ExecutorService executorService = (ExecutorService) executor;

				// Force shutdown the internal thread pool
				executorService.shutdownNow();
				// Wait a short period for termination
				executorService.awaitTermination(2, TimeUnit.SECONDS);
				System.out.println("Internal ConnectionPool cleanup executor stopped.");
			}
		} 
		catch (NoSuchFieldException e)
		{
			// The internal field is not present in this OkHttp version.
			System.err.println("Could not find executor field. OkHttp version might mismatch.");
		} 
		catch (Exception e)
		{
			System.err.println("Failed to shut down internal pool executor: " + e.getMessage());
		}
	}

}
