// Stand-in for the Paper API: a plugin's bootstrapper, called before the server loads its datapacks.
package io.papermc.paper.plugin.bootstrap;

public interface PluginBootstrap {

    void bootstrap(BootstrapContext context);
}
