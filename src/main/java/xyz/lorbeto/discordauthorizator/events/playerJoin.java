/*
 * On join, schedules a status refresh, then looks up the player's linked Discord member to cache
 * their colour and role and to announce the join. The Discord id comes from "players.<display
 * name>.discord". The lookup is asynchronous. Its success handler fills
 * DiscordAuthorizator.playerColor and playerRole, which ChatEvent reads, and posts a green embed,
 * while a failed lookup kicks the player.
 */
package xyz.lorbeto.discordauthorizator.events;

import java.awt.Color;
import java.util.Objects;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import xyz.lorbeto.discordauthorizator.DiscordAuthorizator;

public class playerJoin implements Listener {

    @EventHandler
    public void playerJoined(PlayerJoinEvent event) {
        // A 30-tick delay is about 1.5 seconds at 20 ticks per second, and the task runs on the
        // server thread.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DiscordAuthorizator.getPlugin(DiscordAuthorizator.class), new Runnable() {
            @Override
            public void run() {
                DiscordAuthorizator.updateStatus();
            }
        }, 30L);

        FileConfiguration config = DiscordAuthorizator.getPlugin(DiscordAuthorizator.class).getConfig();
        JDA jda = DiscordAuthorizator.getJDA();

        Guild guild = jda.getGuildById(Objects.requireNonNull(config.getString("guild")));

        // Java assertions run only with -ea, so by default these lines do not check the guild or
        // id at run time.
        assert guild != null;
        String id = config.getString("players." + event.getPlayer().getDisplayName() + ".discord");

        assert id != null;
        guild.retrieveMemberById(id).queue(member -> {

            ChatColor memberColor = DiscordAuthorizator.convertToChatColor(member.getColor());

            DiscordAuthorizator.playerColor.put(event.getPlayer().getDisplayName(), memberColor);
            if (!member.getRoles().isEmpty()) {
                // Only the first role in JDA's list is cached, and that list is ordered by
                // position with the highest role first.
                DiscordAuthorizator.playerRole.put(event.getPlayer().getDisplayName(), member.getRoles().get(0));
            }

            DiscordAuthorizator.updateStatus();

            EmbedBuilder eb = new EmbedBuilder();
            eb.setColor(Color.GREEN);
            eb.setAuthor("Hráč " + event.getPlayer().getDisplayName() + " se připojil", null, "https://mc-heads.net/avatar/" + event.getPlayer().getDisplayName());

            Objects.requireNonNull(jda.getTextChannelById(Objects.requireNonNull(config.getString("chat-channel")))).sendMessageEmbeds(eb.build()).queue();
        }, throwable -> {

            String kickMessage = "&6&lK&f&lN&6&lK&f&lS\n\n&c&lNejsi na našem discordu\n\n&fPro hraní na našem server se musíš připojit na discord:&bdiscord.example/invite";

            // The failure callback runs on a JDA thread, so the kick is handed to the server
            // thread with zero delay, because Bukkit player actions belong there.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DiscordAuthorizator.getPlugin(DiscordAuthorizator.class), () -> event.getPlayer().kickPlayer(org.bukkit.ChatColor.translateAlternateColorCodes('&', kickMessage)), 0L);
        });
    }
}
