// Stand-in for the Bukkit/Spigot server API, written from the plug-in's calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
