/*
 * Chooses moves for a computer rummy player by searching its hand for melds.
 * findPossibleMeldsToTable lists runs and sets the hand can form alone, and
 * findPossibleMeldsToCards lists extensions to melds that other hands have already laid down.
 * getPossibleMeld groups these candidates into combinations that do not reuse hand cards, and
 * evaluateMelds scores the combinations and picks one. evaluateMelding, evaluateDrawing and
 * evaluateTricking all run on this pipeline and read the shared game through Game.current, with
 * one instance created lazily by instance().
 */
package cards.rummy.models;

import com.zalvimex.util.ExtFunctions;

import java.util.Vector;

import jo.mrd.engines.cards.models.cardlib.Card;

public class AIHelper {
	final int FIRST_BONUS=10;
	final int PARTNER_FIRST_BONUS=5;
	
	final int OVERBID_PARTNER_SCORE = 65;
	final int OVERBID_ENEMY_SCORE = 57;
	
	final int OVERBID_SAME_TRUMP_SCORE=60;
	final int OVERBID_DOUBLE_SCORE=62;
	final int INITIAL_BID_SCORE=57;
	
	private static AIHelper _instance;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static AIHelper instance()
	{
		if (_instance == null)
		{
			_instance = new AIHelper();
		}
		return _instance;
	}
	
	private AIHelper()
	{
		
	}
	
