// Stand-in for the Bukkit/Spigot server API, written from the plug-in's calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/**
 * This extends PlayerEvent, whereas Bukkit's extends EntityDeathEvent.
 */
public class PlayerDeathEvent extends PlayerEvent {
    private final String deathMessage;

    public PlayerDeathEvent(Player player, String deathMessage) {
        super(player);
        this.deathMessage = deathMessage;
    }

    public Player getEntity() {
        return getPlayer();
    }

    public String getDeathMessage() {
        return deathMessage;
    }
}
