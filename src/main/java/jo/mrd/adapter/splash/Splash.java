/*
 * Base for splash scenes: supplies empty show, hide and resize hooks and holds the NextScene
 * callback that picks the scene after the splash.
 */
package jo.mrd.adapter.splash;

import com.zalvimex.ui.Scene;

public abstract class Splash implements Scene {
    public interface NextScene {
        public Scene nextScene();
    }

    // Scene to show after the splash
    protected NextScene _next = null;

    public void showNotify() {

    }

    public void sizeChanged(int w, int h) {

    }

    public void hideNotify() {

    }

    public void setNextScene(final NextScene nextScene) {
        _next = nextScene;
    }
}
