// Stand-in for Discord, the service behind JDA; not a server and no copy of JDA. JDA stays the real library: the bot,
// guild, members, roles, channels, messages, replies and events the plug-in reaches are Mockito mocks of JDA's own types.
// All it keeps and answers comes from what the plug-in passed in and what a test or run set.
package stubs;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.entities.channel.unions.MessageChannelUnion;
import net.dv8tion.jda.api.events.GenericEvent;
import net.dv8tion.jda.api.events.interaction.GenericInteractionCreateEvent;
import net.dv8tion.jda.api.events.interaction.ModalInteractionEvent;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.EventListener;
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.modals.ModalMapping;
import net.dv8tion.jda.api.managers.Presence;
import net.dv8tion.jda.api.requests.RestAction;
import org.mockito.MockedStatic;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;

public class Discord {
    /** Each call the plug-in made on a stand-in object that is not a getter set here, in order. */
    public final List<InvocationOnMock> calls = new ArrayList<>();
    /** The messages the bot sent, as Discord answered them. */
    public final List<Message> messages = new ArrayList<>();
    public final Map<String, Member> members = new HashMap<>();
    public final Map<String, Role> roles = new HashMap<>();
    public String token;
    private final Map<Object, Object> results = new IdentityHashMap<>();
    private final List<Thread> callbacks = new ArrayList<>();
    private final Answer<Object> answer = this::answer;
    private final JDABuilder builder = mock(JDABuilder.class, answer);
    private final JDA jda = mock(JDA.class, answer);
    private final Guild guild = mock(Guild.class, answer);

    public Discord(String guildId, String chatChannelId) {
        doReturn(jda).when(builder).build();
        doReturn(guild).when(jda).getGuildById(guildId);
        doReturn(mock(TextChannel.class, answer)).when(jda).getTextChannelById(chatChannelId);
        doReturn(mock(Presence.class, answer)).when(jda).getPresence();
        doAnswer(call -> roles.get(call.getArgument(0))).when(guild).getRoleById(anyString());
    }

    /** Runs the plug-in's enabling with JDABuilder.createDefault(token) answering the stand-in bot's builder. */
    public void serve(Runnable enabling) {
        try (MockedStatic<JDABuilder> jdaBuilder = mockStatic(JDABuilder.class)) {
            jdaBuilder.when(() -> JDABuilder.createDefault(any())).thenAnswer(call -> {
                token = call.getArgument(0);
                return builder;
            });
            enabling.run();
        }
    }

    /** The arguments of each call to that method: the one argument, or the list of them. */
    public List<Object> kept(String method) {
        return calls.stream().filter(call -> call.getMethod().getName().equals(method))
                .map(call -> call.getArguments().length == 1 ? call.getArgument(0) : (Object) Arrays.asList(call.getArguments())).toList();
    }

    public User user(String id, String name) {
        User user = mock(User.class, answer);
        doReturn(id).when(user).getId();
        doReturn(name).when(user).getName();
        doReturn("<@" + id + ">").when(user).getAsMention();
        return user;
    }

    public Role role(String id, String name) {
        Role role = mock(Role.class, answer);
        doReturn(name).when(role).getName();
        roles.put(id, role);
        return role;
    }

    public Member member(User user, Color color, Role... roles) {
        Member member = mock(Member.class, answer);
        doReturn(color).when(member).getColor();
        doReturn(List.of(roles)).when(member).getRoles();
        members.put(user.getId(), member);
        return member;
    }

    public SlashCommandInteractionEvent slash(String name, User user, Map<String, Object> options) {
        SlashCommandInteractionEvent event = interaction(SlashCommandInteractionEvent.class, user);
        doReturn(name).when(event).getName();
        doAnswer(call -> mapping(OptionMapping.class, options.get(call.getArgument(0)))).when(event).getOption(anyString());
        doReturn(mock(MessageChannelUnion.class, answer)).when(event).getChannel();
        return fire(event);
    }

    public ModalInteractionEvent modal(String modalId, User user, String... values) {
        ModalInteractionEvent event = interaction(ModalInteractionEvent.class, user);
        doReturn(modalId).when(event).getModalId();
        doReturn(Arrays.stream(values).map(value -> mapping(ModalMapping.class, value)).toList()).when(event).getValues();
        return fire(event);
    }

