// Stand-in for the Bukkit API: when an event handler runs.
package org.bukkit.event;

public enum EventPriority { NORMAL, MONITOR }
