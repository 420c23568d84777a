/*
 * Plain record of a room's id, name, game type and player list; toString prints the name followed
 * by the id in parentheses.
 */
package cards.rummy.models;

import java.util.Vector;

public class Room {
	public int rid;
	public String name;
	public int gametype;
	public Vector players = new Vector();
	public static int LOCAL_ROOM_ID = -1;

	public Room() {
	}

	public Room(int rid, String name, int gametype) {
		this.name = name;
		this.rid = rid;
		this.gametype = gametype;
	}

	public String toString() {
		return name + "(" + rid + ")";
	}
}