    public ButtonInteractionEvent button(String componentId, Message message, User user) {
        ButtonInteractionEvent event = interaction(ButtonInteractionEvent.class, user);
        doReturn(componentId).when(event).getComponentId();
        doReturn(message).when(event).getMessage();
        return fire(event);
    }

    /** A message posted by that user in that channel. */
    public MessageReceivedEvent message(String channelId, User author, String content) {
        MessageReceivedEvent event = mock(MessageReceivedEvent.class, answer);
        MessageChannelUnion channel = mock(MessageChannelUnion.class, answer);
        doReturn(channelId).when(channel).getId();
        Message message = mock(Message.class, answer);
        doReturn(content).when(message).getContentStripped();
        doReturn(channel).when(event).getChannel();
        doReturn(author).when(event).getAuthor();
        doReturn(message).when(event).getMessage();
        doReturn(members.get(author.getId())).when(event).getMember();
        return fire(event);
    }

    private <T extends GenericInteractionCreateEvent> T interaction(Class<T> type, User user) {
        T event = mock(type, answer);
        doReturn(user).when(event).getUser();
        doReturn(guild).when(event).getGuild();
        doReturn(members.get(user.getId())).when(event).getMember();
        return event;
    }

    private <T> T mapping(Class<T> type, Object value) {
        return value == null ? null : mock(type, call -> call.getMethod().getName().equals("getAsString") ? String.valueOf(value) : value);
    }

    /** Hands the event to each listener the plug-in added to the bot, through JDA's own EventListener.onEvent. */
    private <T extends GenericEvent> T fire(T event) {
        // Listeners run at once on the caller's thread, unlike JDA, which dispatches events on its
        // own threads.
        for (Object listener : kept("addEventListeners")) {
            ((EventListener) listener).onEvent(event);
        }
        return event;
    }

    /** Waits for the failures that Discord answered later, on their own threads. */
    public void settle() throws InterruptedException {
        for (Thread callback : callbacks) {
            callback.join();
        }
    }

    private void later(Runnable callback) {
        Thread thread = new Thread(callback, "JDA callback");
        callbacks.add(thread);
        thread.start();
    }

    /**
     * Keeps the call; a fluent setter answers its own action, so the action keeps what was set on it; a request answers
     * a new action, and its queue(success, failure) or submit() answers: a sent message with that message, a member
     * lookup with the member at once, as from the cache, or with a failure when the guild has none, which comes later
     * on another thread, as Discord's answer to a request does.
     */
    @SuppressWarnings("unchecked")
    private Object answer(InvocationOnMock call) throws Throwable {
        calls.add(call);
        Object[] args = call.getArguments();
        String name = call.getMethod().getName();
        Class<?> type = call.getMethod().getReturnType();
        Object result = results.get(call.getMock());
        if (name.equals("queue") && args.length > 0 && result != null) {
            // The success consumer runs at once on the calling thread; JDA calls it later, on its
            // callback pool.
            if (!(result instanceof Throwable)) {
                ((Consumer<Object>) args[0]).accept(result);
            } else if (args.length > 1) {
                // A failure with no failure consumer is dropped here; JDA hands it to its default
                // failure handler.
                later(() -> ((Consumer<Object>) args[1]).accept(result));
            }
        }
        if (name.equals("submit") && result != null) {
            CompletableFuture<Object> future = new CompletableFuture<>();
            if (result instanceof Throwable failure) {
                later(() -> future.completeExceptionally(failure));
            } else {
                future.complete(result);
            }
            return future;
        }
        if (type != Object.class && type.isInstance(call.getMock())) {
            return call.getMock();
        }
        if (!RestAction.class.isAssignableFrom(type)) {
            return RETURNS_DEFAULTS.answer(call);
        }
        Object action = mock(type, answer);
        if (name.startsWith("sendMessage")) {
            Message message = mock(Message.class, answer);
            messages.add(message);
            results.put(action, message);
        }
        if (name.equals("retrieveMemberById")) {
            // Unlike JDA, an unknown member fails with IllegalStateException, not
            // ErrorResponseException.
            results.put(action, members.containsKey(args[0]) ? members.get(args[0]) : new IllegalStateException("Unknown Member"));
        }
        return action;
    }
}
