// Stand-in for the Bukkit API (host): an event's handler list (the stand-in's PluginManager dispatches without it).
package org.bukkit.event;

public class HandlerList {
}
