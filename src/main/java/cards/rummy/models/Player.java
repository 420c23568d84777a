/*
 * Base type for a seat at the table: a name, an id and a Hand, with subclasses deciding how doMove
 * plays.
 */
package cards.rummy.models;

public abstract class Player {
    public String name;
    int id;
    public Hand hand;

    protected Player(final String name, final int id) {
        this.name = name;
        this.id = id;
    }

    public abstract void doMove(int id, int cardId);

    public String toString() {
        return "cardgames.models.trix.Player(" + name + ")";
    }

}
