package xyz.lorbeto.discordauthorizator.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public class r implements TabExecutor {

    public static HashMap<Player, Player> lastMessaged = new HashMap<>();
    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        Player player = (Player) commandSender;
        if(!lastMessaged.containsKey(player)){
            player.sendMessage(ChatColor.RED +"Nemáš komu rychle odpovědět");
            return false;
        }
        if(!lastMessaged.get(player).isOnline()){
            player.sendMessage(ChatColor.RED +"Hráč se kterým sis psal již není online");
            return false;
        }
        StringBuilder message = new StringBuilder();
        for(String arg:args){
            message.append(" ").append(arg);
        }
        Player playerTo = lastMessaged.get(player);
        player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&4&l<<&f" + playerTo.getDisplayName() + "&4&l<<&f" + message));
        playerTo.sendMessage(ChatColor.translateAlternateColorCodes('&',"&2&l>>&f" + player.getDisplayName() + "&2&l>>&f" + message));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String label, String[] args) {
            List<String> suggestions = new ArrayList<>();
                suggestions.add("<zpráva>");
        return suggestions;
    }
}
