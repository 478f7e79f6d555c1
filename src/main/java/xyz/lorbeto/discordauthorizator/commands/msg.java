/*
 * Implements /msg for private messages between online players. The sender's line shows dark red
 * arrows and the target name as typed, and the target's line shows dark green arrows and the
 * sender's display name. Both players are recorded in r.lastMessaged against each other, so either
 * one can answer with /r.
 */
package xyz.lorbeto.discordauthorizator.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public class msg implements TabExecutor{

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        if(args.length < 1){
            commandSender.sendMessage(ChatColor.RED + "nedostatek argumentů");
            // Returning false also makes Bukkit print the command's usage from plugin.yml.
            return false;
        }
        if(Bukkit.getPlayer(args[0]) != null){
            // Each argument after the target name is prefixed with a space, so "/msg Alex hi
            // there" gives " hi there".
            StringBuilder message = new StringBuilder();
            for (int i = 0; i < args.length; i++) {
                if(i == 0){
                    continue;
                }
                message.append(" ").append(args[i]);
            }
            // The message text is joined before translateAlternateColorCodes runs, so any & codes
            // the sender typed become colours too.
            commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&',"&4&l<<&f" + args[0] + "&4&l<<&f" + message));
            Objects.requireNonNull(Bukkit.getPlayer(args[0])).sendMessage(ChatColor.translateAlternateColorCodes('&',"&2&l>>&f" + ((Player)commandSender).getDisplayName() + "&2&l>>&f" + message));
            r.lastMessaged.put((Player) commandSender, Objects.requireNonNull(Bukkit.getPlayer(args[0])));
            r.lastMessaged.put(Objects.requireNonNull(Bukkit.getPlayer(args[0])), (Player) commandSender);
        }
        else{
            commandSender.sendMessage(ChatColor.RED + "Hráč není na serveru");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String label, String[] args) {
        List<String> suggestions = new ArrayList<>();
        if(args.length == 0){
            for (Player p: Bukkit.getOnlinePlayers()){
                suggestions.add(p.getDisplayName());
            }
        }else{
            suggestions.add("<zpráva>");
        }
        return null;
    }
}
