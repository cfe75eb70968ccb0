// Stand-in for the Paper server: loads each jar in plugins/, bootstraps it, runs datapack discovery,
// enables it, then lets each player named on the command line join.
package org.bukkit;

import io.papermc.paper.datapack.DatapackRegistrar;
import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * A class with its own main launcher here, whereas Bukkit's Server is an interface.
 */
public class Server {

    private final PluginManager pluginManager = new PluginManager();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public static void main(String[] players) throws Exception {
        Logger log = LoggerFactory.getLogger("Server");
        Server server = new Server();
        File[] jars = new File("plugins").listFiles((dir, file) -> file.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
            Map<String, String> meta;
            try (InputStream in = loader.findResource("paper-plugin.yml").openStream()) {
                meta = new Yaml().load(in);
            }
            String name = meta.get("name");
            Path dataFolder = Path.of("plugins", name);
            BootstrapContext context = new BootstrapContext(name, dataFolder);
            ((PluginBootstrap) loader.loadClass(meta.get("bootstrapper")).getConstructor().newInstance())
                    .bootstrap(context);
            context.getLifecycleManager().fire(LifecycleEvents.DATAPACK_DISCOVERY, new DatapackRegistrar());
            try {
                JavaPlugin plugin = (JavaPlugin) loader.loadClass(meta.get("main")).getConstructor().newInstance();
                plugin.init(server, dataFolder);
                plugin.onEnable();
                log.info("Enabled " + name);
            } catch (Exception e) {
                log.error("Could not enable " + name, e);
            }
        }
        for (String player : players) {
            log.info(player + " joined the game");
            server.getPluginManager().callEvent(new PlayerJoinEvent(new Player(player)));
        }
    }
}
