/*
 * Sends HTTP GET queries one at a time on a background thread, as a singleton created by init.
 * makeQuery only stores a query and flags it. The thread started by the constructor polls about
 * every 200 ms, sends the query, and parses the reply's CODE tag into lastResponseCode. It then
 * waits for the caller to read the response and call notifyResponseHandle, or frees itself after
 * three seconds. The state and response fields are shared between the worker and the caller's
 * thread.
 */
package jo.mrd.engines.cards.online;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class UploadScoreManager implements Runnable
{
	private static UploadScoreManager _instance = null;

	private final String ROOT_URL;
	private final int STATE_FREE = 0;
	private final int STATE_MAKING_REQUEST = 1;
	private final int STATE_WAITING_HANDLE = 2;

	// volatile, like the response fields: set by the worker thread, read by the dialog's
	private volatile int _state = STATE_FREE;

	// request
	public String currentRequest = null;

	// response
	protected volatile int lastResponseCode = 0;
	protected volatile String lastResponseMessage = null;

	private long _lastResponseTimer = 0;
	private long _lastHandleTimer = 0;

	private int _numNetworkFailures = 0;
	private boolean _stopTicker = true, _ticking = false;

	/**
	 * Only the first call creates the instance; later URLs are ignored.
	 */
	public static void init(String rootURL)
	{
		if (_instance == null)
		{
			_instance = new UploadScoreManager(rootURL);
		}
	}

	public static UploadScoreManager getInstance()
	{
		if (_instance == null)
		{
			throw new NullPointerException("Use OnlineManager.init(<url>) before call this method!");
		}
		return _instance;
	}

	private UploadScoreManager(String url)
	{
		ROOT_URL = url;
		if (ROOT_URL == null || ROOT_URL.length() <= 0)
		{
			throw new IllegalArgumentException("no URL");
		}
		start();
	}

	/**
	 * Accepted only when free and given a non-empty query. currentRequest is written before the
	 * volatile _state, so a worker that sees MAKING_REQUEST also sees the query.
	 */
	public boolean makeQuery(String query)
	{
		if (_state == STATE_FREE && query != null && query.length() > 0)
		{
			currentRequest = query;

			_state = STATE_MAKING_REQUEST;

			return true;
		}
		return false;
	}

	/**
	 * Each path returns true, so failure shows only in lastResponseCode: 0 after a connection,
	 * read or parse failure, or an empty body, and -1 when the body lacks a CODE tag.
	 */
	private boolean makeServerQuery(String query)
	{
		lastResponseCode = 0;
		lastResponseMessage = null;
		String url = ROOT_URL + "?" + query;
		HttpConnection hc = null;
		InputStream in = null;
		try
		{
			hc = (HttpConnection) Connector.open(url);
			in = hc.openInputStream();
		}
		catch (Exception ex)
		{
			try
			{
				if (hc != null)
				{
					hc.close();
				}
			}
			catch (Exception e)
			{
			}
			return true;
		}

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int c;
		try
		{
			while ((c = in.read()) != -1)
			{
				bout.write(c);
			}
		}
		catch (Exception ex)
		{
			try
			{
				in.close();
				hc.close();
			}
			catch (Exception e)
			{
			}
			return true;
		}
		try
		{
			in.close();
			hc.close();
		}
		catch (Exception ex)
		{
		}
		if (bout.size() > 0)
		{
			try
			{
				String xml = new String(bout.toByteArray(), "UTF-8");
				String code = getStringForTag("CODE", xml);
				if (code != null)
				{
					lastResponseCode = Integer.parseInt(code);
					lastResponseMessage = xml;
				}
				else
				{
					lastResponseCode = -1;
					lastResponseMessage = null;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return true;
			}
		}
		return true;
	}

	/**
	 * Clears the stop flag, and starts no new thread while the loop reports it is running.
	 */
	public void start()
	{
		_stopTicker = false;
		if (_ticking)
		{
			return;
		}
		Thread t = new Thread(this);
		t.start();
	}

	public void run()
	{
		_ticking = true;

		while (!_stopTicker)
		{
			long t1 = System.currentTimeMillis();
			switch (_state)
			{
				case STATE_MAKING_REQUEST:
				{
					// Attempts are spaced at least 3000 ms apart. A code of 0 or less counts as a
					// failure, and the third failure in a row hands that code over. A first try at
					// t fails, as do retries at t+3s and t+6s, and then the caller sees code 0.
					if (t1 >= _lastResponseTimer + 3000)
					{
						makeServerQuery(currentRequest);
						if (lastResponseCode <= 0)
						{
							_numNetworkFailures++;
							if (_numNetworkFailures >= 3)
							{
								_numNetworkFailures = 0;
								_state = STATE_WAITING_HANDLE;
							}
						}
						else
						{
							_numNetworkFailures = 0;
							_state = STATE_WAITING_HANDLE;
						}

						_lastHandleTimer = System.currentTimeMillis();
						_lastResponseTimer = System.currentTimeMillis();
					}
					break;
				}
				case STATE_WAITING_HANDLE:
				{
					// An unhandled response is dropped three seconds after it arrived.
					if (t1 >= _lastHandleTimer + 3000)
					{
						_state = STATE_FREE;
					}
					break;
				}
			}

			// Sleeps out the rest of a 200 ms period: a pass taking 50 ms sleeps 150; a long
			// request gives a negative value and no sleep.
			long sl = 200 - System.currentTimeMillis() + t1;
			if (sl > 0)
			{
				try
				{
					Thread.sleep(sl);
				}
				catch (Exception ex)
				{
				}
			}
		}
		_ticking = false;
	}

	public boolean isConnecting()
	{
		return _state == STATE_MAKING_REQUEST;
	}

	public boolean isWaitingHandle()
	{
		return _state == STATE_WAITING_HANDLE;
	}

	public void notifyResponseHandle()
	{
		if (_state == STATE_WAITING_HANDLE)
		{
			_state = STATE_FREE;
		}
	}

	/**
	 * Returns the text between the first opening and first closing tag. For example,
	 * "<CODE>1</CODE>" gives "1". Returns null if xml is null or either tag is absent.
	 */
	public static String getStringForTag(String tag, String xml)
	{
		String ret = null;
		if (xml == null)
		{
			return ret;
		}
		String head = "<" + tag + ">";
		String foot = "</" + tag + ">";
		int begin = xml.indexOf(head);
		int end = xml.indexOf(foot);
		if (begin != -1 && end != -1)
		{
			ret = xml.substring(begin + head.length(), end);
		}
		return ret;
	}
}
