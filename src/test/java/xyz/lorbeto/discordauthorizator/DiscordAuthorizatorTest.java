/*
 * Drives the plug-in end to end: each test gets a fresh server with config.yml written by
 * Start.server, and the Discord object from stubs records every call the plug-in makes on it under
 * the method's name. Tests act as players (connect, chat, commands, death, quit) or as Discord
 * users (slash commands, modals, buttons, channel messages). They check the outcome in three
 * places: recorded Discord calls read through last, the live config or the config.yml on disk read
 * through saved, and what each Player object kept. Ticks move only when a test calls
 * Bukkit.getScheduler().advance, so delayed work is checked at exact tick counts.
 */
package xyz.lorbeto.discordauthorizator;

import java.awt.Color;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.interactions.commands.build.SlashCommandData;
import net.dv8tion.jda.api.interactions.components.buttons.Button;
import net.dv8tion.jda.api.interactions.modals.Modal;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.Discord;
import xyz.lorbeto.discordauthorizator.commands.msg;
import xyz.lorbeto.discordauthorizator.commands.r;
import xyz.lorbeto.discordauthorizator.events.playerLogin;

import static java.util.stream.Collectors.joining;
import static org.bukkit.event.player.AsyncPlayerPreLoginEvent.Result.ALLOWED;
import static org.bukkit.event.player.AsyncPlayerPreLoginEvent.Result.KICK_OTHER;
import static org.bukkit.event.player.AsyncPlayerPreLoginEvent.Result.KICK_WHITELIST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doReturn;

/** Each job of the plug-in, from the plug-in as the stand-in server enables it, with Discord stood in. */
class DiscordAuthorizatorTest {
    /**
     * Every member made by linked gets this colour, so tests can follow it into
     * DiscordAuthorizator.playerColor and into chat components.
     */
    private static final Color COLOR = new Color(0x3498DB);
    /**
     * Uses the same guild and chat-channel IDs that Start.server writes into config.yml, so the
     * plug-in's lookups resolve against this object.
     */
    private final Discord discord = new Discord(Start.GUILD, Start.CHAT_CHANNEL);
    /**
     * Given to each linked member; chat hover text is expected to contain its name and playerRole
     * to hold this exact instance.
     */
    private final Role role = discord.role("1236632859200983141", "Hráč");
    private Server server;
    private FileConfiguration config;

    /**
     * Runs before every test; Server's constructor replaces Bukkit's static server, so scheduler
     * ticks, players and listeners start empty each time.
     */
    @BeforeEach
    void start() throws Exception {
        server = Start.server(discord);
        // The plug-in's in-memory config: values set here are seen by the plug-in at once without
        // being written to disk.
        config = JavaPlugin.getPlugin(DiscordAuthorizator.class).getConfig();
    }

