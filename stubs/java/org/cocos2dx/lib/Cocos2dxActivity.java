// Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not in this repo): an Activity
// that shows the view from onCreateView(), and remembers the activity from its construction on.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    public Cocos2dxActivity() {
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    /**
     * Abstract here, unlike cocos2d-x, which supplies a default GL view.
     */
    public abstract Cocos2dxGLSurfaceView onCreateView();
}
