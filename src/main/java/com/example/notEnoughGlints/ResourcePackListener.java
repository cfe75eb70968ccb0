package com.example.notEnoughGlints;

import java.util.HexFormat;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Listens for players joining the server and sends them the NotEnoughGlints resource pack.
 *
 * <p>The pack URL, SHA-1, UUID, prompt and required flag are read from the plugin
 * configuration ({@code resource-pack.*} in {@code config.yml}), with built-in defaults.
 */
public class ResourcePackListener implements Listener {

    private final NotEnoughGlintsPlugin plugin;

    /** Download URL of the resource pack zip. */
    private final String packUrl;
    /** Raw SHA-1 bytes of the zip file (null if none is configured). */
    private final byte[] packHashBytes;
    /** UUID identifying the pack on the client. */
    private final UUID packUuid;
    private final boolean packRequired;
    private final String packPrompt;

    public ResourcePackListener(NotEnoughGlintsPlugin plugin) {
        this.plugin = plugin;

        // Values come from plugin config (config.yml) — edit there to update the pack URL.
        packUrl             = plugin.getConfig().getString(
                "resource-pack.url",
                "https://cdn.modrinth.com/data/RRCbhkMA/versions/RU9TUBcV/NotEnoughGlintsResourceV1-3.zip?mr_download_reason=standalone");
        // A non-blank value must be even-length hex. A 40-character SHA-1 gives 20 bytes.
        String sha1         = plugin.getConfig().getString(
                "resource-pack.sha1", "7c79d27a011f266d1045cea323032d47312c3d4e");
        String uuidStr      = plugin.getConfig().getString(
                "resource-pack.uuid", "3e7fc4a2-1b0d-5f8e-9c2a-6d4b7f1e0a3c");
        packRequired        = plugin.getConfig().getBoolean("resource-pack.required", true);
        packPrompt          = plugin.getConfig().getString(
                "resource-pack.prompt", "This server uses the NotEnoughGlints resource pack.");

        // A malformed UUID string throws IllegalArgumentException, and the listener is not
        // constructed.
        this.packUuid    = UUID.fromString(uuidStr);
        // A blank or null hash becomes null (no hash) rather than a parse error.
        this.packHashBytes = (sha1 != null && !sha1.isBlank())
                ? HexFormat.of().parseHex(sha1)
                : null;
    }

    /**
     * MONITOR runs after all other priorities have handled the join.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        // The retired callback is null, so if the player is removed before the task runs, no pack
        // is sent and nothing is logged.
        Player player = event.getPlayer();
        // Send the pack from the player's own entity scheduler.
        player.getScheduler().run(plugin, task ->
                player.addResourcePack(packUuid, packUrl, packHashBytes, packPrompt, packRequired),
                null);
    }
}
