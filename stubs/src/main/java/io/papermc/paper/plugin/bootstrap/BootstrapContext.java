// Stand-in for the Paper API: what the server hands a plugin's bootstrapper.
package io.papermc.paper.plugin.bootstrap;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class here, whereas in Paper BootstrapContext is an interface the server implements.
 */
public class BootstrapContext {

    private final Logger logger;
    private final Path dataDirectory;
    private final LifecycleEventManager lifecycleManager = new LifecycleEventManager();

    public BootstrapContext(String pluginName, Path dataDirectory) {
        this.logger = LoggerFactory.getLogger(pluginName);
        this.dataDirectory = dataDirectory;
    }

    public Logger getLogger() {
        return logger;
    }

    public Path getDataDirectory() {
        return dataDirectory;
    }

    public LifecycleEventManager getLifecycleManager() {
        return lifecycleManager;
    }
}
