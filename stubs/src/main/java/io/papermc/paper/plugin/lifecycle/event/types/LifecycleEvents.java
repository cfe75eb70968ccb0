// Stand-in for the Paper API: the lifecycle events a plugin can handle.
package io.papermc.paper.plugin.lifecycle.event.types;

public final class LifecycleEvents {

    public static final String DATAPACK_DISCOVERY = "datapack_discovery";
}
