/*
 * Runs one score exchange with the server as a small state machine: confirm, connecting, waiting,
 * then success or error. tick() and the soft keys move it through those states. On the connecting
 * step tick() builds a query and hands it to the shared UploadScoreManager, then polls that
 * manager each tick until the worker thread has a response. It then reads up to ten player entries
 * and passes them to saveScoreTable. Subclasses supply the drawing, phone, name and score.
 * setNextScreen should be called before the dialog can leave, because every exit passes
 * _nextScreen to RunLoop.
 */
package jo.mrd.engines.cards.online;

import com.zalvimex.ui.Component;
import com.zalvimex.ui.Scene;
import com.zalvimex.util.RunLoop;

import jo.mrd.ui.Graphics;

public abstract class UploadScoreDialog extends Component
{
	/**
	 * Integer codes kept in _state; setState takes any int, and a value outside these matches no
	 * case in tick or paint.
	 */
	static class UploadScore
	{
		static final int CONFIRM = 0;
		static final int CONNECTING = 1;
		static final int WAITING = 2;
		static final int SUCCESS = 3;
		static final int ERROR = 4;
	}

	private final long TICK_DELAY = 50;

	/**
	 * 0 fetches the score table and 1 uploads the player's score; the type also decides what ERROR
	 * does in tick.
	 */
	private int _type = 0;
	private final String _gameid;

	private int _state = UploadScore.CONFIRM;
	private Scene _paintScreen = null;
	private Scene _nextScreen = null;

	/**
	 * Advances once per six ticks spent while the manager is connecting: ticks 0, 6 and 12 raise
	 * it to 1, 2 and 3. It is public so drawing code can animate progress.
	 */
	public int connectingCounter = 0;
	private int _connectingTicker = 0;

	public UploadScoreDialog(String gameId, int type)
	{
		_gameid = gameId;
		_type = type;
	}

	/**
	 * Creates the manager singleton; if it already exists, init keeps the earlier URL.
	 */
	public UploadScoreDialog(String rootURL, String gameId, int type)
	{
		this(gameId, type);
		UploadScoreManager.init(rootURL);
	}

	/**
	 * Only the CONFIRM state reacts, moving to CONNECTING so the next tick sends the query; every
	 * state still reports the key as handled.
	 */
	public boolean pressedSoftLeft()
	{
		switch (_state)
		{
			case UploadScore.CONFIRM:
			{
				_state = UploadScore.CONNECTING;
				break;
			}
		}
		return true;
	}

	/**
	 * Leaves the dialog from any state; tick also calls this on SUCCESS, and on ERROR for type 0.
	 */
	public boolean pressedSoftRight()
	{
		RunLoop.getInstance().setCurrent(_nextScreen);
		return true;
	}

