/*
 * Links a Minecraft name to a Discord account in two steps. /link opens a modal that asks for the
 * name and a four-character code, and the submission is checked against
 * playerLogin.playersToVerify. On a match, the player's config entry gets the pending IP as its
 * only authorized IP and the Discord user ID, the member gets a role, and the pending entry is
 * removed. Every reply is an ephemeral embed.
 */
package xyz.lorbeto.discordauthorizator.commands;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.events.interaction.ModalInteractionEvent;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.ActionRow;
import net.dv8tion.jda.api.interactions.components.text.TextInput;
import net.dv8tion.jda.api.interactions.components.text.TextInputStyle;
import net.dv8tion.jda.api.interactions.modals.Modal;
import net.dv8tion.jda.api.interactions.modals.ModalMapping;

import org.bukkit.configuration.file.FileConfiguration;

import xyz.lorbeto.discordauthorizator.DiscordAuthorizator;
import xyz.lorbeto.discordauthorizator.events.playerLogin;

public class link extends ListenerAdapter {

    public void onSlashCommandInteraction(SlashCommandInteractionEvent event){
        if(event.getName().equals("link")){

            TextInput username = TextInput.create("username", "Tvůj minecraft nicK:", TextInputStyle.SHORT)
                    .setPlaceholder("PVPMaster666")
                    .setMaxLength(16)
                    .build();
            // With both minimum and maximum length set to 4, Discord rejects any other length
            // before the submission reaches onModalInteraction.
            TextInput code = TextInput.create("code", "Verifikační kód", TextInputStyle.PARAGRAPH)
                    .setPlaceholder("1234")
                    .setMaxLength(4).setMinLength(4)
                    .build();

            // onModalInteraction matches this modal ID, and the row order fixes the answer
            // positions: index 0 is the name and index 1 is the code.
            Modal modal = Modal.create("linkdialog", "Propojení minecraft účtu")
                    .addComponents(ActionRow.of(username), ActionRow.of(code))
                    .build();
            event.replyModal(modal).queue();
        }

    }

    public void onModalInteraction(ModalInteractionEvent event) {
        if(event.getModalId().equals("linkdialog")){
            List<ModalMapping> answers = event.getValues();
            if(playerLogin.playersToVerify.containsKey(answers.get(0).getAsString())){
                // The pending value is read by position, with index 0 the IP and index 1 the
                // expected code; Objects.equals matches only when the stored value equals the
                // entered String.
                if(Objects.equals(playerLogin.playersToVerify.get(answers.get(0).getAsString()).get(1),answers.get(1).getAsString())){
                    FileConfiguration config = DiscordAuthorizator.getPlugin(DiscordAuthorizator.class).getConfig();
                    // List.of replaces any IPs stored earlier with just the pending one.
                    config.set("players." + answers.get(0).getAsString() + ".authorized-ips",List.of(playerLogin.playersToVerify.get(answers.get(0).getAsString()).get(0)));
                    config.set("players." + answers.get(0).getAsString() + ".discord",event.getUser().getId());
                    // getGuild and getMember are null when the modal is submitted outside a
                    // server, and getRoleById is null when no role has that ID. requireNonNull
                    // then throws after the two config.set calls but before the pending entry is
                    // removed and the config saved.
                    Objects.requireNonNull(event.getGuild()).addRoleToMember(Objects.requireNonNull(event.getMember()),Objects.requireNonNull(event.getGuild().getRoleById("1236632859200983141"))).queue();
                    playerLogin.playersToVerify.remove(answers.get(0).getAsString());
                    MessageEmbed embed = new EmbedBuilder().setTitle("Propojeno.").setDescription("Přejeme příjemné hraní").setColor(Color.GREEN).build();
                    DiscordAuthorizator.getPlugin(DiscordAuthorizator.class).saveConfig();
                    event.replyEmbeds(embed).setEphemeral(true).queue();
                }else{
                    MessageEmbed embed = new EmbedBuilder().setTitle("Špatný kód.").setColor(Color.RED).build();
                    event.replyEmbeds(embed).setEphemeral(true).queue();
                }
            }else{
                MessageEmbed embed = new EmbedBuilder().setTitle("Daný nick není ve verifikačním procesu.").setColor(Color.RED).build();
                event.replyEmbeds(embed).setEphemeral(true).queue();
            }
        }

    }
    }
