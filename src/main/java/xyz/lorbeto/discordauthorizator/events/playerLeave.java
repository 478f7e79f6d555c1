/*
 * Posts a red leave embed to the Discord chat channel, then refreshes the status through
 * DiscordAuthorizator.updateStatus 30 ticks later.
 */
package xyz.lorbeto.discordauthorizator.events;

import java.awt.Color;
import java.util.Objects;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.JDA;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import xyz.lorbeto.discordauthorizator.DiscordAuthorizator;

public class playerLeave implements Listener {

    @EventHandler
    public void playerQuit(PlayerQuitEvent event) {
        JDA jda = DiscordAuthorizator.getJDA();

        EmbedBuilder eb = new EmbedBuilder();
        eb.setColor(Color.RED);
        eb.setAuthor("Hráč " + event.getPlayer().getDisplayName() + " se odpojil", null, "https://mc-heads.net/avatar/" + event.getPlayer().getDisplayName());

        FileConfiguration config = DiscordAuthorizator.getPlugin(DiscordAuthorizator.class).getConfig();

        // Throws NullPointerException if "chat-channel" is missing or JDA cannot find that
        // channel.
        Objects.requireNonNull(jda.getTextChannelById(Objects.requireNonNull(config.getString("chat-channel")))).sendMessageEmbeds(eb.build()).queue();

        // The player still counts as online during the quit event, and the 30-tick delay (about
        // 1.5 seconds) makes the refresh run after that.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DiscordAuthorizator.getPlugin(DiscordAuthorizator.class), new Runnable() {
            @Override
            public void run() {
                DiscordAuthorizator.updateStatus();
            }
        }, 30L);
    }
}
