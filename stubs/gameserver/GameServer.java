package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the game's online server, which is not part of this project. It listens on a port
 * of this machine and speaks one JSON object a line: "join" pairs the next two clients into a
 * room ("waiting" until a second one comes) and hands each the other's statistics and which of
 * them decides the teams; "update" is
 * relayed to the other side; "event" "timeout" reaches the other side as "time_out"; "leave"
 * ends the room with "left_room" for the other side. A client whose connection drops may
 * "rejoin" its room for a while, getting what was sent to it meanwhile; after that the other
 * side is told "left_room".
 */
public class GameServer {
    public static int DEFAULT_PORT = 7480;

    private final ServerSocket serverSocket;
    private final long graceMillis;
    private final Timer timer = new Timer("drop timer", true);
    private final Map<String, Client> clients = new HashMap<>();
    private Client waiting;

    private static class Client {
        final String userId;
        final JSONObject data;
        final List<String> buffer = new LinkedList<>();
        Socket socket;
        PrintWriter out;
        Client other;
        boolean connected = true;
        boolean left;

        Client(JSONObject data, Socket socket, PrintWriter out) {
            this.userId = data.getString("userId");
            this.data = data;
            this.socket = socket;
            this.out = out;
        }
    }

    public GameServer(int port, long graceMillis) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.graceMillis = graceMillis;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "client");
                        thread.setDaemon(true);
                        thread.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "accept");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
        timer.cancel();
    }

    /**
     * Cuts a client's connection as a failing network would; it may rejoin.
     */
    public synchronized void dropConnection(String userId) throws IOException {
        Client client = clients.get(userId);
        client.connected = false;
        client.socket.close();
    }

    private void serve(Socket socket) {
        Client client = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject json = new JSONObject(line);
                String type = json.getString("type");
                if (type.equals("join")) {
                    client = join(new Client(json.getJSONObject("data"), socket, out));
                } else if (type.equals("rejoin")) {
                    client = rejoin(json.getString("userId"), socket, out);
                    if (client == null) {
                        out.println(message("connection_error"));
                        socket.close();
                        return;
                    }
                } else if (type.equals("update") && client != null) {
                    relay(client, json.getJSONObject("json").toString());
                } else if (type.equals("event") && client != null && json.getString("event").equals("timeout")) {
                    relay(client, message("time_out").put("turnPlayer", client.userId).toString());
                } else if (type.equals("leave") && client != null) {
                    leave(client);
                    return;
                }
            }
        } catch (IOException | JSONException e) {
            System.out.println("connection ended: " + e);
        } finally {
            if (client != null)
                dropped(client, socket);
        }
    }

    private static JSONObject message(String message) {
        return new JSONObject().put("message", message);
    }

    private synchronized Client join(Client client) {
        clients.put(client.userId, client);
        if (waiting == null) {
            waiting = client;
            send(client, message("waiting").toString());
            return client;
        }
        Client first = waiting;
        waiting = null;
        first.other = client;
        client.other = first;
        send(first, message("paired").put("you", client.data).put("isMyServer", true).toString());
        send(client, message("paired").put("you", first.data).put("isMyServer", false).toString());
        System.out.println("paired " + first.userId + " with " + client.userId);
        return client;
    }

    private synchronized Client rejoin(String userId, Socket socket, PrintWriter out) {
        Client client = clients.get(userId);
        if (client == null || client.connected || client.other == null)
            return null;
        client.socket = socket;
        client.out = out;
        client.connected = true;
        out.println(message("restore_game"));
        for (String line : client.buffer)
            out.println(line);
        client.buffer.clear();
        return client;
    }

    private synchronized void relay(Client client, String line) {
        if (client.other != null)
            send(client.other, line);
    }

    private void send(Client client, String line) {
        if (client.connected)
            client.out.println(line);
        else
            client.buffer.add(line);
    }

    private synchronized void leave(Client client) {
        client.left = true;
        if (waiting == client)
            waiting = null;
        endRoom(client);
    }

    private void endRoom(Client client) {
        clients.remove(client.userId);
        if (client.other != null) {
            send(client.other, message("left_room").toString());
            client.other.other = null;
            client.other = null;
        }
    }

    private synchronized void dropped(final Client client, Socket socket) {
        if (client.left || client.socket != socket)
            return;
        if (waiting == client) {
            leave(client);
            return;
        }
        client.connected = false;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (GameServer.this) {
                    if (!client.connected && !client.left) {
                        client.left = true;
                        endRoom(client);
                    }
                }
            }
        }, graceMillis);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, 30000);
        server.start();
        System.out.println("game server stand-in listening on port " + server.getPort());
        Thread.currentThread().join();
    }
}
