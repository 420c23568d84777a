/*
 * Plays a computer-controlled turn by handing each decision to the player's Hand and its evaluated
 * methods.
 */
package cards.rummy.models;

import java.util.Vector;

public class AIPlayer extends Player {
	private volatile boolean _waiting=true;
	
	public AIPlayer(String name, int id) {
		super(name, id);
	}


	/**
	 * _waiting is false only while a move runs; move 3 lays down every evaluated meld, or calls
	 * moveMade(true) when there are none.
	 */
	public void doMove(int move, int card)
	{
		_waiting=false;
		
		if (move!=3)
		{
			int selected=hand.evaluatedGenericMove(move);
			hand.genericMove(move, selected);
		}
		else
		{
			Vector melds = hand.evaluatedMelding();
			if (melds != null && melds.size() > 0)
			{
				for (int i=0 ; i< melds.size() ; i++)
				{
					Meld meld = (Meld)melds.elementAt(i);
					hand.makeMeld(meld);
				}
			}
			else
			{
				hand.moveMade(true);
			}
		}
		
		_waiting=true;
	}
	
	public String toString()
	{
		return "balot.models.AIPlayer(" + name + ")";
	}
}
