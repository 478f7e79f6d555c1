/*
 * Runs a Discord bot through JDA inside a Bukkit server plugin, and wires Discord slash commands
 * and Bukkit events and commands to their listener and executor classes. onEnable builds the bot
 * from the config's token, registers the slash command set and every listener. onDisable closes
 * each vote still held in voting.activeVotings before it shuts the bot down. The bot is kept in a
 * static field so that other classes reach it through getJDA, and updateStatus shows the online
 * player count as the bot's status; both need onEnable to have run first.
 */
package xyz.lorbeto.discordauthorizator;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.interactions.commands.DefaultMemberPermissions;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.Commands;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import xyz.lorbeto.discordauthorizator.commands.authorize;
import xyz.lorbeto.discordauthorizator.commands.link;
import xyz.lorbeto.discordauthorizator.commands.msg;
import xyz.lorbeto.discordauthorizator.commands.r;
import xyz.lorbeto.discordauthorizator.commands.voting;
import xyz.lorbeto.discordauthorizator.events.ChatEvent;
import xyz.lorbeto.discordauthorizator.events.DiscordSendMessage;
import xyz.lorbeto.discordauthorizator.events.playerDie;
import xyz.lorbeto.discordauthorizator.events.playerJoin;
import xyz.lorbeto.discordauthorizator.events.playerLeave;
import xyz.lorbeto.discordauthorizator.events.playerLogin;

public final class DiscordAuthorizator extends JavaPlugin {

    /**
     * Static shared maps keyed by String, reachable from other classes without the plugin
     * instance.
     */
    public static HashMap<String,ChatColor> playerColor = new HashMap<>();
    public static HashMap<String,Role> playerRole = new HashMap<>();

    /**
     * Assigned in onEnable and null before it; getJDA and updateStatus both read it.
     */
    private static JDA jda;
    @Override
    public void onEnable() {
        // Plugin startup logic
        saveDefaultConfig();
        FileConfiguration config = getConfig();
        Logger logger = Bukkit.getLogger();
        logger.info("Plugin DiscordAuthorizator starting...");


       // build() returns before login finishes. GUILD_MEMBERS and MESSAGE_CONTENT are privileged
       // intents, so the bot must also have them enabled on Discord's side.
       jda = JDABuilder.createDefault(config.getString("token"))
                .addEventListeners(new link())
                .addEventListeners(new authorize())
                .addEventListeners(new DiscordSendMessage())
                .addEventListeners(new voting())
                .enableIntents(GatewayIntent.GUILD_MEMBERS)
                .enableIntents(GatewayIntent.GUILD_MESSAGES)
                .enableIntents(GatewayIntent.MESSAGE_CONTENT)
                .build();


        // updateCommands replaces the bot's whole global command list with these five, so on each
        // start any command not listed here is removed; nothing is sent until queue() runs.
        jda.updateCommands().addCommands(
                Commands.slash("authorize", "autorizuje novou ip"),
                Commands.slash("link","propojí discord s minecraftem"),
                Commands.slash("add-votes", "prida hlas ")
                        .setDefaultPermissions(DefaultMemberPermissions.enabledFor(Permission.ALL_PERMISSIONS))
                        .addOption(OptionType.USER,"hrac","hrac",true)
                        .addOption(OptionType.INTEGER,"votes","bb",true),
                Commands.slash("hlasy","zobrazí počet hlasy")
                        .addOption(OptionType.USER,"hrac","hrac",false),
                Commands.slash("hlasovat", "spustí hlasování")
                        .addOption(OptionType.STRING,"popis","o čem se bude hlasovat",true)).queue();

        jda.getPresence().setActivity(Activity.customStatus("Nikdo na serveru"));

        // These listeners are bound to this plugin instance, so Bukkit drops them when the plugin
        // is disabled.
        Bukkit.getPluginManager().registerEvents(new playerLogin(), this);
        Bukkit.getPluginManager().registerEvents(new playerLeave(), this);
        Bukkit.getPluginManager().registerEvents(new playerJoin(), this);
        Bukkit.getPluginManager().registerEvents(new playerDie(), this);
        Bukkit.getPluginManager().registerEvents(new ChatEvent(), this);

        // getCommand returns null when the command is not declared in plugin.yml, and
        // requireNonNull makes enabling fail here instead of later. The executor and tab completer
        // are separate instances, which works because r keeps its reply map in a static field.
        Objects.requireNonNull(getCommand("msg")).setExecutor(new msg());
        Objects.requireNonNull(getCommand("msg")).setTabCompleter(new msg());
        Objects.requireNonNull(getCommand("r")).setExecutor(new r());
        Objects.requireNonNull(getCommand("r")).setTabCompleter(new r());


    }

    @Override
    public void onDisable() {

        saveConfig();
        // Each vote's data map must hold "author" as a User, "yes" and "no" as Integers and
        // "description" as a String; a missing or differently typed value throws here and leaves
        // the remaining votes unclosed.
        for (Map.Entry<Message, HashMap<String, Object>> entry : voting.activeVotings.entrySet()) {
            // get data from set
            HashMap<String, Object> voteData = entry.getValue();
            Message message = entry.getKey();
            User user = (User) voteData.get("author");
            int yes = (int) voteData.get("yes");
            int no = (int) voteData.get("no");
            String description = (String) voteData.get("description");

            // update embed
            EmbedBuilder eb = new EmbedBuilder();
            eb.setAuthor("Hlasování hráče " + user.getName(), null, user.getAvatarUrl());
            eb.setTitle("Hlasování předčasně skončilo kvůli restartu");
            eb.setColor(Color.MAGENTA);
            eb.setDescription(description + "\n\n```Pro: " + yes + "\nProti: " + no + "```");
            // edit messages components
            message.editMessageComponents().queue();
            message.editMessageEmbeds(eb.build()).queue();
        }
        // Comes after the loop because the queued edits are sent through this JDA instance.
        jda.shutdown();
        // Plugin shutdown logic
    }
    public static JDA getJDA(){
        return jda;
    }
    public static ChatColor convertToChatColor(java.awt.Color color) {
        // Null falls back to white. Example: new Color(255, 128, 0) formats to "#ff8000", and %02x
        // pads a channel of 5 to "05", so the string always has seven characters.
        color = Objects.requireNonNullElse(color, Color.WHITE);
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();

        String hex = String.format("#%02x%02x%02x", red, green, blue);
        return ChatColor.of(hex);
    }
    public static void updateStatus(){
        String status;
        Collection<? extends Player> players = Bukkit.getOnlinePlayers();
        // Picks one of four wordings by count: 0 and 1 have fixed texts, 2 to 4 share one form (3
        // gives "3 hráči na serveru"), and 5 or more fall to default (7 gives "7 hráčů na
        // serveru"). Calling this before onEnable fails because jda is still null.
        switch (players.size()){
            case 0:
                status = "nikdo na serveru";
                break;
            case 1:
                status = "1 hráč na serveru";
                break;
            case 2,3,4:
                status = players.size() + " hráči na serveru";
                break;
            default:
                status = players.size() + " hráčů na serveru";
                break;
        }
        jda.getPresence().setActivity(Activity.customStatus(status));

    }
}
