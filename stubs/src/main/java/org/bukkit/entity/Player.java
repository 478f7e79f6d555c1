// Stand-in for the Bukkit/Spigot server API, written from the plug-in's calls.
// A stand-in player keeps what it was shown, whether it is online, and why it was kicked; as on a server, only the
// server's own thread may kick it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    public boolean online = true;
    public String kickMessage;
    public final List<String> messages = new ArrayList<>();
    public final List<BaseComponent> components = new ArrayList<>();

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public boolean isOnline() {
        return online;
    }

    public void kickPlayer(String message) {
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("Asynchronous player kick!");
        }
        kickMessage = message;
        online = false;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(BaseComponent... message) {
            components.addAll(List.of(message));
        }
    }
}
