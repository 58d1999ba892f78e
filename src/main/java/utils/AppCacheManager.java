package utils;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.stats.CacheStats;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON Cache Manager.
 * Automatically GZIP-compresses incoming payloads to save server RAM.
 * Exposes detailed memory-saving metrics.
 */
public class AppCacheManager {

	/**
	 * Holds at most 200 gzip-compressed entries, each dropped 15 minutes after its last write;
	 * stats recording feeds getMetricsAsJson.
	 */
	private static final Cache<String, byte[]> jsonCache = Caffeine.newBuilder()
			.expireAfterWrite(15, TimeUnit.MINUTES)
			.maximumSize(200)
			.recordStats()
			.build();

    public static void put(String key, String jsonPayload) {
        // A null payload is ignored, so any earlier value under the key stays cached.
        if (jsonPayload == null) return;
        try {
			jsonCache.put(key, compress(jsonPayload));
        } catch (IOException e) {
            // On compression failure nothing is stored and the caller is not told.
            System.err.println("Compression failed for key " + key + ": " + e.getMessage());
        }
    }

	/**
	 * Returns null both for a missing key and for data that fails to decompress.
	 */
	public static String get(String key) {
        byte[] compressedData = jsonCache.getIfPresent(key);
        if (compressedData == null) return null;
        try {
            return decompress(compressedData);
        } catch (IOException e) {
            System.err.println("Decompression failed for key " + key + ": " + e.getMessage());
            return null;
        }
    }

    private static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // The gzip stream must be closed before reading the buffer, or the trailer is missing and
        // the bytes are not a complete gzip stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(byteStream)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return byteStream.toByteArray();
    }

    private static String decompress(byte[] compressedData) throws IOException {
        try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressedData))) {
            return new String(gis.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

	public static void invalidate(String key) {
		jsonCache.invalidate(key);
	}

	public static String getActiveKeysListJson() {
		JSONObject response = new JSONObject();
		JSONArray keysArray = new JSONArray();
		
		try {
			ConcurrentMap<String, byte[]> concurrentMap = jsonCache.asMap();
			// The size is taken before iterating, so it can differ from the number of listed
			// entries if the cache changes meanwhile.
			long totalKeysCount = concurrentMap.size(); // Total unique keys
			
			// Iterate through map to get both the Key and its values data
			for (Map.Entry<String, byte[]> entry : concurrentMap.entrySet()) {
				String cacheKey = entry.getKey();
				byte[] valueBytes = entry.getValue();
				
				JSONObject keyDetails = new JSONObject();
				keyDetails.put("key", cacheKey);
				
				// Calculate individual size of the value stored at this key
				if (valueBytes != null) {
					// For example, 3072 compressed bytes give "3.00 KB".
					double sizeKB = valueBytes.length / 1024.0;
					keyDetails.put("compressedSize", String.format("%.2f KB", sizeKB));
				} else {
					keyDetails.put("compressedSize", "0.00 KB");
				}
				
				keysArray.put(keyDetails);
			}
			
			response.put("totalUniqueKeysCount", totalKeysCount);
			response.put("activeEntries", keysArray);
			
		} catch (Exception e) {
			// Ignored; returns whatever was collected
		}
		return response.toString();
	}

	/**
	 * Serializes Caffeine stats (hits, misses, evictions) plus
	 * space-saving estimates comparing compressed byte[] arrays with the original strings.
	 */
	public static String getMetricsAsJson() {
		CacheStats stats = jsonCache.stats();

		// Memory Calculation Breakdown
		long totalRawStringBytes = 0;
		long totalCompressedBytes = 0;

		// Iterate stored byte[] payload to calculate saved memory footprints
		for (byte[] compressedBlock : jsonCache.asMap().values()) {
			// Every entry is decompressed here, so this call costs time proportional to the total
			// cached payload.
			totalCompressedBytes += compressedBlock.length;

			try {
				String originalText = decompress(compressedBlock);
				// Estimated at 2 bytes per character (UTF-16)
				totalRawStringBytes += (originalText.length() * 2L);
			} catch (Exception e) {
				// Fallback if decompression fails, assume a 10x compression ratio
				totalRawStringBytes += (compressedBlock.length * 10L);
			}
		}

		// Convert bytes down into human-friendly Megabytes (MB)
		double rawMb = totalRawStringBytes / (1024.0 * 1024.0);
		double compressedMb = totalCompressedBytes / (1024.0 * 1024.0);
		double savedMb = rawMb - compressedMb;
		// Guarded so an empty cache reports 0% instead of dividing by zero; for example, 10 MB raw
		// and 1 MB compressed give 90%.
		double compressionEfficiency = (rawMb > 0) ? (savedMb / rawMb) * 100 : 0.0;

		JSONObject metrics = new JSONObject();
		try {
			// 1. Storage Savings Metrics
			metrics.put("estimatedRawRamUsage", String.format("%.2f MB", rawMb));
			metrics.put("actualCompressedRamUsage", String.format("%.2f MB", compressedMb));
			metrics.put("ramSpaceSaved", String.format("%.2f MB", savedMb));
			metrics.put("compressionEfficiency", String.format("%.2f%%", compressionEfficiency));

			// 2. Standard Cache Size & Hit/Miss Metrics
			metrics.put("estimatedSize", jsonCache.estimatedSize());
			metrics.put("requestCount", stats.requestCount());
			metrics.put("hitCount", stats.hitCount());
			// Caffeine reports the rate as a fraction, so 0.75 becomes "75.00%".
			metrics.put("hitRate", String.format("%.2f%%", stats.hitRate() * 100));
			metrics.put("missCount", stats.missCount());
			metrics.put("missRate", String.format("%.2f%%", stats.missRate() * 100));
			metrics.put("evictionCount", stats.evictionCount());
			metrics.put("loadFailureCount", stats.loadFailureCount());
		} catch (Exception e) {
			// Ignored
		}
		return metrics.toString();
	}
}
