/*
 * Runs three slash commands and the yes/no buttons for weighted votes in Discord. Each user's vote
 * weight is an integer read from the plugin config under "votes.<user id>". The "hlasovat" command
 * posts an embed with two buttons. After the message is sent, its parameter map is stored in
 * activeVotings, keyed by that Message, and a Bukkit task closes the vote five hours later.
 * onButtonInteraction looks the clicked message up in the same static map, records each voter once
 * and redraws the embed with the new totals, so both methods depend on the map's string keys and
 * value types.
 */
package xyz.lorbeto.discordauthorizator.commands;

import java.awt.Color;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.buttons.Button;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitScheduler;

import xyz.lorbeto.discordauthorizator.DiscordAuthorizator;

public class voting extends ListenerAdapter {
    /**
     * Maps each open vote's message to its parameters: "author" (User), "description", "yes" and
     * "no" totals (Integer), "voters" (List<User>) and "formattedTimestamp". An entry is added
     * when the message is sent and removed by the closing task.
     */
    public static HashMap<Message, HashMap<String, Object>> activeVotings = new HashMap<>();

    DiscordAuthorizator plugin = DiscordAuthorizator.getPlugin(DiscordAuthorizator.class);
    FileConfiguration config = plugin.getConfig();

    @Override
    public void onSlashCommandInteraction(SlashCommandInteractionEvent event) {

        User user = event.getUser();
        // When the "hrac" option is present, all three commands act on that user instead of the
        // one who ran the command.
        if (event.getOption("hrac") != null) {
            user = Objects.requireNonNull(event.getOption("hrac")).getAsUser();
        }
        String id = user.getId();
        // getInt returns 0 when the key is missing, so a user who was never given votes has weight
        // 0.
        int currentVotes = config.getInt("votes." + id);

        if (event.getName().equals("add-votes")) {
            int votesToAdd = Objects.requireNonNull(event.getOption("votes")).getAsInt();

            // The new weight is the stored weight plus the option, so a user with 3 who is given 2
            // ends up with 5.
            config.set("votes." + id, currentVotes + votesToAdd);

            event.reply("připsáno. Hráč " + user.getName() + " má nyní " + config.getInt("votes." + id)).setEphemeral(true).queue();
        }

        if (event.getName().equals("hlasy")) {
            event.reply("Uživatel " + user.getAsMention() + " má nyní váhu hlasu " + currentVotes).setEphemeral(true).queue();
        }

        if (event.getName().equals("hlasovat")) {

            HashMap<String, Object> votingParameters = new HashMap<>();

            // The author is the resolved user, which may be the "hrac" option rather than the
            // caller.
            votingParameters.put("author", user);

            String description = Objects.requireNonNull(event.getOption("popis")).getAsString();
            votingParameters.put("description", description);

            // The counters are boxed Integers, which both methods later read back with an (int)
            // cast.
            votingParameters.put("yes", 0);
            votingParameters.put("no", 0);


            List<User> voters = new ArrayList<>();
            votingParameters.put("voters", voters);

            EmbedBuilder eb = new EmbedBuilder();
            eb.setAuthor("Hlasování hráče " + user.getName(), null, user.getAvatarUrl());

            Instant now = Instant.now();
            Instant fiveHoursLater = now.plus(5, ChronoUnit.HOURS);
            long unixTimestamp = fiveHoursLater.getEpochSecond();

            // Discord renders "<t:seconds:R>" as a relative time in each reader's client, so the
            // end time shows as something like "in 5 hours".
            String formattedTimestamp = "<t:" + unixTimestamp + ":R>";
            votingParameters.put("formattedTimestamp", formattedTimestamp);

            eb.setDescription(description + "\n\n```Pro: 0\nProti: 0```\n\nHlasování končí " + formattedTimestamp);
            eb.setColor(Color.ORANGE);


            // The caller gets a private acknowledgement, and the vote itself goes out as a
            // separate channel message so it can carry buttons and serve as the map key.
            event.reply("Hlasování vytvořeno").setEphemeral(true).queue();

            // The button ids "yes" and "no" are the ids that onButtonInteraction accepts.
            event.getChannel().sendMessageEmbeds(eb.build())
                    .addActionRow(
                            Button.success("yes", "Souhlasím"),
                            Button.danger("no", "Nesouhlasím"))
                    .queue((msg) -> {
                        // The entry is stored only in the send callback, under the Message object
                        // that JDA returns.
                        activeVotings.put(msg, votingParameters);
                        BukkitScheduler scheduler = Bukkit.getScheduler();

                        msg.createThreadChannel("Diskuze k hlasování").queue();

                        // 360000 ticks = 5 hours
                        scheduler.runTaskLater(plugin, () -> {
                            // Runs on the server thread after the delay. The totals are read back
                            // from the map because clicks replace them there, while eb and
                            // description are the objects captured when the vote was created.
                            HashMap<String, Object> voteData = activeVotings.get(msg);
                            // Calling editMessageComponents with no arguments removes the buttons,
                            // so no more clicks reach this vote.
                            msg.editMessageComponents().queue();

                            int yes = (int) voteData.get("yes");
                            int no = (int) voteData.get("no");

                            // The embed ends red unless yes is strictly greater than no, so a 4 to
                            // 4 tie ends red.
                            eb.setColor(Color.RED);
                            if (yes > no) {
                                eb.setColor(Color.GREEN);
                            }

                            eb.setTitle("Hlasování skončilo");
                            // The final description drops the "ends at" line, because the vote is
                            // over.
                            eb.setDescription(description + "\n\n```Pro: " + yes + "\nProti: " + no + "```");

                            msg.editMessageEmbeds(eb.build()).queue();

                            activeVotings.remove(msg);
                        }, 360000);
                    });

        }

    }

