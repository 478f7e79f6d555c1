// Stand-in for the Bukkit/Spigot server API, written from the plug-in's calls.
package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    /**
     * Bukkit's enum also has KICK_FULL and KICK_BANNED, which this stub lacks.
     */
    public enum Result { ALLOWED, KICK_WHITELIST, KICK_OTHER }

    private final String name;
    private final InetAddress address;
    private Result result = Result.ALLOWED;
    private String kickMessage;

    public AsyncPlayerPreLoginEvent(String name, InetAddress address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public InetAddress getAddress() {
        return address;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        kickMessage = message;
    }

    public Result getLoginResult() {
        return result;
    }

    public String getKickMessage() {
        return kickMessage;
    }
}
