// Stand-in of the Bukkit API.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    /**
     * Both fields stay null until assigned, unlike Bukkit's server-backed getters.
     */
    public static PluginManager pluginManager;
    public static BukkitScheduler scheduler;

    public static PluginManager getPluginManager() { return pluginManager; }

    public static BukkitScheduler getScheduler() { return scheduler; }
}