	public void tick()
	{
		UploadScoreManager man = UploadScoreManager.getInstance();
		String query = null;
		switch (_state)
		{

			case UploadScore.CONNECTING:
			{
				boolean success = false;
				switch (_type)
				{
					case 0: // load the score table
					{
						query = "a=22&gid=" + _gameid + "&uph=" + encode(accountPhone());
						// makeQuery returns false while the manager is busy, so the state stays
						// CONNECTING and the same query is rebuilt and offered again on the next
						// tick.
						success = man.makeQuery(query);
						break;
					}
					case 1: // upload the score
					{
						// The player's values are percent-encoded, so a name holding '&' or '=' stays
						// one value.
						query = "a=21&gid=" + _gameid + "&un=" + encode(uploadingName()) + "&uph=" + encode(accountPhone()) + "&sc=" + uploadingScore();
						success = man.makeQuery(query);
						break;
					}
				}
				if (success)
				{
					_state = UploadScore.WAITING;
				}
				break;
			}
			case UploadScore.WAITING:
			{
				if (man.isConnecting())
				{
					if (_connectingTicker % 6 == 0)
					{
						connectingCounter++;
					}
					_connectingTicker++;
				}
				else if (man.isWaitingHandle())
				{
					// Code 1 means success; the worker leaves 0 after a failed connection and -1
					// when the reply has no CODE tag.
					switch (man.lastResponseCode)
					{
						case 1: // ok success
						{
							String xml = man.lastResponseMessage;
							final int num = 10;
							String[] names = new String[num];
							int[] scores = new int[num];
							// A missing PLAYERn block gives a null info, so NAME is null and
							// parseInt(null) throws; the catch stores null and 0, and the arrays
							// always hold ten entries.
							for (int i = 0; i < names.length; ++i)
							{
								String info = UploadScoreManager.getStringForTag("PLAYER" + (i + 1), xml);
								try
								{
									names[i] = UploadScoreManager.getStringForTag("NAME", info);
									scores[i] = Integer.parseInt(UploadScoreManager.getStringForTag("SCORE", info));
								}
								catch (Exception e)
								{
									names[i] = null;
									scores[i] = 0;
								}
							}
							saveScoreTable(names, scores);
							//show success msg
							_state = UploadScore.SUCCESS;
							break;
						}

						case -1: // failure codes => show the fail msg
						case 0:
						case 2:
						{
							_state = UploadScore.ERROR;
							break;
						}
						// Other codes leave the state unchanged.
						default:
						{
							break;
						}
					}
					// Frees the manager at once so the next makeQuery is accepted; without this
					// the worker frees itself only after three seconds.
					man.notifyResponseHandle();
				}
				break;
			}
			case UploadScore.SUCCESS:
			{
				pressedSoftRight();
				break;
			}
			case UploadScore.ERROR:
			{
				switch (_type)
				{
					case 0:
					{
						pressedSoftRight();
						break;
					}
					case 1:
					{
						// A failed upload returns to CONFIRM so the player can try again with the
						// left key.
						_state = UploadScore.CONFIRM;
						break;
					}
				}
				break;
			}
		}

	}

	/**
	 * Percent-encodes the UTF-8 bytes of a query value, all but letters, digits and "-_.~"; null
	 * gives "null", as plain concatenation did.
	 */
	private static String encode(String s)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			// String.valueOf turns null into "null". For example, "Jo &Co" becomes "Jo%20%26Co",
			// and é becomes its two UTF-8 bytes, "%C3%A9".
			byte[] b = String.valueOf(s).getBytes("UTF-8");
			for (int i = 0; i < b.length; i++)
			{
				// Bytes are signed, so masking gives 0..255 and keeps c >> 4 within the sixteen
				// hex digits.
				int c = b[i] & 0xFF;
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0)
				{
					sb.append((char) c);
				}
				else
				{
					sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 0xF));
				}
			}
		}
		catch (java.io.UnsupportedEncodingException e)
		{
		}
		return sb.toString();
	}

	public final void paint(Graphics g)
	{
		// The scene behind the dialog is drawn first, then the dialog frame, then the state's own
		// content.
		if (_paintScreen != null)
		{
			_paintScreen.paint(g);
		}
		System.err.println("draw dialoge");
		drawDialog(g);
		switch (_state)
		{
			case UploadScore.CONFIRM:
			{
				System.err.println("confirm");
				drawConfirmDialog(g);
				break;
			}
			case UploadScore.CONNECTING:
			{
				// No break here: CONNECTING falls through to WAITING, so both draw the connecting
				// dialog. SUCCESS likewise falls into ERROR, and neither draws anything of its
				// own.
				System.err.println("connecting");
			}
			case UploadScore.WAITING:
			{
				System.err.println("waiting");
				drawConnectingDialog(g);
				break;
			}
			case UploadScore.SUCCESS:
			{
				System.err.println("successs");
			}
			case UploadScore.ERROR:
			{
				System.err.println("error");
				break;
			}
		}
	}

	protected abstract void drawDialog(Graphics g);

	protected abstract void drawConfirmDialog(Graphics g);

	protected abstract void drawConnectingDialog(Graphics g);

	public abstract String accountPhone();

	public abstract String uploadingName();

	public abstract int uploadingScore();

	public abstract void saveScoreTable(String[] names, int[] scores);

	public final void setPaintScreen(Scene paintScreen)
	{
		_paintScreen = paintScreen;
	}

	public final void setNextScreen(Scene nextScreen)
	{
		_nextScreen = nextScreen;
	}

	public final void setState(int state)
	{
		_state = state;
	}
}
