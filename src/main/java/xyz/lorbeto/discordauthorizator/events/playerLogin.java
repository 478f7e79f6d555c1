/*
 * Decides whether a login may proceed before the player joins, using the config entries under
 * "players.<name>". A name with no authorized IPs is refused and shown a four-character code,
 * which is stored with the address in playersToVerify for a Discord linking step. A known name
 * connecting from an unlisted address is refused and queued in ipToAdd under its Discord id. A
 * listed address triggers a blocking member lookup that caches colour and role, or refuses the
 * login if the member cannot be retrieved. The event is asynchronous, so blocking waits only on
 * this login, not on the server thread.
 */
package xyz.lorbeto.discordauthorizator.events;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

import xyz.lorbeto.discordauthorizator.DiscordAuthorizator;

public class playerLogin implements Listener {

    /**
     * Maps a player name to [address string, code]; a later attempt under the same name replaces
     * the entry with a new code.
     */
    public static HashMap<String, List<String>> playersToVerify = new HashMap<String, List<String>>();

    /**
     * Maps a Discord id to [player name, address string]; each Discord id holds one pending entry,
     * and the latest address replaces the previous one.
     */
    public static HashMap<String, List<String>> ipToAdd = new HashMap<String, List<String>>();

    @EventHandler
    public static void playerPreLogin(AsyncPlayerPreLoginEvent event) {

        FileConfiguration config = DiscordAuthorizator.getPlugin(DiscordAuthorizator.class).getConfig();
        // getStringList returns an empty list for a missing key, so a name that was never linked
        // takes the else branch.
        List<String> ipsAuthorized = config.getStringList("players." + event.getName() + ".authorized-ips");
        DiscordAuthorizator.getPlugin(DiscordAuthorizator.class).getLogger().info("Nové připojení z ip " + event.getAddress());

        if (!ipsAuthorized.isEmpty()) {

            if (!ipsAuthorized.contains(Objects.requireNonNull(event.getAddress()).toString())) {

                String kickMessage = "&6&lK&f&lN&6&lK&f&lS\n\n&6&lPřihlašuješ se z nové IP\n\n&fPoslali jsme ti na tvůj discord účet zprávu\n&fKlikni na &3přidat ip &f a připoj se znovu\n\n&6&lZpráva nepřišla?\n&fMůžeš použít příkaz &3/authorize &f na našem discordu\n\n\n&7Tvá IP bude uložena, aby jsi se mohl přihlásit\n&7bez nutnosti zadávání hesla.";

                ipToAdd.put(config.getString("players." + event.getName() + ".discord"), List.of(event.getName(), event.getAddress().toString()));

                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', kickMessage));
                return;
            }

            JDA jda = DiscordAuthorizator.getJDA();

            Guild guild = jda.getGuildById(Objects.requireNonNull(config.getString("guild")));

            assert guild != null;
            String id = config.getString("players." + event.getName() + ".discord");

            assert id != null;
            // join() waits for the lookup, so a disallow from the failure branch is applied before
            // this handler returns and the login is decided.
            guild.retrieveMemberById(id).submit().thenAccept(member -> {
                net.md_5.bungee.api.ChatColor memberColor = DiscordAuthorizator.convertToChatColor(member.getColor());
                DiscordAuthorizator.playerColor.put(event.getName(), memberColor);
                if (!member.getRoles().isEmpty()) {
                    DiscordAuthorizator.playerRole.put(event.getName(), member.getRoles().get(0));
                }

                DiscordAuthorizator.updateStatus();
            }).exceptionally(throwable -> {

                String kickMessage = "&6&lK&f&lN&6&lK&f&lS\n\n&c&lNejsi na našem discordu\n\n&fPro hraní na našem server se musíš připojit na discord:&bdiscord.example/invite";

                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', kickMessage));
                return null;
            }).join();

        } else {
            String code = generateCode();

            // The code is stored with the address, so linking later can record the address as
            // authorized.
            playersToVerify.put(event.getName(), List.of(event.getAddress().toString(), code));

            String kickMessage = "&6&lK&f&lN&6&lK&f&lS\n\n&cNejsi na whitelistu, &fale můžeš být ;)\n\n\n&f1) Zapamatuj si tento kód: &b" + code + "\n&f2) Připoj se na náš discord: &bdiscord.example/invite\n&f3) Našemu discord botovi napiš příkaz &b/link\n&f4) Zadej svůj nick a kód\n&f5) znovu se připoj!\n\n\n&7Tvá IP bude uložena, aby jsi se mohl přihlásit\n&7bez nutnosti zadávání hesla.";

            // KICK_WHITELIST marks this refusal as a whitelist rejection, unlike the KICK_OTHER
            // refusals above.
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_WHITELIST, ChatColor.translateAlternateColorCodes('&', kickMessage));
        }

    }

    /**
     * Draws code points from 48 to 122 ('0' to 'z'), keeps only digits (48–57), uppercase letters
     * (65–90) and lowercase letters (97–122), and takes the first four. It then uppercases them,
     * so "a7Qz" becomes "A7QZ". Because a letter can come from either case, each letter is twice
     * as likely as each digit (2/62 against 1/62).
     */
    public static String generateCode() {
        int leftLimit = 48;
        int rightLimit = 122;
        int targetStringLength = 4;
        Random random = new SecureRandom();

        String generatedString = random.ints(leftLimit, rightLimit + 1)
                .filter(i -> (i <= 57 || i >= 65) && (i <= 90 || i >= 97))
                .limit(targetStringLength)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();

        return generatedString.toUpperCase();
    }

}
