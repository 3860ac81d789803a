/*
 * Declares one callback that is handed each Message, plus a name identifying the receiver.
 */
package com.heytap.heymedia.player;

/**
 * Gets the player's messages; the name tells receivers apart in logs.
 */
public interface MessageReceiver {
    void receive(Message message);

    String getName();
}
