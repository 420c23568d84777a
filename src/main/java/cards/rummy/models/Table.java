/*
 * Lazily created singleton that holds the current game, the room and one Player slot per
 * Game.playerNo. prepareToLocalGame builds a local game and applies the room's game type to
 * Rummy.USE_PARTNERSHIP. It then seats a LocalPlayer at index 0 and AIPlayers elsewhere, each
 * joined to its hand through link.
 */
package cards.rummy.models;

public class Table {

	public Player player[];
	public static Game current;
	public static boolean isOnline = false;
	protected static Room room = null;

	public static Table instance() {
		if (_instance == null) {
			_instance = new Table();
		} else {
			// Later calls replace the array with an empty one sized to the current Game.playerNo,
			// dropping earlier players.
			_instance.player = new Player[Game.playerNo];
		}
		return _instance;
	}

	public LocalPlayer human;

	protected static Table _instance;

	protected Table() {
		player = new Player[Game.playerNo];
		isOnline = false;
	}

	public static void setRoom(Room room) {
		Table.room = room;
	}

	public static Room room() {
		return room;
	}

	public void prepareToLocalGame() {
		current = createLocalGame();
		assignGameSettings();
		isOnline = false;

		System.err.println("Table.playerNo = " + Game.playerNo);
		System.err.println("Table.player = " + player.length);

		// This needs player sized from the same Game.playerNo and current.hands holding at least
		// that many hands.
		for (int i = 0; i < Game.playerNo; i++) {
			if (i == 0) {
				player[i] = new LocalPlayer(GameConstants.PLAYER_DEFAULT_NAME[i], 1);
			} else {
				player[i] = new AIPlayer(GameConstants.PLAYER_DEFAULT_NAME[i], -1);
			}
			link(player[i], (Hand) current.hands.elementAt(i));
		}

		human = (LocalPlayer) player[0];


	}

	public void link(Player player, Hand hand) {
		player.hand = hand;
		hand.player = player;
	}

	public void assignGameSettings() {
		if (room == null) {
			return;
		}
		// Other game types, or no room at all, leave USE_PARTNERSHIP unchanged.
		switch (room.gametype) {
		case 0:
			Rummy.USE_PARTNERSHIP = false;
			break;
		case 1:
			Rummy.USE_PARTNERSHIP = true;
			break;
		}
	}

	public Game createLocalGame() {
		return Game.createLocalGame();
	}

}
