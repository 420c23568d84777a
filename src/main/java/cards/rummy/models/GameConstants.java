/*
 * Holds the default names for four players.
 */
package cards.rummy.models;

public final class GameConstants {

    public static final String[] PLAYER_DEFAULT_NAME = {"Player1", "Player2", "Player3", "Player4"};
}