	/**
	 * Returns -1 unless _availableDrawing holds one or two options; in both handled cases the
	 * result is the first option's string form parsed as an int.
	 */
	public int evaluateDrawing(Hand hand)
	{
		int evalDrawing = -1;
		if(hand._availableDrawing.size() == 1)
		{
			evalDrawing = Integer.parseInt(hand._availableDrawing.elementAt(0).toString());
		}
		else if(hand._availableDrawing.size() == 2)
		{
			Card topCard = (Card)Game.current.cardsOnTop().lastElement();
			
			Vector cardsBefore = evaluateMelding(hand);
			
			// The top card of the pile is in the hand only while evaluateMelding runs a second
			// time, and is removed at the end so the hand is left as it was.
			hand.allCards().addElement(topCard);
			Vector cardsAfter = evaluateMelding(hand);
			
			if (cardsAfter == null)
			{
				evalDrawing = 6;
			}
			else if (cardsBefore == null)
			{
				evalDrawing = 7;
			}
			else if (cardsAfter.size() > cardsBefore.size())
			{
				evalDrawing = 7;
			}
			else
			{
				evalDrawing = 6;
			}
			
			evalDrawing =  Integer.parseInt(hand._availableDrawing.elementAt(0).toString());
			
			hand.allCards().removeElement(topCard);
		}
		
		return evalDrawing;
	}
	
	
	/**
	 * Returns the melds to lay down now, or null when evaluateMelds finds no scoring combination
	 * or when an unmelded hand falls below Rummy.MIN_SCORE. The chosen combination holds indexes
	 * into possibleMelds, which are turned back into Meld objects here.
	 */
	public Vector evaluateMelding(Hand hand)
	{
		Card.print(hand.allCards());
		Vector possibleMelds = new Vector();
		Vector toMeld = new Vector();
		
		findPossibleMeldsToTable(hand, possibleMelds);
		findPossibleMeldsToCards(hand, possibleMelds);
		
		Card.print(hand.allCards());
		Vector combinations = getPossibleMeld(possibleMelds, hand);
		
		int evaluatedMelds = evaluateMelds(combinations, possibleMelds, hand);
		
		if(evaluatedMelds == -1)
		{
			return null;
		}
		
		for(int i=0;i<((Vector)combinations.elementAt(evaluatedMelds)).size();i++)
		{
			toMeld.addElement(possibleMelds.elementAt(Integer.parseInt(((Vector)combinations.elementAt(evaluatedMelds)).elementAt(i).toString())));
		}
		
		int totalSize = 0;
		for(int i=0;i<toMeld.size();i++)
		{
			totalSize += ((Meld)toMeld.elementAt(i)).getSize();
		}
		
		// Keep at least one card in hand when the melds would use all of them
		if(totalSize == hand.allCards().size())
		{
			// Reduction order: a one-card meld gives up its card, else a meld longer than three
			// gives up its first card, else a whole meld holding a joker is dropped, else the last
			// meld is dropped. Example: melds of 4 and 3 covering a 7-card hand lose one card from
			// the 4-card meld.
			boolean reduced = false;
			for(int i=0;i<toMeld.size();i++)
			{
				Meld meld = (Meld)toMeld.elementAt(i);
				if(meld.getSize() == 1 )
				{
					
					meld.removeCardAt(0);
					reduced = true;
					break;
				}
			}
			
			if(reduced == false)
			{
				for(int i=0;i<toMeld.size();i++)
				{
					Meld meld = (Meld)toMeld.elementAt(i);
					if(meld.getSize() > 3)
					{
						meld.removeCardAt(0);
						reduced = true;
						break;
					}
				}
			}
			
			if(reduced == false)
			{
				for(int i=0;i<toMeld.size();i++)
				{
					if(((Meld)toMeld.elementAt(i)).isJokerFound())
					{
						toMeld.removeElementAt(i);
						reduced = true;
						break;
					}
				}
			}
			
			
			if(reduced == false)
			{
				toMeld.removeElementAt(toMeld.size()-1);
			}
		}
		
		// Before the hand's first melding only melds whose getType() is 0 count toward the opening
		// score; extensions found in findPossibleMeldsToCards are set to type 1 and add nothing.
		if(hand._isMelded == false)
		{
			int totalHand = 0;
			for(int i=0;i<toMeld.size();i++)
			{
				Meld meld = (Meld)toMeld.elementAt(i);
				
				if(meld.getType() == 0)
				{
					for(int m=0;m<meld.getSize();m++)
					{
						totalHand += Rummy.scoreCard(meld.getCardAt(m));
					}
				}
			}
			
			if (totalHand >= Rummy.MIN_SCORE)
			{
				return toMeld;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return toMeld;
		}
	}
	
	
	/**
	 * Appends to possibleMelds each run and set the hand can form by itself. Works on a copy of
	 * the hand with every joker card removed and counted in jokers, so jokers act only through
	 * hasJoker rather than as cards of a suit.
	 */
	private void findPossibleMeldsToTable(Hand hand, Vector possibleMelds)
	{
		Vector cards = ExtFunctions.copyVector(hand.allCards());
		Card j = Game.current.joker();
		int jokers = 0;
		
		int index = -1;
		
		while((index = Card.findCard(cards, j.value(), j.suit())) != -1)
		{
			cards.removeElementAt(index);
			jokers++;
		}
		
		Card a = Card.createCard(0, 1);
		int aces = 0;
		
		// When the joker's value is not 1, copies of the card from Card.createCard(0, 1) are also
		// pulled out and counted in aces, to be placed separately below.
		if (j.value() != 1)
		{
			index = -1;
			while((index = Card.findCard(cards, a.value(), a.suit())) != -1)
			{
				cards.removeElementAt(index);
				aces++;
			}
		}
		
		boolean hasJoker = (jokers != 0);
		
		Vector[] eachType = new Vector[4];
		for(int type=0;type<eachType.length;type++)
		{
			eachType[type] = Card.filterCards(cards, type, -1);
			ExtFunctions.bubbleSort(eachType[type], hand);
			
			// The aces copies go at both the start and the end of the joker suit's sorted list, so
			// the run scan meets them before the lowest card and after the highest.
			if (j.suit() == type && aces != 0)
			{
				eachType[type].insertElementAt(a, 0);
				eachType[type].addElement(a);
			}

			index = -1;
			// A suit holding a value-14 card gets an extra copy at the front, so the scan also
			// tries it below the lowest card.
			if (Card.findCard(eachType[type], 14, type) != -1)
			{
				eachType[type].insertElementAt(Card.createCard(type, 14), 0);
			}
			
			Vector possible = new Vector();
			Vector toMeld = new Vector();
			Object tempCard = null;
			// Each start index i grows a candidate run card by card; once it reaches the minimum
			// length (two cards with a joker, three without) and Rummy.isMeld accepts it, a copy
			// is stored as a Meld, and the first rejection ends that start. Example without a
			// joker on 5-6-7-8: start 0 yields 5-6-7 and 5-6-7-8, start 1 yields 6-7-8.
			for (int i=0; i< eachType[type].size() ;i++)
			{
				for (int m = i; m <  eachType[type].size() ; m++)
				{
					tempCard = eachType[type].elementAt(m);
					if (possible.size() > 1)
					{
						// A card equal to the last one added is skipped, so a second copy from the
						// other deck does not break the run; this check starts only once two cards
						// are held.
						if (! tempCard.equals(possible.lastElement()))  
						{
							possible.addElement(tempCard);
						}
					}
					else
					{
						possible.addElement(tempCard);
					}

					if (possible.size() > ((hasJoker)? 1 : 2))
					{
						if (Rummy.isMeld(possible, 0, hasJoker))
						{
							toMeld = ExtFunctions.copyVector(possible);
							Meld meld = new Meld(toMeld, 0);
							// Rummy.jokerReplacement is read right after the Rummy.isMeld call for
							// this run.
							meld.setJokerReplacement(Rummy.jokerReplacement);
							possibleMelds.addElement(meld);
							
							// If the last card matches the joker card it is taken off again, so
							// the run can keep growing without it.
							if (Card.compare((Card) possible.lastElement() , j ) == 0)
							{
								possible.removeElementAt(possible.size()-1);
							}
						}
						else
						{
							possible.removeAllElements();
							break;

						}
					}
				}
				possible.removeAllElements();

			}
		}
		
		Vector sameValue = null;
		
		for (int value=2; value<=14; value++)
		{
			sameValue = new Vector();
			sameValue  = Card.filterCards(cards, -1, value);

			if (sameValue == null || sameValue.size() == 0)
			{
				continue;
			}
			else
			{
				Vector[] sameCount = new Vector[2];
				sameCount[0] = new Vector();
				sameCount[1] = new Vector();
				
				// Cards of one value are split by copy: the first card of each suit goes to
				// sameCount[0] and the second to sameCount[1], so neither group holds two cards of
				// one suit. Example: suits 0, 0, 1, 2 give sameCount[0] = suits 0, 1, 2 and
				// sameCount[1] = suit 0. For value 14 the joker's suit uses the aces copies
				// instead.
				for (int type = 0; type <= 3; type++ )
				{
					Vector suitCards = null;
					
					if ( value == 14)
					{
						if ( type == j.suit() )
						{
							suitCards = new Vector();
							for (int m = 0 ; m < aces ; m++)
							{
								suitCards.addElement(a);
							}
						}
						else
						{
							suitCards = Card.filterCards(sameValue , type, -1);
						}
					}
					else
					{
						suitCards = Card.filterCards(sameValue , type, -1);
					}

					if (suitCards == null || suitCards.size() == 0 )
					{
						continue;

					}
					else
					{
						for (int m = 0; m < suitCards.size(); m++)
						{
							sameCount[m].addElement(suitCards.elementAt(m));
						}
					}
				}
			
				for (int count = 0; count < sameCount.length ; count++)
				{
					if (sameCount[count] != null)
					{
						if (Rummy.isMeld(sameCount[count], 1, hasJoker))
						{
							Vector sameCopy = sameCount[count];
							Meld meld = new Meld(sameCopy, 0);
							meld.setJokerReplacement(Rummy.jokerReplacement);
							possibleMelds.addElement(meld);
						}
						
						boolean isUsedOnce = false;
						
						// A four-card group holding the joker card yields the other three as a
						// Meld, added without an isMeld check.
						if (sameCount[count].size() == 4)
						{
							for (int m=0 ; m< sameCount[count].size() ;m++)
							{
								if ( ((Card)sameCount[count].elementAt(m)).suit() == j.suit() 
									&& ((Card)sameCount[count].elementAt(m)).value() == j.value() )
								{
									sameCount[count].removeElementAt(m);
									sameCount[count].trimToSize();
									Meld meld = new Meld(sameCount[count], 0);
									possibleMelds.addElement(meld);
									isUsedOnce = true;
									break;
								}
							}
						}


						// Otherwise a four-card group yields its four three-card subsets through
						// positions x to x+2 mod 4: x=0 gives 0,1,2, x=2 gives 2,3,0, x=3 gives
						// 3,0,1, each kept only if isMeld accepts it.
						if (sameCount[count].size() == 4 && isUsedOnce == false )
						{
							Vector possibleMeld = null;
							for (int x=0; x<4; x++)
							{
								possibleMeld = new Vector();
								possibleMeld.addElement(sameCount[count].elementAt((x+0)%4));
								possibleMeld.addElement(sameCount[count].elementAt((x+1)%4));
								possibleMeld.addElement(sameCount[count].elementAt((x+2)%4));
								ExtFunctions.bubbleSort(possibleMeld, hand);
								
								if (Rummy.isMeld(possibleMeld, 1, hasJoker))
								{
									Meld meld = new Meld(possibleMeld, 0);
									meld.setJokerReplacement(Rummy.jokerReplacement);
									possibleMelds.addElement(meld);
								}
							}
						}
					}
				}
	
			}
		}
	}
	
	/**
	 * Appends extensions to the melds of every hand that has already melded. Each extension from
	 * possibleMeldsToCard is kept only when every non-null card in it matches some card of this
	 * hand; it is then set to type 1 and tagged with the indexes of the hand and meld it extends.
	 */
	private void findPossibleMeldsToCards(Hand hand, Vector possibleMelds)
	{
		
		for(int i=0;i<Game.current.hands.size();i++)
		{
			if(((Hand)Game.current.hands.elementAt(i))._isMelded)
			{
				for(int m=0;m<((Hand)Game.current.hands.elementAt(i))._realMelds.size();m++)
				{
					Meld meld = (Meld)((Hand)Game.current.hands.elementAt(i))._realMelds.elementAt(m); 
					if(meld != null)
					{
						// The meld is sorted first, since possibleMeldsToCard reads its first and
						// last positions as its low and high ends.
						meld.bubbleSort(hand);
						Vector extensions = null;
						if((extensions = possibleMeldsToCard(meld)).size() != 0)
						{
							for(int j=0; j<extensions.size();j++)
							{
								int fits=0;
								Meld extension = (Meld)extensions.elementAt(j);
								for(int k=0;k<extension.getSize();k++)
								{
									Card c = extension.getCardAt(k);
									if(c==null)
										continue;
									for(int h=0;h<hand.allCards().size();h++)
									{
										Card c1 = (Card)hand.allCards().elementAt(h);
										// One copy is enough: a second copy from the other deck must not
										// stand in for another needed card.
										if(c.value() == c1.value() && c.suit() == c1.suit())
										{
											fits++;
											break;
										}
									}
								}
								if(extension.getSize() == fits)
								{
									extension.setType(1);
									extension.setHandID(i);
									extension.setMeldID(m);
									possibleMelds.addElement(extension);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Lists candidate card groups that could be added to a laid-down meld. The first two non-joker
	 * values decide the kind, a monkey card counting as 14: equal values mean a set, otherwise,
	 * including when only one non-joker exists, a run.
	 */
	private Vector possibleMeldsToCard(Meld meld)
	{
		Vector possible = new Vector();

		int firstNonJoker = 0;
		int next=0;
		int type = 0;
		for(int i=0; i<meld.getSize();i++)
		{
			Card c = meld.getCardAt(i);
			if(Game.current.isJoker(c))
				continue;
			else if(firstNonJoker != 0)
			{
				next=(Game.current.isMonkey(c)?14:c.value());
				break;
			}
			else
			{
				firstNonJoker=(Game.current.isMonkey(c)?14:c.value());
			}
		}

		if(firstNonJoker == next)
		{
			type=1;
		}

		Vector jokerCards = new Vector();
		jokerCards.addElement(Game.current.joker());
		Vector fillCard = new Vector();
		Vector checkCard = new Vector();
		Card fl=null;
		Card fh=null;
		Card ch=null;
		switch(type)
		{
		// For a run, the low end offers the card one below (fl) and, unless fl has value 1, the
		// one below that (fh): [fl], a joker standing for fl, [fl, fh], and a joker for fl plus
		// fh; the high end does the same upward. Example: 5-6-7 gives [4], joker as 4, [4, 3],
		// joker as 4 with 3, then [8], joker as 8, [8, 9], joker as 8 with 9.
		case 0:
			int fill=0;
			for(int i=0;i<meld.getSize();i++)
			{
				Card tmpc = meld.getCardAt(i);
				Vector possible1 = new Vector();
				Vector possible2 = new Vector();
				Meld jokerMeld=null;
				Meld possiblemeld=null;
				Card availCard=null;
				
				if(i==0)
				{
					if(Game.current.isJoker(tmpc))
						availCard = meld.getCardAt(i+1);
					else
						availCard = meld.getCardAt(i);

					// A wrapped value becomes Card.createCard(0, 1) when it is in the joker's
					// suit, and value 14 of the same suit otherwise.
					if (availCard.value() != 1 && availCard.value() != 14)
					{
						fl=Card.createCard(availCard.suit(), availCard.value()-1);
						if(fl.value()==1)
						{
							if(fl.suit() == Game.current.joker().suit())
								fl=Card.createCard(0,1);
							else
								fl=Card.createCard(availCard.suit(), 14);
						}
						possible1.addElement(fl);
						possible2.addElement(fl);
						possiblemeld=new Meld(possible1);
						possible.addElement(possiblemeld);
						jokerMeld=new Meld(jokerCards);
						jokerMeld.setJokerReplacement(fl);
						possible.addElement(jokerMeld);
						
						if (availCard.value() - 1 != 1 && availCard.value() - 1 != 14)
						{
							fh=Card.createCard(availCard.suit(), availCard.value()-2);
							if(fh.value()==1)
							{
								if(fh.suit() == Game.current.joker().suit())
									fh=Card.createCard(0,1);
								else
									fh=Card.createCard(availCard.suit(), 14);
							}
							possible2.addElement(fh);
							possiblemeld=new Meld(possible2);
							possible.addElement(possiblemeld);
							jokerMeld=new Meld(ExtFunctions.copyVector(jokerCards));
							jokerMeld.setJokerReplacement(fl);
							jokerMeld.addCard(fh);
							possible.addElement(jokerMeld);
						}
					}
				}
				else if(i==meld.getSize()-1)
				{
					if(Game.current.isJoker(tmpc))
						availCard = meld.getCardAt(i-1);
					else
						availCard = meld.getCardAt(i);

					if (availCard.value() != 1 && availCard.value() != 14)
					{
						fl=Card.createCard(availCard.suit(), availCard.value()+1);
						if(fl.value()==14)
						{
							if(fl.suit() == Game.current.joker().suit())
								fl=Card.createCard(0,1);
							else
								fl=Card.createCard(availCard.suit(), 14);
						}
						possible1.addElement(fl);
						possible2.addElement(fl);
						possiblemeld=new Meld(possible1);
						possible.addElement(possiblemeld);
						jokerMeld=new Meld(jokerCards);
						jokerMeld.setJokerReplacement(fl);
						possible.addElement(jokerMeld);
						
						if (availCard.value() + 1 != 1 && availCard.value() + 1 != 14)
						{
							fh=Card.createCard(availCard.suit(), availCard.value()+2);
							if(fh.value()==14)
							{
								if(fh.suit() == Game.current.joker().suit())
									fh=Card.createCard(0,1);
								else
									fh=Card.createCard(availCard.suit(), 14);
							}
							possible2.addElement(fh);
							possiblemeld=new Meld(possible2);
							possible.addElement(possiblemeld);
							jokerMeld=new Meld(ExtFunctions.copyVector(jokerCards));
							jokerMeld.setJokerReplacement(fl);
							jokerMeld.addCard(fh);
							possible.addElement(jokerMeld);
						}
					}
				}
				else if (Game.current.isJoker(tmpc))
				{
					availCard=meld.getCardAt(i+1);
					
					if (availCard.value() != 1)
					{
						possible1.addElement(Card.createCard(availCard.suit(), availCard.value()-1));
						possiblemeld=new Meld(possible1);
						possible.addElement(possiblemeld);
					}
					else
					{
						availCard=meld.getCardAt(i-1);
						possible1.addElement(Card.createCard(availCard.suit(), availCard.value()+1));
						possiblemeld=new Meld(possible1);
						possible.addElement(possiblemeld);

					}				
				}
			}
			break;
		// For a set, the value comes from the first non-joker card (1 read as 14), and a value-1
		// card marks the joker's suit as present. For each missing suit its card is appended to
		// possible1 and a Meld over possible1 is added.
		case 1:
			Vector possible1 = new Vector();
			Meld possiblemeld = null;
			int setValue=0;
			fl=null;
			boolean suitInSet[]={false, false, false, false};
			for(int i=0;i<meld.getSize();i++)
			{
				Card tmpc=meld.getCardAt(i);
				if(Game.current.isJoker(tmpc))
				{
					continue;
				}
				else
				{
					if(setValue==0)
					{
						setValue=(tmpc.value()==1?14:tmpc.value());
					}
					suitInSet[(tmpc.value()==1?Game.current.joker().suit():tmpc.suit())]=true;
				}
			}
			for(int i=0;i<suitInSet.length;i++)
			{
				if(suitInSet[i] == false)
				{
					possible1.addElement(Card.createCard(i, setValue));
					checkCard.addElement(Card.createCard(i, setValue));
					possiblemeld = new Meld(possible1);
					possible.addElement(possiblemeld);
				}
			}
			possiblemeld = new Meld(checkCard);
			break;
		}
		return possible;
	}
	
	/**
	 * Builds card-disjoint combinations greedily: each candidate i seeds one, then every other
	 * candidate whose cards are all still in the remaining hand copy joins in index order. Example
	 * with 0 = 5-6-7, 1 = 7-8-9 of one suit (one 7) and 2 = three kings: seeds give {0,2}, {1,2}
	 * and {0,2} again, and the repeat is dropped.
	 */
	private Vector getPossibleMeld(Vector possibleMelds, Hand hand)
	{
		Vector combinations = new Vector();
		for(int i=0;i<possibleMelds.size();i++)
		{
			Vector vhand = ExtFunctions.copyVector(hand.allCards());
			removeMeldCards((Meld)possibleMelds.elementAt(i), vhand);

			Vector combine = new Vector();
			combine.addElement(new Integer(i));
			for(int j=0;j<possibleMelds.size();j++)
			{
				if(j != i)
				{
					Meld meld = (Meld)possibleMelds.elementAt(j);
					if(findMeldCards(meld, vhand))
					{
						combine.addElement(new Integer(j));
						removeMeldCards(meld, vhand);
					}
				}
			}
			
			sortInteger(combine);
			if(findMeld(combine, combinations) == false)
			{
				combinations.addElement(combine);
			}
		}
		
		return combinations;
	}
	
	/**
	 * Scores each combination by the number of cards it uses; exactly 14 cards score 14, or 15
	 * when Rummy.isHandFinish accepts them. Otherwise an unmelded hand scores 0 unless its type 0
	 * cards reach Rummy.MIN_SCORE. Returns the index of the first highest nonzero score, or -1
	 * when all are 0 or none exist.
	 */
	private int evaluateMelds(Vector combinations, Vector possibleMelds, Hand hand)
	{
		int[] total = new int[combinations.size()];
		
		for(int i=0;i<combinations.size();i++)
		{
			Vector indexes = (Vector)combinations.elementAt(i);
			Vector melds = new Vector();
			for(int j=0;j<indexes.size();j++)
			{
				melds.addElement(possibleMelds.elementAt(Integer.parseInt(indexes.elementAt(j).toString())));
			}
			
			int totalHand=0;
			int size=0;
			int totalSize=0;
			
			for(int m=0;m<melds.size();m++)
			{
				Meld meld = (Meld)melds.elementAt(m);
				totalSize += meld.getSize();
			}
			
			if(totalSize == 14)
			{
				total[i] = 14;
				if (Rummy.isHandFinish(melds))
					total[i] += 1;				
			}
			else
			{
				for(int m=0;m<melds.size();m++)
				{
					Meld meld = (Meld)melds.elementAt(m);
					size += meld.getSize();
					
					if(meld.getType() == 0)
					{
						for(int k=0;k<meld.getSize();k++)
						{
							totalHand += Rummy.scoreCard(meld.getCardAt(k));
						}
					}
				}
				
				if(hand._isMelded)
				{
					total[i] = size;
				}
				else
				{
					if (totalHand >= Rummy.MIN_SCORE)
					{
						total[i] = size;
					}
				}
			}
		}
		
		int maxElementIndex = -1;
		int maxValue = 0;
		for(int i=0;i<total.length;i++)
		{
			if(total[i] == 0)
				continue;
			if(total[i]>maxValue)
			{
				maxValue = total[i];
				maxElementIndex = i;
			}
		}
		
		return maxElementIndex;
	}
	
	/**
	 * Removes one matching card per meld card, compared by value and suit; meld cards missing from
	 * the hand are ignored.
	 */
	private void removeMeldCards(Meld meld, Vector hand)
	{
		for(int h=0;h<meld.getSize();h++)
		{
			Card c = meld.getCardAt(h);
			int index = Card.findCard(hand, c.value(), c.suit());
			if(index != -1)
			{
				hand.removeElementAt(index);
			}
		}
	}
		
	/**
	 * Selection sort, ascending: each pass finds the smallest value from j on, removes it and
	 * reinserts it at j, so findMeld can compare combinations position by position.
	 */
	private void sortInteger(Vector combine)
	{
		for(int j=0;j<combine.size();j++)
		{
			int smallElement = Integer.parseInt(combine.elementAt(j).toString());
			int smallElementIndex = j;
			
			for (int m= j; m < combine.size(); m++) {
		        int firstValue = Integer.parseInt(combine.elementAt(m).toString());
		        if (firstValue < smallElement) {
		        	smallElementIndex = m;
		        	smallElement = firstValue;
		        }
		    }
			
			combine.removeElementAt(smallElementIndex);
			combine.insertElementAt(new Integer(smallElement), j);
		}
	}
	
	/**
	 * True only when each meld card has a value-and-suit match in vhand; an empty meld gives true.
	 */
	private boolean findMeldCards(Meld meld, Vector vhand)
	{
		for(int h=0;h<meld.getSize();h++)
		{
			Card c = meld.getCardAt(h);
			if(Card.findCard(vhand, c.value(), c.suit()) == -1)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * isEqual compares element by element, so both combinations must already be sorted by
	 * sortInteger.
	 */
	private boolean findMeld(Vector combine, Vector combinations)
	{
		boolean found = false;
		Vector combination = null;
		
		for(int i=0;i<combinations.size();i++)
		{
			combination = (Vector)combinations.elementAt(i);
			if(isEqual(combine, combination) )
			{
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	private boolean isEqual(Vector toMeld, Vector possiblemeld)
	{
		if(toMeld.size() != possiblemeld.size())
		{
			return false;
		}
		
		for(int i=0;i<toMeld.size();i++)
		{
			if(toMeld.elementAt(i).equals(possiblemeld.elementAt(i)) == false)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the index of the hand card that takes part least in melds. Each card earns a point
	 * for every matching card in every candidate meld and one more for each match in the best
	 * combination; the lowest total wins, ties going to the earlier index. Example: totals 2, 0, 3
	 * return 1. The hand needs at least one card, since cardsValue[0] is read.
	 */
	public int evaluateTricking(Hand hand)
	{
		int[] cardsValue = new int[hand.allCards().size()];
		Vector possibleMelds = new Vector();
		Vector toMeld = new Vector();
		
		findPossibleMeldsToTable(hand, possibleMelds);
		findPossibleMeldsToCards(hand, possibleMelds);
		
		for(int i=0;i<possibleMelds.size();i++)
		{
			Meld meld = (Meld)possibleMelds.elementAt(i);
			for(int j=0;j<meld.getSize();j++)
			{
				for(int k=0;k<hand.allCards().size();k++)
				{
					Card c = (Card)hand.allCards().elementAt(k);
					// Both copies of a card in the hand match, so each gains the point.
					if(meld.getCardAt(j).value() == c.value() && meld.getCardAt(j).suit() == c.suit())
					{
						cardsValue[k]++;
					}
				}
			}
		}
		
		Vector combinations = getPossibleMeld(possibleMelds, hand);
		
		int evaluatedMelds = evaluateMelds(combinations, possibleMelds, hand);
		
		if(evaluatedMelds != -1)
		{
			for(int i=0;i<((Vector)combinations.elementAt(evaluatedMelds)).size();i++)
			{
				toMeld.addElement(possibleMelds.elementAt(Integer.parseInt(((Vector)combinations.elementAt(evaluatedMelds)).elementAt(i).toString())));
			}
			
			for(int i=0;i<toMeld.size();i++)
			{
				Meld meld = (Meld)toMeld.elementAt(i);
				for(int j=0;j<meld.getSize();j++)
				{
					for(int k=0;k<hand.allCards().size();k++)
					{
						Card c = (Card)hand.allCards().elementAt(k);
						if(meld.getCardAt(j).value() == c.value() && meld.getCardAt(j).suit() == c.suit())
						{
							cardsValue[k]++;
						}
					}
				}
			}
		}
		
		int minIndex = 0;
		int minValue = cardsValue[0];
		for(int i=1;i<cardsValue.length;i++)
		{
			if(cardsValue[i] < minValue)
			{
				minIndex = i;
				minValue = cardsValue[i];
			}
		}
		
		return minIndex;
	}	
}
