// Stand-in for the Paper API: keeps lifecycle event handlers until the server fires their event.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.datapack.DatapackRegistrar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class LifecycleEventManager {

    public record Event(DatapackRegistrar registrar) {}

    private final Map<String, List<Consumer<Event>>> handlers = new HashMap<>();

    public void registerEventHandler(String type, Consumer<Event> handler) {
        handlers.computeIfAbsent(type, t -> new ArrayList<>()).add(handler);
    }

    /**
     * Paper's manager has no public fire; the server fires lifecycle events itself.
     */
    public void fire(String type, DatapackRegistrar registrar) {
        handlers.getOrDefault(type, List.of()).forEach(handler -> handler.accept(new Event(registrar)));
    }
}