    @Override
    public void onButtonInteraction(ButtonInteractionEvent event) {

        // Buttons with other ids belong to other features and are ignored here.
        if (!event.getComponentId().equals("yes") && !event.getComponentId().equals("no")) {
            return;
        }

        Message message = event.getMessage();
        plugin.getLogger().info(message.getId());
        HashMap<String, Object> voteData = activeVotings.get(message);
        User user = event.getUser();
        User author = (User) voteData.get("author");

        String id = user.getId();
        // The weight is read at click time, so a later add-votes does not change a vote already
        // cast.
        int currentVotes = config.getInt("votes." + id);
        int yes = (int) voteData.get("yes");
        int no = (int) voteData.get("no");

        @SuppressWarnings("unchecked")
        List<User> voters = (List<User>) voteData.get("voters");

        // Each user can vote once across both buttons, so a yes voter cannot switch to no.
        if (voters.contains(user)) {
            event.reply("již jsi hlasoval.").setEphemeral(true).queue();
            return;
        }

        voters.add(user);

        voteData.put("voters", voters);

        if (event.getComponentId().equals("yes")) {
            event.reply("Hlasoval jsi pro s váhou " + currentVotes).setEphemeral(true).queue();

            // With yes at 3 and a weight of 2, the map stores 5, and the local yes also becomes 5
            // for the embed below.
            voteData.put("yes", yes + currentVotes);
            yes += currentVotes;
        }

        if (event.getComponentId().equals("no")) {
            event.reply("Hlasoval jsi proti s váhou " + currentVotes).setEphemeral(true).queue();

            voteData.put("no", no + currentVotes);
            no += currentVotes;
        }

        activeVotings.put(message, voteData);

        String formattedTimestamp = (String) voteData.get("formattedTimestamp");
        String description = (String) voteData.get("description");

        // The embed is rebuilt from the stored fields, keeping the orange colour and the end time
        // of an open vote.
        EmbedBuilder eb = new EmbedBuilder();
        eb.setAuthor("Hlasování hráče " + author.getName(), null, author.getAvatarUrl());

        eb.setDescription(description + "\n\n```Pro: " + yes + "\nProti: " + no + "```\n\nHlasování končí " + formattedTimestamp);
        eb.setColor(Color.ORANGE);

        message.editMessageEmbeds(eb.build()).queue();


    }
}
