/*
 * Posts each player death to the Discord chat channel as a dark grey embed. Its author line is the
 * death message, and its icon is an avatar image looked up by the player's display name.
 */
package xyz.lorbeto.discordauthorizator.events;

import java.awt.Color;
import java.util.Objects;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.JDA;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

import xyz.lorbeto.discordauthorizator.DiscordAuthorizator;

public class playerDie implements Listener {
    @EventHandler
    public void playerDied(PlayerDeathEvent event) {
        JDA jda = DiscordAuthorizator.getJDA();

        EmbedBuilder eb = new EmbedBuilder();
        eb.setColor(Color.DARK_GRAY);
        eb.setAuthor(event.getDeathMessage(), null, "https://mc-heads.net/avatar/" + event.getEntity().getDisplayName());

        FileConfiguration config = DiscordAuthorizator.getPlugin(DiscordAuthorizator.class).getConfig();

        // Throws NullPointerException if "chat-channel" is missing or JDA cannot find that
        // channel.
        Objects.requireNonNull(jda.getTextChannelById(Objects.requireNonNull(config.getString("chat-channel")))).sendMessageEmbeds(eb.build()).queue();
    }
}
