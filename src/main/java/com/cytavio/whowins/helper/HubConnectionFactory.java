package com.cytavio.whowins.helper;

import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

/**
 * Holds the app's connection to the chat hub and its proxy of the hub. Each connect opens a new connection
 * and stops the previous one, whose received handlers belong to a chat screen that has gone.
 */
public class HubConnectionFactory {
    private static final String CHAT_HUB = "ChatHub";
    private static HubConnectionFactory instance;
    private HubConnection hubConnection;
    private HubProxy chatHub;

    public static synchronized HubConnectionFactory getInstance() {
        if (instance == null) {
            instance = new HubConnectionFactory();
        }
        return instance;
    }

    public synchronized SignalRFuture<Void> connect(String url) {
        if (hubConnection != null) {
            hubConnection.stop();
        }
        hubConnection = new HubConnection(url);
        chatHub = hubConnection.createHubProxy(CHAT_HUB);
        return hubConnection.start();
    }

    public synchronized HubConnection getHubConnection() {
        return hubConnection;
    }

    public synchronized HubProxy getChatHub() {
        return chatHub;
    }
}
