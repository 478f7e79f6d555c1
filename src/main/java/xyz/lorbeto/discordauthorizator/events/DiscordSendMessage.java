/*
 * Relays Discord messages from the configured chat channel into game chat. Messages from bot
 * accounts are skipped, so posts the bot makes in that channel are not echoed back into the game.
 * Each relayed line is a purple "[D] " prefix with a hover label, the author's name in their
 * member colour, and the message text, sent to every online player.
 */
package xyz.lorbeto.discordauthorizator.events;

import java.util.Objects;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import xyz.lorbeto.discordauthorizator.DiscordAuthorizator;

public class DiscordSendMessage extends ListenerAdapter {

    @Override
    public void onMessageReceived(MessageReceivedEvent event) {

        FileConfiguration config = DiscordAuthorizator.getPlugin(DiscordAuthorizator.class).getConfig();

        // The channel id is compared with the config string on each message, so a change to
        // "chat-channel" in the loaded config takes effect on the next message.
        if (event.getChannel().getId().equals(config.getString("chat-channel"))) {

            if (!event.getAuthor().isBot()) {

                // getContentStripped removes Discord markdown, so the game shows plain text.
                TextComponent content = new TextComponent(event.getMessage().getContentStripped());

                TextComponent sentFromDiscord = new TextComponent(ChatColor.DARK_PURPLE + "[D] ");
                sentFromDiscord.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(org.bukkit.ChatColor.LIGHT_PURPLE + "Odesláno z discordu").create()));

                TextComponent name = new TextComponent(event.getAuthor().getName() + ": ");

                // getMember is null for messages outside a guild, in which case requireNonNull
                // throws.
                name.setColor(DiscordAuthorizator.convertToChatColor(Objects.requireNonNull(event.getMember()).getColor()));

                TextComponent message = new TextComponent();

                message.addExtra(sentFromDiscord);
                message.addExtra(name);
                message.addExtra(content);

                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.spigot().sendMessage(message);

                }
            }
        }
    }

}
