// Stand-in for the Bukkit/Spigot server API, written from the plug-in's calls.
package org.bukkit.command;

import java.util.List;

/** A command plugin.yml declares; when its executor answers false the sender is shown the usage. */
public class PluginCommand extends Command {
    private final String usage;
    public CommandExecutor executor;
    public TabCompleter completer;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor.onCommand(sender, this, label, args)) {
            return true;
        }
        sender.sendMessage(usage);
        return false;
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return completer.onTabComplete(sender, this, label, args);
    }
}
