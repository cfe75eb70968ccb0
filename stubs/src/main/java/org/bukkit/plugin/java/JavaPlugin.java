// Stand-in for the Bukkit API: the base of a plugin's main class, with its server and config.yml.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Server;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private Server server;
    private Path dataFolder;
    private Config config;

    public void init(Server server, Path dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {}

    public Server getServer() {
        return server;
    }

    public Config getConfig() {
        // No defaults from the plugin jar are merged here as they are in Bukkit, so a missing key
        // gives the caller's fallback, and a read error throws instead of being logged.
        if (config == null) {
            Path file = dataFolder.resolve("config.yml");
            Object root = null;
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    root = new Yaml().load(reader);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            config = new Config(root);
        }
        return config;
    }

    // config.yml, read by dotted paths such as resource-pack.url.
    public record Config(Object root) {

        private Object get(String path) {
            Object value = root;
            for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null;
            return value;
        }

        public String getString(String path, String fallback) {
            Object value = get(path);
            return value == null ? fallback : value.toString();
        }

        public boolean getBoolean(String path, boolean fallback) {
            return get(path) instanceof Boolean value ? value : fallback;
        }
    }
}
