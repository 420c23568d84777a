/*
 * Connects a human seat to its hand: doMove records the pending move type and opens a turn, and
 * makeSelectedMove sends one chosen variation to hand.genericMove, ignoring choices made while no
 * turn is open.
 */
package cards.rummy.models;

public class LocalPlayer extends Player {

    private volatile boolean _myMove;
    private int _moveType;
    private int _recentMove;

    public LocalPlayer(String name, int id) {
        super(name, id);
    }

    public void makeSelectedMove(int no) {

        if (_myMove) {
            _recentMove = no;
            _myMove = false;
            hand.genericMove(_moveType, _recentMove);

        }

    }

    public boolean isMoving() {
        return _myMove;
    }

    public void doMove(int moveType, int moveVariants) {

        _moveType = moveType;
        _myMove = true;
    }

    public String toString() {
        return "balot.models" + "." + "LocalPlayer" + "(" + name + ")";
    }
}