    private static InetAddress ip(int last) throws Exception {
        return InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) last});
    }

    /** A Discord member whose account is linked to that nick from 127.0.0.1. */
    private User linked(String nick, String id) throws Exception {
        // The Discord user name is the lower-cased nick, which is what Discord-side output shows.
        User user = discord.user(id, nick.toLowerCase());
        discord.member(user, COLOR, role);
        config.set("players." + nick + ".authorized-ips", List.of(ip(1).toString()));
        config.set("players." + nick + ".discord", id);
        return user;
    }

    /**
     * Returns null if the plug-in refused the login, because only allowed connections become
     * online players.
     */
    private Player join(String nick, String id) throws Exception {
        linked(nick, id);
        server.connect(nick, ip(1));
        return Bukkit.getPlayer(nick);
    }

    /**
     * Reads config.yml back from disk, proving the plug-in saved a value rather than merely
     * holding it in memory.
     */
    private FileConfiguration saved() {
        FileConfiguration saved = new FileConfiguration();
        saved.load(new File(JavaPlugin.getPlugin(DiscordAuthorizator.class).dataFolder, "config.yml"));
        return saved;
    }

    /**
     * The cast is unchecked, so a wrong expected type fails only at the caller; an empty list
     * throws because the index becomes -1.
     */
    @SuppressWarnings("unchecked")
    private static <T> T last(List<?> list) {
        return (T) list.get(list.size() - 1);
    }

    /**
     * Gives the argument of the most recent recorded call of that method, e.g. last("reply") is
     * the text of the newest reply.
     */
    private <T> T last(String method) {
        return last(discord.kept(method));
    }

    private String status() {
        return this.<Activity>last("setActivity").getName();
    }

    /**
     * Takes the first hover content as Text, whose value is a BaseComponent array, and flattens it
     * to plain text.
     */
    private static String hover(BaseComponent component) {
        return TextComponent.toPlainText((BaseComponent[]) ((Text) component.getHoverEvent().getContents().get(0)).getValue());
    }

    /**
     * Uses its own Discord object with empty guild and channel IDs and an empty temp folder, so
     * config.yml can only come from the plug-in's bundled default.
     */
    @Test
    void enablingSavesDefaultConfigStartsBotAndRegistersEverything(@TempDir File plugins) {
        Discord bot = new Discord("", "");
        bot.serve(new Server(plugins)::load);

        assertTrue(new File(plugins, "DiscordAuthorizator/config.yml").isFile());
        // An empty token means the default config carries an empty token, and the plug-in passed
        // it on unchanged.
        assertEquals("", bot.token);
        assertEquals(List.of("link", "authorize", "DiscordSendMessage", "voting"),
                bot.kept("addEventListeners").stream().map(listener -> listener.getClass().getSimpleName()).toList());
        assertEquals(List.of(GatewayIntent.GUILD_MEMBERS, GatewayIntent.GUILD_MESSAGES, GatewayIntent.MESSAGE_CONTENT), bot.kept("enableIntents"));
        List<SlashCommandData> commands = ((List<?>) bot.kept("addCommands").get(0)).stream().map(SlashCommandData.class::cast).toList();
        // Each command is rendered as its name plus its option names, with "?" after optional
        // ones, so order and requiredness are both checked.
        assertEquals(List.of("authorize", "link", "add-votes hrac votes", "hlasy hrac?", "hlasovat popis"), commands.stream()
                .map(command -> command.getName() + command.getOptions().stream().map(o -> " " + o.getName() + (o.isRequired() ? "" : "?")).collect(joining()))
                .toList());
        // commands.get(2) is add-votes, per the order asserted above.
        assertEquals(Permission.ALL_PERMISSIONS, commands.get(2).getDefaultPermissions().getPermissionsRaw());
        // The start-up text is capitalised, unlike the "nikdo na serveru" set after players leave,
        // so both strings are asserted separately.
        assertEquals("Nikdo na serveru", ((Activity) bot.kept("setActivity").get(0)).getName());
        assertEquals(List.of("playerLogin", "playerLeave", "playerJoin", "playerDie", "ChatEvent"),
                Bukkit.getPluginManager().listeners.stream().map(listener -> listener.getClass().getSimpleName()).toList());
        JavaPlugin plugin = JavaPlugin.getPlugin(DiscordAuthorizator.class);
        assertInstanceOf(msg.class, plugin.getCommand("msg").executor);
        assertInstanceOf(msg.class, plugin.getCommand("msg").completer);
        assertInstanceOf(r.class, plugin.getCommand("r").executor);
        assertInstanceOf(r.class, plugin.getCommand("r").completer);
    }

    @Test
    void disablingEndsRunningVotesSavesConfigAndShutsBotDown() {
        discord.slash("hlasovat", discord.user("11", "alena"), Map.of("popis", "Nová mapa?"));
        config.set("votes.11", 4);
        server.shutdown();

        // One edit with an empty component list: the running vote's buttons are removed.
        assertEquals(List.of(List.of()), discord.kept("editMessageComponents"));
        MessageEmbed embed = last("editMessageEmbeds");
        assertEquals("Hlasování předčasně skončilo kvůli restartu", embed.getTitle());
        assertEquals("Nová mapa?\n\n```Pro: 0\nProti: 0```", embed.getDescription());
        assertEquals(4, saved().getInt("votes.11"));
        assertEquals(1, discord.kept("shutdown").size());
    }

    /**
     * Nick never seen before: the plug-in refuses it and records the pending IP and a code under
     * the nick.
     */
    @Test
    void unknownNickIsRefusedWithCodeAndWaitsForVerification() throws Exception {
        AsyncPlayerPreLoginEvent login = server.connect("Steve", ip(2));

        List<String> waiting = playerLogin.playersToVerify.get("Steve");
        assertEquals(KICK_WHITELIST, login.getLoginResult());
        assertEquals(ip(2).toString(), waiting.get(0));
        // The code is four characters, each a digit or upper-case letter.
        assertTrue(waiting.get(1).matches("[0-9A-Z]{4}"), waiting.get(1));
        // "§b" precedes the code, so it is shown coloured in the kick screen.
        assertTrue(login.getKickMessage().contains("Zapamatuj si tento kód: §b" + waiting.get(1)));
        assertNull(Bukkit.getPlayer("Steve"));
    }

    @Test
    void linkWithTheRightCodeLinksAccountsAndLetsTheNickIn() throws Exception {
        server.connect("Alex", ip(2));
        String code = playerLogin.playersToVerify.get("Alex").get(1);
        User user = discord.user("21", "alex");
        Member member = discord.member(user, COLOR, role);

        discord.slash("link", user, Map.of());
        Modal modal = last("replyModal");
        assertEquals("linkdialog", modal.getId());
        // The first component of each row is expected to be the username field, then the code
        // field.
        assertEquals(List.of("username", "code"), modal.getComponents().stream().map(row -> row.getActionComponents().get(0).getId()).toList());

        discord.modal("linkdialog", user, "Alex", code);
        assertEquals(List.of(ip(2).toString()), saved().getStringList("players.Alex.authorized-ips"));
        assertEquals("21", saved().getString("players.Alex.discord"));
        assertEquals(List.of(List.of(member, role)), discord.kept("addRoleToMember"));
        MessageEmbed embed = last("replyEmbeds");
        assertEquals("Propojeno.", embed.getTitle());
        assertEquals(Color.GREEN, embed.getColor());
        assertEquals(ALLOWED, server.connect("Alex", ip(2)).getLoginResult());
    }

    /**
     * Neither failure may save a link or grant the role.
     */
    @Test
    void linkRefusesAWrongCodeAndANickNotWaiting() throws Exception {
        server.connect("Bara", ip(2));
        User user = discord.user("22", "bara");
        discord.member(user, COLOR, role);

        // "----" cannot be the code, because codes are digits and upper-case letters only.
        discord.modal("linkdialog", user, "Bara", "----");
        assertEquals("Špatný kód.", this.<MessageEmbed>last("replyEmbeds").getTitle());
        discord.modal("linkdialog", user, "Nikdo", "AAAA");
        assertEquals("Daný nick není ve verifikačním procesu.", this.<MessageEmbed>last("replyEmbeds").getTitle());
        assertEquals(Color.RED, this.<MessageEmbed>last("replyEmbeds").getColor());
        assertNull(config.getString("players.Bara.discord"));
        assertEquals(List.of(), discord.kept("addRoleToMember"));
    }

    /**
     * A known nick from an unknown IP is refused; /authorize appends the pending IP after the ones
     * already stored.
     */
    @Test
    void newIpIsRefusedUntilAuthorizeAddsIt() throws Exception {
        User user = linked("Eva", "31");
        AsyncPlayerPreLoginEvent login = server.connect("Eva", ip(5));
        assertEquals(KICK_OTHER, login.getLoginResult());
        assertTrue(login.getKickMessage().contains("Přihlašuješ se z nové IP"));

        discord.slash("authorize", user, Map.of());
        assertEquals("IP přidána", last("reply"));
        assertEquals(List.of(ip(1).toString(), ip(5).toString()), saved().getStringList("players.Eva.authorized-ips"));
        assertEquals(ALLOWED, server.connect("Eva", ip(5)).getLoginResult());

        // A user with no pending IP gets a different reply.
        discord.slash("authorize", discord.user("32", "nikdo"), Map.of());
        assertEquals("Nemáš žádné IP adresy k přidání", last("reply"));
    }

    /**
     * A linked nick from a known IP is allowed, and the member's colour and role are cached per
     * nick; the status changes immediately, not after 30 ticks.
     */
    @Test
    void linkedNickFromAKnownIpIsLetInWhileOnDiscord() throws Exception {
        linked("Jana", "41");
        assertEquals(ALLOWED, server.connect("Jana", ip(1)).getLoginResult());
        assertEquals(COLOR, DiscordAuthorizator.playerColor.get("Jana").getColor());
        assertSame(role, DiscordAuthorizator.playerRole.get("Jana"));
        assertEquals("1 hráč na serveru", status());

        linked("Petr", "42");
        // Removing the member from the guild is enough to refuse an otherwise valid login.
        discord.members.remove("42");
        AsyncPlayerPreLoginEvent login = server.connect("Petr", ip(1));
        assertEquals(KICK_OTHER, login.getLoginResult());
        assertTrue(login.getKickMessage().contains("Nejsi na našem discordu"));
    }

    /**
     * Join is posted as a green embed; the status refresh after it is scheduled exactly 30 ticks
     * out.
     */
    @Test
    void joinIsPostedAndStatusUpdatedThirtyTicksLater() throws Exception {
        join("Karel", "51");
        MessageEmbed embed = last("sendMessageEmbeds");
        assertEquals(Color.GREEN, embed.getColor());
        assertEquals("Hráč Karel se připojil", embed.getAuthor().getName());
        assertEquals("https://mc-heads.net/avatar/Karel", embed.getAuthor().getIconUrl());

        int updates = discord.kept("setActivity").size();
        Bukkit.getScheduler().advance(29);
        assertEquals(updates, discord.kept("setActivity").size());
        Bukkit.getScheduler().advance(1);
        assertEquals(updates + 1, discord.kept("setActivity").size());

        // The second member call gives no colour and no role, so the player is expected to fall
        // back to white with no playerRole entry.
        discord.member(linked("Zdena", "52"), null);
        assertEquals(ALLOWED, server.connect("Zdena", ip(1)).getLoginResult());
        assertEquals("Hráč Zdena se připojil", this.<MessageEmbed>last("sendMessageEmbeds").getAuthor().getName());
        assertEquals(Color.WHITE, DiscordAuthorizator.playerColor.get("Zdena").getColor());
        assertFalse(DiscordAuthorizator.playerRole.containsKey("Zdena"));

        // Join without pre-login, for a nick linked to an ID with no member on the guild.
        config.set("players.Cizinec.discord", "59");
        Player stranger = new Player("Cizinec");
        Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(stranger));
        // Lets pending Discord work finish before ticks run.
        discord.settle();
        // The kick only lands after a tick: Player.kickPlayer throws off the server thread, so the
        // plug-in must hand it to the scheduler.
        Bukkit.getScheduler().advance(1);
        assertTrue(stranger.kickMessage.contains("Nejsi na našem discordu"));
    }

    /**
     * Quit is posted at once in red; the status only reads empty after the 30-tick delay.
     */
    @Test
    void quitIsPostedAndStatusUpdatedLater() throws Exception {
        server.quit(join("Lucie", "61"));
        MessageEmbed embed = last("sendMessageEmbeds");
        assertEquals(Color.RED, embed.getColor());
        assertEquals("Hráč Lucie se odpojil", embed.getAuthor().getName());
        Bukkit.getScheduler().advance(30);
        assertEquals("nikdo na serveru", status());
    }

    @Test
    void deathIsPosted() throws Exception {
        // The death message becomes the embed author's name.
        server.die(join("Marek", "71"), "Marek spadl z výšky");
        MessageEmbed embed = last("sendMessageEmbeds");
        assertEquals(Color.DARK_GRAY, embed.getColor());
        assertEquals("Marek spadl z výšky", embed.getAuthor().getName());
        assertEquals("https://mc-heads.net/avatar/Marek", embed.getAuthor().getIconUrl());
    }

    /**
     * The chat event is cancelled and the plug-in sends its own components instead; Discord gets
     * the nick in bold markdown.
     */
    @Test
    void chatGoesToDiscordAndToEveryPlayerAsComponents() throws Exception {
        Player alice = join("Alice", "81");
        Player bob = join("Bob", "82");
        assertTrue(server.chat(alice, "ahoj").isCancelled());
        assertEquals("**Alice**: ahoj", last("sendMessage"));
        for (Player player : List.of(alice, bob)) {
            // Extra 0 is the nick in the member colour, with the role in its hover and a click
            // that pre-fills "/msg Alice "; extra 1 is the text after "§f".
            List<BaseComponent> line = player.components.get(0).getExtra();
            assertEquals("Alice: ", line.get(0).toPlainText());
            assertEquals(COLOR, line.get(0).getColor().getColor());
            assertTrue(hover(line.get(0)).contains("Hráč"));
            assertEquals("/msg Alice ", line.get(0).getClickEvent().getValue());
            assertEquals("§fahoj", line.get(1).toPlainText());
        }
    }

    /**
     * Only non-bot messages in the configured chat channel reach players; "1" is some other
     * channel.
     */
    @Test
    void chatChannelMessagesReachEveryPlayerButBotsAndOtherChannelsDoNot() throws Exception {
        Player player = join("Ota", "91");
        User author = discord.user("92", "vera");
        discord.member(author, COLOR, role);
        discord.message(Start.CHAT_CHANNEL, author, "ahoj ze discordu");
        List<BaseComponent> line = player.components.get(0).getExtra();
        assertEquals("§5[D] vera: ahoj ze discordu", player.components.get(0).toPlainText());
        // substring(2) drops the two-character formatting code that opens the hover text.
        assertEquals("Odesláno z discordu", hover(line.get(0)).substring(2));
        assertEquals(COLOR, line.get(1).getColor().getColor());

        User bot = discord.user("93", "bot");
        doReturn(true).when(bot).isBot();
        discord.member(bot, COLOR, role);
        discord.message(Start.CHAT_CHANNEL, bot, "jsem bot");
        discord.message("1", author, "jinde");
        // Still one component: neither the bot's message nor the other channel's was forwarded.
        assertEquals(1, player.components.size());

        User plain = discord.user("94", "tomas");
        // A member without colour is still forwarded with the same prefix.
        discord.member(plain, null);
        discord.message(Start.CHAT_CHANNEL, plain, "bez barvy");
        assertEquals("§5[D] tomas: bez barvy", player.components.get(1).toPlainText());
    }

    /**
     * The sender sees the << form and the receiver the >> form; "&a" is translated to "§a"; the
     * sender is mapped to the receiver for /r.
     */
    @Test
    void msgWhispersAndRemembersTheReceiver() throws Exception {
        Player hana = join("Hana", "101");
        Player ivan = join("Ivan", "102");
        server.command(hana, "/msg Ivan ahoj &ajak");
        assertEquals("§4§l<<§fIvan§4§l<<§f ahoj §ajak", last(hana.messages));
        assertEquals("§2§l>>§fHana§2§l>>§f ahoj §ajak", last(ivan.messages));
        assertSame(ivan, r.lastMessaged.get(hana));

        server.command(hana, "/msg");
        // contains, not last: when the executor returns false, PluginCommand.execute sends the
        // usage line after the error.
        assertTrue(hana.messages.contains("§cnedostatek argumentů"));
        server.command(hana, "/msg Nikdo ahoj");
        assertEquals("§cHráč není na serveru", last(hana.messages));
    }

    /**
     * /r answers whoever the sender last whispered to or was whispered by; Jan's /r still goes to
     * Klara, the one he messaged.
     */
    @Test
    void replyGoesToTheLastWhisperedPlayerWhileOnline() throws Exception {
        Player jan = join("Jan", "111");
        Player klara = join("Klara", "112");
        server.command(klara, "/r ahoj");
        assertTrue(klara.messages.contains("§cNemáš komu rychle odpovědět"));

        server.command(jan, "/msg Klara ahoj");
        server.command(klara, "/r díky");
        assertEquals("§2§l>>§fKlara§2§l>>§f díky", last(jan.messages));
        server.command(jan, "/r znovu");
        assertEquals("§4§l<<§fKlara§4§l<<§f znovu", last(jan.messages));
        assertEquals("§2§l>>§fJan§2§l>>§f znovu", last(klara.messages));
        // Tab completion offers only the placeholder for the message.
        assertEquals(List.of("<zpráva>"), JavaPlugin.getPlugin(DiscordAuthorizator.class).getCommand("r").tabComplete(jan, "r", new String[] {""}));

        // After quit, Klara is offline, so the stored target no longer counts.
        server.quit(klara);
        server.command(jan, "/r haló");
        assertTrue(jan.messages.contains("§cHráč se kterým sis psal již není online"));
    }

    /**
     * The status is read right after each join; Czech uses one form for 1, another for 2 to 4, and
     * a third from 5 on, as the five strings show.
     */
    @Test
    void statusCountsThePlayersInCzech() throws Exception {
        List<Player> players = new ArrayList<>();
        List<String> statuses = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            players.add(join("Hrac" + i, "12" + i));
            statuses.add(status());
        }
        assertEquals(List.of("1 hráč na serveru", "2 hráči na serveru", "3 hráči na serveru", "4 hráči na serveru", "5 hráčů na serveru"), statuses);
        players.forEach(server::quit);
        Bukkit.getScheduler().advance(30);
        assertEquals("nikdo na serveru", status());
    }

    /**
     * Weights add up: 3 then 2 leaves votes.132 at 5; hlasy without a player reports the caller, 0
     * when no entry exists.
     */
    @Test
    void addVotesRaisesTheWeightThatHlasyShows() {
        User admin = discord.user("131", "admin");
        User pepa = discord.user("132", "pepa");
        discord.slash("add-votes", admin, Map.of("hrac", pepa, "votes", 3));
        discord.slash("add-votes", admin, Map.of("hrac", pepa, "votes", 2));
        assertEquals("připsáno. Hráč pepa má nyní 5", last("reply"));
        assertEquals(5, config.getInt("votes.132"));

        discord.slash("hlasy", admin, Map.of("hrac", pepa));
        assertEquals("Uživatel <@132> má nyní váhu hlasu 5", last("reply"));
        discord.slash("hlasy", admin, Map.of());
        assertEquals("Uživatel <@131> má nyní váhu hlasu 0", last("reply"));
    }

    @Test
    void voteCountsWeightsOncePerMemberAndEndsAfterFiveHours() {
        User alena = discord.user("141", "alena");
        User bohous = discord.user("142", "bohous");
        config.set("votes.141", 3);
        config.set("votes.142", 2);
        // Expected end in Unix seconds; the embed's <t:N:R> timestamp may differ by up to 5 s
        // because the plug-in reads the clock separately.
        long fiveHoursOn = System.currentTimeMillis() / 1000 + 5 * 3600;
        discord.slash("hlasovat", alena, Map.of("popis", "Nová mapa?"));
        assertEquals("Hlasování vytvořeno", last("reply"));
        MessageEmbed embed = last("sendMessageEmbeds");
        assertEquals(Color.ORANGE, embed.getColor());
        assertTrue(embed.getDescription().startsWith("Nová mapa?\n\n```Pro: 0\nProti: 0```\n\nHlasování končí <t:"));
        // (?s) lets ".*" cross the line breaks, so the whole description is replaced by the
        // captured number before ":R>".
        long end = Long.parseLong(embed.getDescription().replaceAll("(?s).*<t:(\\d+):R>", "$1"));
        assertTrue(Math.abs(end - fiveHoursOn) <= 5, end + " " + fiveHoursOn);
        assertEquals(List.of("Souhlasím", "Nesouhlasím"), ((List<?>) last("addActionRow")).stream().map(b -> ((Button) b).getLabel()).toList());
        assertEquals("Diskuze k hlasování", last("createThreadChannel"));

        Message vote = discord.messages.get(0);
        // Alena's yes counts her weight 3 and Bohouš's no counts 2, giving Pro 3 and Proti 2.
        discord.button("yes", vote, alena);
        discord.button("no", vote, bohous);
        assertTrue(this.<MessageEmbed>last("editMessageEmbeds").getDescription().contains("```Pro: 3\nProti: 2```"));
        // A second button press by the same member is rejected whichever side it picks.
        discord.button("no", vote, alena);
        assertEquals("již jsi hlasoval.", last("reply"));

        // Five hours at 20 ticks a second is 360000 ticks; the first vote started at tick 0, the
        // second at tick 1.
        Bukkit.getScheduler().advance(1);
        discord.slash("hlasovat", bohous, Map.of("popis", "Nový spawn?"));
        // Now at tick 359999: neither vote has ended, so no buttons were removed.
        Bukkit.getScheduler().advance(359998);
        assertEquals(List.of(), discord.kept("editMessageComponents"));
        Bukkit.getScheduler().advance(1);
        // Tick 360000 ends the first vote, green with Pro 3 over Proti 2.
        assertEquals("Hlasování skončilo", this.<MessageEmbed>last("editMessageEmbeds").getTitle());
        assertEquals(Color.GREEN, this.<MessageEmbed>last("editMessageEmbeds").getColor());
        Bukkit.getScheduler().advance(1);
        // Tick 360001 ends the second vote, which got no votes, in red.
        assertEquals(Color.RED, this.<MessageEmbed>last("editMessageEmbeds").getColor());
        assertEquals(2, discord.kept("editMessageComponents").size());
    }
}
