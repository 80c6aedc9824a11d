/*
 * States of the player, from connecting through playing to no content or error.
 */
package app.player.tasks;

public enum PlayerState {
    CONNECTING,
    PAIRING,
    LOADING,
    PLAYING,
    NO_CONTENT,
    ERROR
}
