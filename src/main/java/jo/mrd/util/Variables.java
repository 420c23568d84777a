package jo.mrd.util;

import com.zalvimex.io.FileLoader;
import com.zalvimex.util.ExtFunctions;

import java.util.Hashtable;

import jo.mrd.midlet.InvalidJadException;

public class Variables {
	private static Hashtable appProperties;
	private static String _filename = "/var.xml";

	
	private Variables() {
	}
	
	public static void loadVariables() throws InvalidJadException {
		InvalidJadException ije = null;

		// The field is set before loading, so a later get call never reloads, even after an error.
		// Every valid line is stored even when an exception follows.
		appProperties = new Hashtable();
		// load the variables file
		String text = FileLoader.loadString(_filename);
		// Now run through the file line by line, breaking each line up
		// into a "name=value" pair.
		String lines[] = ExtFunctions.explode('\n', text);
		for (int lineCount = 0; lineCount < lines.length; lineCount++) {
			String line = lines[lineCount];
			// Lines starting with "//" are comments. Each error replaces the last one, so only the
			// last bad line is reported.
			if (line != null && !line.startsWith("//")) {
				// Only the first '=' splits the line, so values may contain '='. The name is not
				// trimmed, so a space before '=' fails the key check.
				int equalsIndex = line.indexOf("=");
				if (equalsIndex == -1) {
					System.out.println("Unable to to split Manifest line +" + (lineCount + 1) + " " + line);
					ije = new InvalidJadException(28,
							line);
				} else {
					// compute name element
					String name = line.substring(0, equalsIndex);
					if (name != null && name.length() != 0) {
						if (!checkKeyChars(name)) {
							ije = new InvalidJadException(28,
									line);
						} else {

							String value = line.substring(equalsIndex + 1, line.length()).trim();
							// trim surrounding white space
							if (value == null) {
								ije = new InvalidJadException(
										29, name);
							} else {
								if (!checkValueChars(value)) {
									ije = new InvalidJadException(29, name);
								} else {
									Variables.appProperties.put(name, value);
								}
							}
						}
					} else {
						ije = new InvalidJadException(28,
								line);
					}
				}
			}
		}

		if (ije != null) {
			throw ije;
		}
	}
	
	protected static boolean checkKeyChars(String key) {
		// Loop through each character, looking for invalid characters.
		char c[] = key.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Check the Latin-1 control characters. Don't let null through.
			if ((c[i] <= 0x1F) || (c[i] == 0x7F)) {
				return false;
			}

			// Check separators. Again, don't let none through.
			if ((c[i] == '(') || (c[i] == ')') || (c[i] == '<') || (c[i] == '>')
					|| (c[i] == '@') || (c[i] == ',') || (c[i] == ';') || (c[i] == '\'')
					|| (c[i] == '"') || (c[i] == '/') || (c[i] == '?') || (c[i] == '=')
					|| (c[i] == '{') || (c[i] == '}') || (c[i] == ' ') || (c[i] == '\t')) {
				return false;
			}
		}

		return true;
	}
	
	protected static boolean checkValueChars(String value) {
		char[] c = value.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Check the Latin control characters. These may include tab.
			if (((c[i] <= 0x1F) || (c[i] == 0x7F)) && (c[i] != '\t')) {
				return false;
			}
		}

		return true;
	}
	
	public static String get(String key) {
		if (appProperties == null) {
			try {
				loadVariables();
			} catch (InvalidJadException e) {
				e.printStackTrace();
			}
		}
		// Returns null for a key that is absent. getInt and getColor then throw
		// NumberFormatException or NullPointerException.
		return (String)appProperties.get(key);
	}
	
	public static Point getPoint(String key) {
		return new Point(get(key));
	}
	
	public static int getInt(String key) {
		return Integer.parseInt(get(key));
	}
	
	public static int getColor(String key) {
		return Color.createColor(get(key));
	}
}
