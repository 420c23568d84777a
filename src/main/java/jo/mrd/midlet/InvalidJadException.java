/*
 * An IOException carrying an integer reason, shown in its message as "Reason = n", plus optional
 * extra text.
 */
package jo.mrd.midlet;

import java.io.IOException;

public class InvalidJadException
    extends IOException {
	private int reason;
    private String extraData = null;

    public InvalidJadException(int reason) {
        super("Reason = " + reason);
        this.reason = reason;
    }

    public InvalidJadException(int reason, String extraData) {
        this(reason);
        this.extraData = extraData;
    }
}
