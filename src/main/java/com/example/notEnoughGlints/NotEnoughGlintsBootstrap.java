package com.example.notEnoughGlints;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.yaml.snakeyaml.Yaml;

/**
 * Paper plugin bootstrap for NotEnoughGlints.
 *
 * <p>Downloads the NotEnoughGlints datapack zip from Modrinth on the very first
 * launch and caches it in the plugin's data folder.  On every subsequent launch
 * the cached zip is re-registered without any network request.
 *
 * <p>The optional {@code config.yml} in the plugin data folder can override the
 * download URL and pack ID.
 */
public class NotEnoughGlintsBootstrap implements PluginBootstrap {

    /** Public Modrinth download for the NotEnoughGlints datapack v1.3. */
    private static final String DEFAULT_DATAPACK_URL =
            "https://cdn.modrinth.com/data/RRCbhkMA/versions/RU9TUBcV/NotEnoughGlintsDataV1-3.zip?mr_download_reason=standalone";

    /** Default ID under which the datapack is registered. */
    private static final String DEFAULT_DATAPACK_ID = "not_enough_glints";

    /** Filename used for the local cache inside the plugin data folder. */
    private static final String CACHE_FILENAME = "not_enough_glints_datapack.zip";

    /**
     * Everything in this method runs synchronously, so a slow or stalled first-run download delays
     * this bootstrap call until the request finishes or fails.
     */
    @Override
    public void bootstrap(@NotNull BootstrapContext context) {
        Logger logger = context.getLogger();
        Path dataDir   = context.getDataDirectory();
        Path cacheFile = dataDir.resolve(CACHE_FILENAME);

        // The URL and ID are read before the cache check, but a changed URL only takes effect once
        // the cached zip is deleted, because an existing cache file skips the download.
        String datapackUrl = readDatapackUrl(dataDir, logger);
        String datapackId  = readDatapackId(dataDir, logger);

        // ── Synchronous first-run download ────────────────────────────────────
        // Only downloads when no cached copy exists yet.
        if (!Files.exists(cacheFile)) {
            logger.info("[NotEnoughGlints] Datapack not cached — downloading from Modrinth...");
            try {
                // The data folder may not exist on first launch, and the temporary download file
                // is created inside it.
                Files.createDirectories(dataDir);
                downloadFile(datapackUrl, cacheFile, logger);
                logger.info("[NotEnoughGlints] Datapack downloaded and cached successfully.");
            } catch (Exception e) {
                logger.error("[NotEnoughGlints] Failed to download datapack: " + e.getMessage());
                logger.error("[NotEnoughGlints] The datapack will not be registered this session.");
                // No cache file is left behind, so the next launch tries the download again.
                return; // Do not register a handler if the file doesn't exist
            }
        } else {
            logger.info("[NotEnoughGlints] Datapack cache found — skipping download.");
        }
        // ── Register the datapack during datapack discovery ───────────────────
        // The handler runs later, during datapack discovery. If the cached zip is removed or
        // unreadable by then, the failure is only logged.
        context.getLifecycleManager()
               .registerEventHandler(LifecycleEvents.DATAPACK_DISCOVERY, event -> {
                   try {
                       event.registrar().discoverPack(cacheFile, datapackId);
                       logger.info("[NotEnoughGlints] Datapack '" + datapackId + "' registered.");
                   } catch (Exception e) {
                       logger.error("[NotEnoughGlints] Failed to register datapack: " + e.getMessage());
                   }
               });
    }

    // ── Config helpers ────────────────────────────────────────────────────────

    private String readDatapackUrl(Path dataDir, Logger logger) {
        return readConfigString(dataDir, "datapack", "url", DEFAULT_DATAPACK_URL, logger);
    }

    private String readDatapackId(Path dataDir, Logger logger) {
        return readConfigString(dataDir, "datapack", "id", DEFAULT_DATAPACK_ID, logger);
    }

    @SuppressWarnings("unchecked")
    private String readConfigString(Path dataDir, String section, String key,
                                    String fallback, Logger logger) {
        Path configFile = dataDir.resolve("config.yml");
        // With no config file, the built-in defaults are used without logging anything.
        if (!Files.exists(configFile)) return fallback;

        try (BufferedReader reader = Files.newBufferedReader(configFile)) {
            Yaml yaml = new Yaml();
            Map<String, Object> root = yaml.load(reader);
            // An empty YAML document loads as null.
            if (root == null) return fallback;

            Object sectionObj = root.get(section);
            // A missing section, or one that is not a mapping, falls back to the default.
            if (!(sectionObj instanceof Map<?, ?> sectionMap)) return fallback;

            Object value = sectionMap.get(key);
            // Non-string values such as a bare number, and blank strings, are ignored in favour of
            // the default.
            if (!(value instanceof String str) || str.isBlank()) return fallback;

            return str;
        } catch (IOException e) {
            logger.warn("[NotEnoughGlints] Could not read config.yml in bootstrap: " + e.getMessage());
            return fallback;
        }
    }

    // ── Download helper ───────────────────────────────────────────────────────

    private void downloadFile(String url, Path target, Logger logger)
            throws IOException, InterruptedException {

        // Any redirect is followed, including to another host or scheme.
        HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.ALWAYS)
                .build();

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("User-Agent", "NotEnoughGlints-Plugin/1.0.0")
                .GET()
                .build();

        // Write to a sibling temp file, then atomically rename — avoids partial files on failure.
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        try {
            HttpResponse<Path> response =
                    client.send(request, HttpResponse.BodyHandlers.ofFile(temp));
            // The body has already been written to the temp file by this point, so it is deleted
            // before failing.
            if (response.statusCode() != 200) {
                Files.deleteIfExists(temp);
                throw new IOException("Unexpected HTTP " + response.statusCode() + " from: " + url);
            }
            // The temp file sits in the same directory, so a rename is possible. A filesystem
            // without atomic moves makes this throw, and the download counts as failed.
            Files.move(temp, target,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            // This covers send failures and interruption too, and rethrows the original exception.
            Files.deleteIfExists(temp);
            throw e;
        }
    }
}
