// Stand-in for the Paper API: an online player, who checks each resource pack sent to it and logs it.
package org.bukkit.entity;

import java.util.HexFormat;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.LoggerFactory;

public class Player {

    private final String name;

    public Player(String name) {
        this.name = name;
    }

    public Scheduler getScheduler() {
        return new Scheduler();
    }

    public void addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean required) {
        if (hash != null && hash.length != 20) throw new IllegalArgumentException("Hash must be 20 bytes or null");
        LoggerFactory.getLogger("Server").info("Resource pack sent to " + name + ": id=" + id + " url=" + url
                + " sha1=" + (hash == null ? null : HexFormat.of().formatHex(hash))
                + " prompt=\"" + prompt + "\" required=" + required);
    }

    public static class Scheduler {

        public void run(JavaPlugin plugin, Consumer<Scheduler> task, Runnable retired) {
            // Runs task at once and never calls retired, whereas Paper's entity scheduler queues
            // the task for a later tick.
            task.accept(this);
        }
    }
}
