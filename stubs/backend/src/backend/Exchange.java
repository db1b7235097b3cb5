/*
 * Part of the stand-in for the app's backend server (stubs/backend): not app code.
 * The XMPP side of the telephone exchange stand-in: it signs in to the XMPP server (prosody)
 * as a user of its own, "exchange" (registered in band before it signs in), and sends
 * the "meeting" chat messages to <phone>@gmail.com, the account XMPPServices signs in with.
 * Used only from the backend's exchange thread; Smack 3.2.1 is needed only once a message is sent.
 */
package backend;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

final class Exchange {
    /** The XMPP domain the app signs in to (XMPPServices.SERVICE). */
    static final String SERVICE = "gmail.com";
    static final String USER = "exchange", PASSWORD = "exchange-stand-in";

    private final String host;
    private final int port;
    private XMPPConnection connection;

    Exchange(String host, int port) { this.host = host; this.port = port; }

    /** Sends body as a chat message to the account of this phone number; connects first when needed. */
    void send(String phone, String body) throws XMPPException {
        if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) connect();
        connection.getChatManager().createChat(phone + "@" + SERVICE, null).sendMessage(body);
    }

    private void connect() throws XMPPException {
        if (connection != null) connection.disconnect();
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, SERVICE);
        config.setSASLAuthenticationEnabled(false);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        connection = new XMPPConnection(config);
        connection.connect();
        // Registers the exchange's account in band before signing in: prosody's legacy auth never answers
        // a login of an unknown user, so register first; once it exists this fails (conflict) and is ignored.
        try {
            new AccountManager(connection).createAccount(USER, PASSWORD);
        } catch (XMPPException e) {
            System.out.println("exchange: registering " + USER + ": " + e.getMessage() + " (already registered?)");
        }
        connection.login(USER, PASSWORD, "exchange");
    }
}
