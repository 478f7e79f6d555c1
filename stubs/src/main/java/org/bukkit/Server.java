// Stand-in for the Bukkit/Spigot server API, written from the plug-in's calls; not a Minecraft server.
// It loads the plug-in that plugin.yml on the class path names, enables it, and lets players connect, chat,
// type commands, die and quit, as a server delivers them; BukkitScheduler.advance moves its ticks on.
package org.bukkit;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final Logger logger = Logger.getLogger("Minecraft");
    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final List<Player> players = new ArrayList<>();
    final Thread thread = Thread.currentThread();
    private final File pluginsFolder;
    public JavaPlugin plugin;

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.server = this;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Creates the plug-in's main class with its data folder and the commands plugin.yml declares, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() {
        Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Map<String, String>> commands = (Map<String, Map<String, String>>) description.get("commands");
        // Only each command's usage comes from plugin.yml; aliases, permissions and descriptions
        // are dropped.
        commands.forEach((name, command) -> plugin.commands.put(name, new PluginCommand(command.get("usage"))));
        plugin.dataFolder = new File(pluginsFolder, (String) description.get("name"));
        plugin.onEnable();
        return plugin;
    }

    public void shutdown() {
        plugin.onDisable();
    }

    /** A player connecting: refused as the pre-login event says, else online and joined. */
    public AsyncPlayerPreLoginEvent connect(String name, InetAddress address) {
        // Here the pre-login event runs on the caller's thread; Spigot fires it off the main
        // thread.
        AsyncPlayerPreLoginEvent login = pluginManager.callEvent(new AsyncPlayerPreLoginEvent(name, address));
        if (login.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            Player player = new Player(name);
            players.add(player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        }
        return login;
    }

    public AsyncPlayerChatEvent chat(Player player, String message) {
        return pluginManager.callEvent(new AsyncPlayerChatEvent(player, message));
    }

    /** A line such as "/msg Bob ahoj" typed by a player, run through the command's executor. */
    public boolean command(Player player, String line) {
        String[] words = line.substring(1).split(" ");
        PluginCommand command = plugin.getCommand(words[0]);
        return command != null && command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void die(Player player, String deathMessage) {
        pluginManager.callEvent(new PlayerDeathEvent(player, deathMessage));
    }

    /** The player is still online while the quit event runs, and gone after it. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.online = false;
    }
}
