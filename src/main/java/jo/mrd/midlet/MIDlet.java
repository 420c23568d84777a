/*
 * An empty abstract base that brings the platform MIDlet class into this package.
 */
package jo.mrd.midlet;

public abstract class MIDlet extends javax.microedition.midlet.MIDlet
{
}
