// Stand-in for the Bukkit/Spigot server API, written from the plug-in's calls: the one stand-in server of this JVM.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static Logger getLogger() {
        return server.logger;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.players.stream().filter(Player::isOnline).toList();
    }

    /**
     * Only an exact case-insensitive name matches here; Bukkit also matches a name prefix.
     */
    public static Player getPlayer(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Whether the caller runs on the server's own thread, the one that created it. */
    public static boolean isPrimaryThread() {
        return Thread.currentThread() == server.thread;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }
}
