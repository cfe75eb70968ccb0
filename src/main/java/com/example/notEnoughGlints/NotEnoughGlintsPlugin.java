package com.example.notEnoughGlints;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for NotEnoughGlints.
 *
 * <p>The datapack is handled by {@link NotEnoughGlintsBootstrap}; once the server is up, this
 * class registers the {@link ResourcePackListener} that sends joining players the resource pack.
 */
public class NotEnoughGlintsPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        // A malformed resource-pack.uuid throws here, and enabling fails.
        getServer().getPluginManager().registerEvents(new ResourcePackListener(this), this);
    }
}
