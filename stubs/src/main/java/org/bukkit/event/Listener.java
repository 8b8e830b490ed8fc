// Stand-in for the Bukkit API (host): marks a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
