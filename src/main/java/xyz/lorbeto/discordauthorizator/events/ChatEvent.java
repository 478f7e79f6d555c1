/*
 * Replaces the normal chat broadcast with a rich message and mirrors the text to a Discord
 * channel. The player's name is coloured and given a hover card from
 * DiscordAuthorizator.playerColor and playerRole, which are filled when the player's Discord
 * member is looked up at login or join. Clicking the name pre-fills a /msg command. The event is
 * cancelled, the plain text is posted to the channel whose id is in "chat-channel", logged, and
 * the built component is sent to every online player.
 */
package xyz.lorbeto.discordauthorizator.events;

import java.util.Objects;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Role;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import xyz.lorbeto.discordauthorizator.DiscordAuthorizator;

public class ChatEvent implements Listener {
    @EventHandler
    public void playerChatEvent(AsyncPlayerChatEvent event) {

        String playerName = event.getPlayer().getDisplayName();

        TextComponent messageComponent = new TextComponent();
        TextComponent nameComponent = new TextComponent(playerName + ": ");

        // Both maps are keyed by display name, and a player with no stored colour keeps the
        // default name colour.
        if (DiscordAuthorizator.playerColor.containsKey(playerName)) {
            nameComponent.setColor(DiscordAuthorizator.playerColor.get(playerName));
        }

        BaseComponent[] hoverText = new ComponentBuilder(ChatColor.GREEN + "[Klikni pro napsání zprávy hráči]").create();

        // When a role is stored, the hover card shows the name, the role name in the player's
        // colour and the click hint instead of the generic text.
        if (DiscordAuthorizator.playerRole.containsKey(playerName)) {
            Role role = DiscordAuthorizator.playerRole.get(playerName);
            net.md_5.bungee.api.ChatColor color = DiscordAuthorizator.playerColor.get(playerName);

            hoverText = new ComponentBuilder("" + ChatColor.YELLOW + ChatColor.BOLD + playerName + "\n" + color + role.getName() + "\n\n" + ChatColor.GREEN + "[Klikni pro napsání zprávy]")
                    .create();
        }

        nameComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverText));

        // SUGGEST_COMMAND puts "/msg <name> " into the clicking player's chat box without sending
        // it.
        nameComponent.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/msg " + playerName + " "));

        messageComponent.addExtra(nameComponent);
        messageComponent.addExtra(ChatColor.WHITE + event.getMessage());

        // The event is cancelled so the server's own broadcast does not duplicate the component
        // sent in the loop below.
        event.setCancelled(true);

        JDA jda = DiscordAuthorizator.getJDA();
        FileConfiguration config = DiscordAuthorizator.getPlugin(DiscordAuthorizator.class).getConfig();

        // Throws NullPointerException if "chat-channel" is missing or JDA cannot find that
        // channel.
        Objects.requireNonNull(jda.getTextChannelById(Objects.requireNonNull(config.getString("chat-channel")))).sendMessage("**" + playerName + "**: " + event.getMessage()).queue();

        DiscordAuthorizator.getPlugin(DiscordAuthorizator.class).getLogger().info(event.getPlayer().getDisplayName() + ": " + event.getMessage());
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.spigot().sendMessage(messageComponent);
        }

    }
}
