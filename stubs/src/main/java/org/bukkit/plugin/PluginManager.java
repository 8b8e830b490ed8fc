// Stand-in for the Bukkit API (host): the plug-ins by name, and event dispatch to @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private record Handler(Listener listener, Method method, Plugin plugin) {}

	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final List<Handler> handlers = new CopyOnWriteArrayList<>();

	public Plugin getPlugin(String name) { return plugins.get(name); }
	// Stand-in glue: the server registers the plug-ins it loads.
	public void addPlugin(Plugin p) { plugins.put(p.getName(), p); }

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Class<?> c = listener.getClass(); c != Object.class; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
					m.setAccessible(true);
					handlers.add(new Handler(listener, m, plugin));
				}
	}

	/** Calls, in registration order, every handler whose parameter type takes this event; a handler's exception is logged. */
	public void callEvent(Event event) {
		for (Handler h : handlers)
			if (h.method.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
				try {
					h.method.invoke(h.listener, event);
				} catch (InvocationTargetException e) {
					Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
							+ " to " + h.plugin.getName(), e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
	}
}
