// The host's part, for a try without a Minecraft server or Discord: starts the stand-in server on a temporary
// plugins folder whose config.yml a server owner filled in, enables the plug-in from plugin.yml with Discord stood in,
// lets one new player connect, prints the kick message the plug-in gave, and disables the plug-in.
package xyz.lorbeto.discordauthorizator;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;

import stubs.Discord;

public class Start {
    static final String GUILD = "1236632859200980000";
    static final String CHAT_CHANNEL = "1236632859200980001";

    static Server server(Discord discord) throws IOException {
        Path plugins = Files.createTempDirectory("plugins");
        Path dataFolder = Files.createDirectory(plugins.resolve("DiscordAuthorizator"));
        // The ids are quoted so that YAML reads them as strings rather than numbers.
        Files.writeString(dataFolder.resolve("config.yml"),
                "token: bot-token\nguild: '" + GUILD + "'\nchat-channel: '" + CHAT_CHANNEL + "'\n");
        Server server = new Server(plugins.toFile());
        discord.serve(server::load);
        return server;
    }

    public static void main(String[] args) throws IOException {
        Server server = server(new Discord(GUILD, CHAT_CHANNEL));
        System.out.println(server.connect("Steve", InetAddress.getLoopbackAddress()).getKickMessage());
        server.shutdown();
    }
}
