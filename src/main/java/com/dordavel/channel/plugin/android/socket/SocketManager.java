/*
 * Keeps one process-wide socket.io connection for the chat plugin and turns its server events into
 * updates of the app's stores. Static methods act on a single instance built by create, and until
 * then, or after destroy, they do nothing. On connect the stored JWT is sent, and the connection
 * counts as ready only when the server's ready event arrives; that event also starts a 30-second
 * heartbeat. Lost or failed connections put one token in a one-slot queue, which a timer drains
 * with growing delays, while a forced disconnect sets a flag that stops those retries. Create,
 * update and delete events for bots, managers, messages, chats, sessions, the channel and the user
 * are parsed with a custom Gson and written into the matching stores.
 */
package com.dordavel.channel.plugin.android.socket;

import android.app.Application;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.global.Action;
import com.dordavel.channel.plugin.android.global.RxBus;
import com.dordavel.channel.plugin.android.model.etc.Typing;
import com.dordavel.channel.plugin.android.model.rest.Bot;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Manager;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.store.BotStore;
import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.InAppPushStore;
import com.dordavel.channel.plugin.android.store.ManagerStore;
import com.dordavel.channel.plugin.android.store.ProfileBotStore;
import com.dordavel.channel.plugin.android.store.SocketStore;
import com.dordavel.channel.plugin.android.store.TypingStore;
import com.dordavel.channel.plugin.android.store.UserChatStore;
import com.dordavel.channel.plugin.android.store.UserStore;
import com.dordavel.channel.plugin.android.util.ChannelUtils;
import com.dordavel.channel.plugin.android.util.L;
import com.dordavel.channel.plugin.android.util.ParseUtils;
import com.dordavel.channel.plugin.android.util.TimeUtils;
import com.dordavel.channel.plugin.android.util.lang.StringUtils;
import com.dordavel.com.google.gson.Gson;
import com.dordavel.io.socket.client.IO;
import com.dordavel.io.socket.client.Socket;
import com.dordavel.io.socket.client.SocketIOException;
import com.dordavel.io.socket.emitter.Emitter;
import com.dordavel.io.socket.engineio.client.EngineIOException;
import com.dordavel.rx.Observable;
import com.dordavel.rx.Subscriber;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.subjects.PublishSubject;

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {

    /**
     * Milliseconds between heartbeats after the first one, which startHeartbeat sends at once.
     */
    private static final int HEARTBEAT_INTERVAL = 30000;
    /**
     * Milliseconds before the first reconnect-queue check and between later checks by the consumer
     * timer.
     */
    private static final int RECONNECT_POP_INTERVAL = 500;
    /**
     * Static, so it outlives destroy and create; each chat id the server confirms as joined is
     * pushed here.
     */
    private static PublishSubject<String> chatJoinedPublishSubject = PublishSubject.create();

    private Application application;
    private static SocketManager socketManager;
    private Socket socket;
    private String channelId;
    /**
     * Set true by a deliberate disconnect or an unauthorized event so onDisconnect reports
     * DISCONNECTED instead of queuing a retry; cleared again on each connect.
     */
    private AtomicBoolean forceDisconnect;
    /**
     * True only between the server's ready event and the next disconnect or error; joins, leaves
     * and retry queuing all check it.
     */
    private AtomicBoolean ready;
    private AtomicBoolean error;
    /**
     * Capacity one, so repeated failure events collapse into a single pending retry: add on a full
     * queue throws, and enqueueReconnect ignores that.
     */
    private BlockingQueue<Integer> reconnectQueue;

    private Timer reconnectConsumer;
    private Subscription heartbeat;

    /**
     * Seconds to wait before each retry, picked by attemptCount; the first retry after a connect
     * waits 5, the seventh and every later one waits 89.
     */
    private int[] attemptDelay = new int[] { 5, 8, 13, 21, 34, 55, 89 };
    /**
     * Counts retries since the last successful connect; onConnect resets it to zero.
     */
    private AtomicInteger attemptCount = new AtomicInteger();

    /**
     * Subscribers receive joined chat ids on the Android main thread, with ids buffered if a
     * subscriber falls behind.
     */
    public static Observable<String> observable() {
        return chatJoinedPublishSubject
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Called by onJoined for each confirmed join; every subscriber of observable receives the id.
     */
    public static void post(String chatId) {
        if (chatJoinedPublishSubject != null) {
            chatJoinedPublishSubject.onNext(chatId);
        }
    }

    /**
     * Reads the endpoint from the app's string resources; without an Application a built-in
     * default endpoint is used.
     */
    String getSocketEndPoint() {
        if (application != null) {
            return application.getString(R.string.socket_endpoint);
        } else {
            return "https://ws.chat-service.example/front";
        }
    }

    /**
     * Only the first call builds the instance; later calls keep the existing one and ignore their
     * Application argument. After destroy, a new call builds a fresh instance.
     */
    public static void create(Application application) {
        if (socketManager == null) {
            socketManager = new SocketManager();
            socketManager.application = application;
            socketManager.init();
        }
    }

    private void init() {
        forceDisconnect = new AtomicBoolean(false);
        ready = new AtomicBoolean(false);
        error = new AtomicBoolean(false);
        reconnectQueue = new ArrayBlockingQueue<>(1);
        try {
            IO.Options opts = new IO.Options();
            // The client's own reconnection is turned off, so every retry goes through
            // reconnectQueue and the backoff in setReconnectConsumer; only the websocket transport
            // is used.
            opts.reconnection = false;
            opts.transports = new String[]{"websocket"};

            socket = IO.socket(getSocketEndPoint(), opts);
        } catch (URISyntaxException e) {
            // A malformed endpoint is rethrown unchecked, so create fails instead of leaving a
            // manager without a socket.
            throw new RuntimeException(e);
        }

        // Connection lifecycle events; the second group below carries the server's auth and data
        // events.
        socket.on("connect", onConnect);
        socket.on("connect_error", onConnectError);
        socket.on("connect_timeout", onConnectTimeout);
        socket.on("connecting", onConnecting);
        socket.on("disconnect", onDisconnect);
        socket.on("error", onError);
        socket.on("ping", onPing);
        socket.on("pong", onPong);
        socket.on("reconnect", onReconnect);
        socket.on("reconnect_attempt", onReconnectAttempt);
        socket.on("reconnect_error", onReconnectError);
        socket.on("reconnect_failed", onReconnectFailed);
        socket.on("reconnecting", onReconnecting);

        socket.on("authenticated", onAuthenticated);
        socket.on("ready", onReady);
        socket.on("create", onCreate);
        socket.on("delete", onDelete);
        socket.on("joined", onJoined);
        socket.on("leaved", onLeaved);
        socket.on("push", onPush);
        socket.on("unauthorized", onUnauthorized);
        socket.on("update", onUpdate);
        socket.on("typing", onTyping);
    }

    /**
     * Only stored here; connectSocket refuses to connect while it is null.
     */
    public static void setChannelId(@Nullable String channelId) {
        if (socketManager != null) {
            socketManager.channelId = channelId;
        }
    }

    /**
     * False both before create and while the socket is not ready.
     */
    public static boolean isReady() {
        return socketManager != null && socketManager.ready.get();
    }

    public static boolean isError() {
        return socketManager != null && socketManager.error.get();
    }

    /**
     * Does nothing if the socket is already connected or no channel id is set; otherwise it also
     * marks the socket state CONNECTING.
     */
    public static void connect() {
        if (socketManager != null) {
            socketManager.connectSocket(true);
        }
    }

    /**
     * Only queues a retry, and only while the messenger state flag is on and the socket is not
     * ready; the actual connect happens later on the consumer timer.
     */
    public static void reconnect() {
        if (socketManager != null && GlobalStore.get().messengerState.get()) {
            socketManager.enqueueReconnect();
        }
    }

    /**
     * Ignored while the socket is not ready or the id is null, so callers must wait for the ready
     * state before joining.
     */
    public static void joinChat(@Nullable String chatId) {
        if (socketManager != null) {
            socketManager.chatAction("join", chatId);
        }
    }

    public static void leaveChat(@Nullable String chatId) {
        if (socketManager != null) {
            socketManager.chatAction("leave", chatId);
        }
    }

    /**
     * The Typing object is serialised with a plain Gson and reparsed into a JSONObject, so the
     * payload carries exactly its Gson fields.
     */
    public static void typing(Typing typing) {
        try {
            if (socketManager != null) {
                socketManager.emit("typing", new JSONObject(new Gson().toJson(typing)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A forced disconnect: no retry is queued, the consumer timer stops and the heartbeat ends.
     */
    public static void disconnect() {
        if (socketManager != null) {
            socketManager.disconnect(true);
            socketManager.stopHeartbeat();
        }
    }

    /**
     * The timer and heartbeat are stopped first, then all listeners are removed before
     * disconnecting, so onDisconnect does not run and nothing is re-queued.
     */
    public static void destroy() {
        if (socketManager != null) {
            socketManager.setReconnectConsumer(false);
            socketManager.stopHeartbeat();
            socketManager.socket.off();
            socketManager.socket.disconnect();

            socketManager.channelId = null;
            socketManager.forceDisconnect = null;
            socketManager.ready = null;
            socketManager.reconnectQueue = null;
            socketManager.socket = null;
            // With the static reference cleared, every static method does nothing until create
            // runs again.
            socketManager = null;
        }
    }

    /**
     * Does nothing while ready is set. A full queue makes add throw, and that is ignored, so at
     * most one retry is ever pending.
     */
    private void enqueueReconnect() {
        if (!ready.get()) {
            try {
                reconnectQueue.add(1);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Exceptions are ignored, which also covers a queue that destroy has already set to null.
     */
    private void clearReconnectQueue() {
        try {
            reconnectQueue.clear();
        } catch (Exception ignored) {
        }
    }

    /**
     * updateState is false for timer-driven retries, so the store keeps showing the ERROR state
     * set by the failure while the retry runs.
     */
    private void connectSocket(boolean updateState) {
        if (socket != null && !socket.connected()) {
            if (channelId != null) {
                L.d("try connect");
                socket.connect();
                // Starts the retry consumer if it is not already running, so later failures of
                // this connection get drained.
                setReconnectConsumer(true);

                if (updateState) {
                    SocketStore.get().socketState.set(SocketStatus.CONNECTING);
                }
            }
        }
    }

    /**
     * The flag is set before socket.disconnect so the onDisconnect listener can tell whether this
     * was deliberate. Clearing the queue first drops any pending retry; a non-forced call then
     * queues a fresh one, while a forced call stops the consumer.
     */
    private void disconnect(boolean force) {
        forceDisconnect.set(force);

        try {
            clearReconnectQueue();
            socket.disconnect();
        } catch (Exception ignored) {
        }

        if (!force) {
            enqueueReconnect();
        } else {
            setReconnectConsumer(false);
        }
    }

    /**
     * Called from onConnect; without a JWT the socket is dropped with force, so no retry follows.
     */
    private void authentication() {
        String jwt = GlobalStore.get().jwt.get();

        if (jwt == null) {
            disconnect(true);
        } else {
            emit("authentication", jwt);
        }
    }

    /**
     * Synchronized because it is reached from listener callbacks and from the timer task itself
     * through connectSocket. Starting does nothing if a timer exists; stopping cancels it and
     * clears the field so a later start makes a new one.
     */
    private synchronized void setReconnectConsumer(boolean start) {
        if (start) {
            if (reconnectConsumer == null) {
                reconnectConsumer = new Timer();
                reconnectConsumer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // Peek instead of take, so the token stays queued during the wait and
                            // further failure events cannot add a second one.
                            Integer popped = reconnectQueue.peek();

                            if (popped != null) {
                                // back off longer with each failed attempt, capped at the last delay
                                int index = Math.min(attemptCount.getAndIncrement(), attemptDelay.length - 1);
                                // Blocks the timer's only thread, so no other check runs during
                                // the wait. Example: the third retry since the last connect reads
                                // count 2 and waits 13 seconds.
                                Thread.sleep(attemptDelay[index] * 1000);

                                // Removed only after the wait; if onReady or disconnect cleared
                                // the queue meanwhile, remove throws and the catch below skips the
                                // connect.
                                reconnectQueue.remove();
                                connectSocket(false);
                            }
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                    }
                }, RECONNECT_POP_INTERVAL, RECONNECT_POP_INTERVAL);
            }
        } else {
            if (reconnectConsumer != null) {
                try {
                    reconnectConsumer.cancel();
                } catch (Exception ignored) {
                } finally {
                    reconnectConsumer = null;
                }
            }
        }
    }

    /**
     * Stops any running interval first so two heartbeats never overlap, then sends one at once
     * because the interval's first tick comes only after 30 seconds.
     */
    private void startHeartbeat() {
        stopHeartbeat();
        sendHeartbeat();

        heartbeat = Observable.interval(HEARTBEAT_INTERVAL, TimeUnit.MILLISECONDS)
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        sendHeartbeat();
                    }
                });
    }

    /**
     * Failures are only logged, including a socket that destroy has already set to null.
     */
    private void sendHeartbeat() {
        try {
            L.i("Heartbeat");
            socket.emit("heartbeat", "");
        } catch (Exception e) {
            L.e("socket error");
        }
    }

    /**
     * Synchronized so startHeartbeat and the disconnect paths do not race on the subscription.
     */
    private synchronized void stopHeartbeat() {
        if (heartbeat != null && !heartbeat.isUnsubscribed()) {
            heartbeat.unsubscribe();
        }
    }

    /**
     * Null data or a missing socket drops the event without notice; typing and join calls rely on
     * this.
     */
    private void emit(String event, Object data) {
        if (data != null && socket != null) {
            socket.emit(event, data);
        }
    }

    /**
     * Example: chat id abc is sent as /user-chats/abc under the event name join or leave.
     */
    private void chatAction(String action, @Nullable String userChatId) {
        if (socket != null) {
            if (userChatId != null && ready.get()) {
                emit(action, String.format("/user-chats/%s", userChatId));
            }
        }
    }

    /**
     * createdAt is set to the local receive time. A start action upserts into the host typing
     * state, a stop action removes it, and any other action is ignored; an unparsable payload
     * gives null and is skipped.
     */
    private Emitter.Listener onTyping = args -> {
        L.d("onTyping: " + args[0].toString());
        Typing typing = parseJson(args[0].toString(), Typing.class);

        if (typing != null) {
            typing.setCreatedAt(TimeUtils.getCurrentTime());

            if ("start".equals(typing.getAction())) {
                TypingStore.get().hostTypingState.upsert(typing);
            } else if ("stop".equals(typing.getAction())) {
                TypingStore.get().hostTypingState.remove(typing);
            }
        }
    };

    /**
     * Resets the error flag, the forced flag and the backoff count on each connect, then sends the
     * JWT; readiness waits for the ready event.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            L.d("onConnect: ");
            try {
                error.set(false);
                forceDisconnect.set(false);
                attemptCount.set(0);
                authentication();
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    };

    /**
     * Only the store state changes; no retry is queued here.
     */
    private Emitter.Listener onConnectTimeout = args -> {
        L.d("onConnectTimeout");
        SocketStore.get().socketState.set(SocketStatus.ERROR);
    };

    /**
     * Marks the socket not ready before queuing so enqueueReconnect does not skip, then flags the
     * error. The logged message comes from the first argument when it is an EngineIOException or
     * SocketIOException, and is empty otherwise.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ready.set(false);
            enqueueReconnect();
            error.set(true);
            SocketStore.get().socketState.set(SocketStatus.ERROR);

            try {
                String errorMessage = "";

                if (args[0] instanceof EngineIOException) {
                    errorMessage = ((EngineIOException) args[0]).getMessage();
                }

                if (args[0] instanceof SocketIOException) {
                    errorMessage = ((SocketIOException) args[0]).getMessage();
                }

                L.e("onConnectError: " + errorMessage);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    };

    private Emitter.Listener onConnecting = args -> {
        L.d("onConnecting");
    };

    /**
     * Runs for every disconnect and stops the heartbeat. An unforced disconnect queues a retry and
     * shows ERROR, while a forced one shows DISCONNECTED with no retry; either way the
     * SOCKET_DISCONNECTED action is raised.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            L.d("onDisconnect: " + args[0] + " " + forceDisconnect.get());
            ready.set(false);
            stopHeartbeat();

            if (!forceDisconnect.get()) {
                enqueueReconnect();
                SocketStore.get().socketState.set(SocketStatus.ERROR);
            } else {
                SocketStore.get().socketState.set(SocketStatus.DISCONNECTED);
            }

            Action.invoke(ActionType.SOCKET_DISCONNECTED);
        }
    };

    /**
     * The first argument is logged as an EngineIOException message when the cast works, and
     * through toString otherwise. Ready is cleared before queuing so the retry is not skipped.
     */
    private Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                EngineIOException within = (EngineIOException) args[0];
                L.e("onError: " + args.length + " " + within.getMessage());
            } catch (Exception e) {
                L.e("onError: " + args.length + " " + args[0].toString());
            }

            error.set(true);
            SocketStore.get().socketState.set(SocketStatus.ERROR);
            ready.set(false);

            enqueueReconnect();
        }
    };

    /**
     * Ping and pong need no handling.
     */
    private Emitter.Listener onPing = args -> {};

    private Emitter.Listener onPong = args -> {};

    /**
     * These lifecycle listeners only log; the reconnect error and failure listeners below also
     * queue a retry and set ERROR.
     */
    private Emitter.Listener onReconnect = args -> {
        L.d("onReconnect: " + (int) args[0]);
    };

    private Emitter.Listener onReconnectAttempt = args -> {
        L.d("onReconnectAttempt: " + (int) args[0]);
    };

    private Emitter.Listener onReconnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            L.e("onReconnectError: " + ((SocketIOException) args[0]).getMessage());
            enqueueReconnect();
            ready.set(false);
            SocketStore.get().socketState.set(SocketStatus.ERROR);
        }
    };

    private Emitter.Listener onReconnectFailed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            L.e("onReconnectFailed");
            enqueueReconnect();
            ready.set(false);
            SocketStore.get().socketState.set(SocketStatus.ERROR);
        }
    };

    private Emitter.Listener onReconnecting = args -> {
        L.d("onReconnecting: " + (int) args[0]);
    };

    /**
     * Only logged; the connection is treated as usable on the ready event, not this one.
     */
    private Emitter.Listener onAuthenticated = args -> {
        L.d("onAuthenticated: " + args[0]);
    };

    /**
     * Clears any queued retry because the connection is now usable; the running consumer keeps
     * polling but finds nothing.
     */
    private Emitter.Listener onReady = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            L.d("Ready");
            ready.set(true);
            startHeartbeat();
            clearReconnectQueue();
            SocketStore.get().socketState.set(SocketStatus.READY);
        }
    };

    /**
     * The second token of the split path is posted as the joined chat id; a missing token throws
     * and is only logged.
     */
    private Emitter.Listener onJoined = args -> {
        L.d("onJoined: " + args[0]);
        try {
            String[] paths = StringUtils.split((String) args[0], '/');

            if (paths[1] != null) {
                SocketManager.post(paths[1]);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    };

    private Emitter.Listener onLeaved = args -> {
        L.d("onLeaved: " + args[0]);
        try {
            String[] paths = StringUtils.split((String) args[0], '/');
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    };

    /**
     * Setting forceDisconnect before disconnecting makes onDisconnect report DISCONNECTED and skip
     * the retry.
     */
    private Emitter.Listener onUnauthorized = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            L.e("onUnauthorized: " + args[0].toString());
            ready.set(false);
            forceDisconnect.set(true);

            socket.disconnect();
        }
    };

    /**
     * Referenced bot, manager, chat and user records are stored before the message itself is
     * handled. A message entity becomes an in-app push only when the top activity is not the
     * plugin's own screen, and it is upserted into the message store either way.
     */
    private Emitter.Listener onPush = args -> {
        L.d("onPush: " + args[0].toString());

        try {
            JSONObject jsonObject = (JSONObject) args[0];
            String type = jsonObject.getString("type");

            if (jsonObject.has("refers")) {
                JSONObject refer = jsonObject.getJSONObject("refers");

                if (refer.has("bot")) {
                    BotStore.get().bots.upsert(parseJson(refer.getString("bot"), Bot.class));
                }

                if (refer.has("manager")) {
                    ManagerStore.get().managers.upsert(parseJson(refer.getString("manager"), Manager.class));
                }

                if (refer.has("userChat")) {
                    UserChatStore.get().userChats.upsert(parseJson(refer.getString("userChat"), UserChat.class));
                }

                if (refer.has("user")) {
                    UserStore.get().user.set(parseJson(refer.getString("user"), User.class), false);
                }
            }

            if ("message".equals(type)) {
                Message message = parseJson(jsonObject.getString("entity"), Message.class);

                if (message != null) {
                    if (!ChannelUtils.isChannelPluginActivity(GlobalStore.get().topActivity.get())) {
                        InAppPushStore.get().inAppPushMessage.set(message);
                    }
                    UserChatStore.get().messages.upsert(message);
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    };

    /**
     * Create and update share one path with isCreate true; only delete passes false.
     */
    private Emitter.Listener onCreate = args -> {
        L.d("+ onCreate) " + getTag((JSONObject) args[0]) + args[0].toString());
        onMessage((JSONObject) args[0], true);
    };

    private Emitter.Listener onUpdate = args -> {
        L.d("~ onUpdate) " + getTag((JSONObject) args[0]) + args[0].toString());
        onMessage((JSONObject) args[0], true);
    };

    private Emitter.Listener onDelete = args -> {
        L.d("- onDelete) " + getTag((JSONObject) args[0]) + args[0].toString());
        onMessage((JSONObject) args[0], false);
    };

    /**
     * Builds a log prefix from the type and the entity id, such as message (id): ; any missing
     * field yields an empty prefix.
     */
    private String getTag(JSONObject object) {
        try {
            return String.format("%s (%s): ", object.getString("type"), object.getJSONObject("entity").getString("id"));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Payloads that lack type or entity are ignored, as are unknown types. isCreate matters only
     * for chatSession, so every other type is upserted even on a delete event. An early return on
     * a null parse ends the method just as break would, since nothing follows the switch.
     */
    private void onMessage(JSONObject object, boolean isCreate) {
        try {
            if (!object.has("type") || !object.has("entity")) {
                return;
            }
            String entity = object.getString("entity");
            String type = object.getString("type");

            switch (type) {
                case "bot":
                    Bot bot = parseJson(entity, Bot.class);
                    if (bot != null) {
                        BotStore.get().bots.upsert(bot);
                    }
                    break;

                case "manager":
                    Manager manager = parseJson(entity, Manager.class);

                    if (manager == null) {
                        return;
                    }
                    ManagerStore.get().managers.upsert(manager);
                    break;

                case "message":
                    Message message = parseJson(entity, Message.class);

                    if (message == null) {
                        return;
                    }

                    if (object.has("refers")) {
                        JSONObject jsonObject = object.getJSONObject("refers");

                        if (jsonObject.has("bot")) {
                            Bot messageBot = parseJson(jsonObject.getString("bot"), Bot.class);
                            BotStore.get().bots.upsert(messageBot);
                        }
                    }

                    // Stored first, then posted on RxBus, so bus listeners see the store already
                    // updated.
                    UserChatStore.get().messages.upsert(message);

                    RxBus.post(message);

                    // A message with a profile bot raises the profile bot focus flag.
                    if (message.getProfileBot() != null) {
                        ProfileBotStore.get().requestFocus.set(true);
                    }
                    break;

                case "userChat":
                    UserChat userChat = parseJson(entity, UserChat.class);

                    if (userChat == null) {
                        return;
                    }

                    // The related message, manager and bot are stored before the chat itself.
                    if (object.has("refers")) {
                        JSONObject jsonObject = object.getJSONObject("refers");

                        if (jsonObject.has("message")) {
                            Message messageWithUserChat = parseJson(jsonObject.getString("message"), Message.class);
                            UserChatStore.get().messages.upsert(messageWithUserChat);
                        }

                        if (jsonObject.has("manager")) {
                            Manager managerWithUserChat = parseJson(jsonObject.getString("manager"), Manager.class);
                            ManagerStore.get().managers.upsert(managerWithUserChat);
                        }

                        if (jsonObject.has("bot")) {
                            Bot botWithUserChat = parseJson(jsonObject.getString("bot"), Bot.class);
                            BotStore.get().bots.upsert(botWithUserChat);
                        }
                    }
                    UserChatStore.get().userChats.upsert(userChat);
                    break;

                case "chatSession":
                    Session session = parseJson(entity, Session.class);

                    if (session == null) {
                        return;
                    }

                    if (object.has("refers")) {
                        JSONObject jsonObject = object.getJSONObject("refers");

                        if (jsonObject.has("bot")) {
                            Bot botWithSession = parseJson(jsonObject.getString("bot"), Bot.class);
                            BotStore.get().bots.upsert(botWithSession);
                        }

                        if (jsonObject.has("manager")) {
                            Manager managerWithSession = parseJson(jsonObject.getString("manager"), Manager.class);
                            ManagerStore.get().managers.upsert(managerWithSession);
                        }
                    }

                    // Create and update upsert the session; delete removes it.
                    if (isCreate) {
                        UserChatStore.get().sessions.upsert(session);
                    } else {
                        UserChatStore.get().sessions.remove(session);
                    }
                    break;

                case "channel":
                    Channel channel = parseJson(entity, Channel.class);

                    if (channel != null) {
                        ChannelStore.get().channelState.set(channel);
                    }
                    break;

                case "user":
                    User me = parseJson(entity, User.class);

                    if (me != null) {
                        UserStore.get().user.set(me);
                    }
                    break;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Null input returns null without parsing, and a parse failure is printed and also gives null,
     * so callers need only a null check.
     */
    private <T> T parseJson(String object, Class<T> clazz) {
        T ret = null;

        if (object == null) {
            return ret;
        }

        try {
            ret = ParseUtils.getCustomGson().fromJson(object, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
