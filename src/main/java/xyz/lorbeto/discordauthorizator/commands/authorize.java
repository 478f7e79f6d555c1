/*
 * Handles the /authorize slash command. When the Discord user has a pending entry in
 * playerLogin.ipToAdd, the stored IP is appended to that player's authorized IP list in the plugin
 * config and written to disk; otherwise the reply says nothing is pending. Both replies are
 * ephemeral, so only the invoking user sees them.
 */
package xyz.lorbeto.discordauthorizator.commands;

import java.util.List;

import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

import org.bukkit.configuration.file.FileConfiguration;

import xyz.lorbeto.discordauthorizator.DiscordAuthorizator;
import xyz.lorbeto.discordauthorizator.events.playerLogin;

public class authorize extends ListenerAdapter {

    public void onSlashCommandInteraction(SlashCommandInteractionEvent event){
        if(event.getName().equals("authorize")){
            if(playerLogin.ipToAdd.containsKey(event.getUser().getId())){
                // The pending list is read by position: index 0 is the Minecraft name used in the
                // config path, and index 1 is the IP that gets appended.
                List<String> data = playerLogin.ipToAdd.get(event.getUser().getId());
                FileConfiguration config = DiscordAuthorizator.getPlugin(DiscordAuthorizator.class).getConfig();
                List<String> ipList = config.getStringList("players." + data.get(0) + ".authorized-ips");
                ipList.add(data.get(1));
                config.set("players." + data.get(0) + ".authorized-ips", ipList);
                DiscordAuthorizator.getPlugin(DiscordAuthorizator.class).saveConfig();
                event.reply("IP přidána").setEphemeral(true).queue();

            }
            else{
                event.reply("Nemáš žádné IP adresy k přidání").setEphemeral(true).queue();
            }
        }
    }
}
