/*
 * Starts the host and waits up to twenty seconds for the FadeSplash singleton to become the scene,
 * then checks that the run loop agrees and that config.xml's parsed DOM has a locales child.
 */
package cards;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Start, as the host runs it: config.xml parsed, run loop started, splash reached. */
public class StartTest {
    @Test
    public void startReachesTheSplash() {
        Host.start();
        Object splash = Host.call("jo.mrd.adapter.splash.FadeSplash", null, "instance");
        Host.waitFor(() -> Host.scene() == splash, 20000);
        // Reads the run loop's private current screen, so Host.scene() and RunLoop must report the
        // same object.
        assertSame(splash, Host.field(Host.staticField("com.zalvimex.util.RunLoop", "_instance"), "_currentScreen"));

        Object dom = Host.call("jo.mrd.adapter.MainAdapter", null, "currentDom");
        assertNotNull("config.xml parsed", dom);
        assertNotNull("config.xml has the locales child", Host.call("com.zalvimex.xml.XmlNode", dom, "getChildById", "locales"));
    }
}
