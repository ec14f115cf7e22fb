// Stand-in for the Cocos engine's CocosActivity: an Activity whose content root is a FrameLayout
// (id contentViewId) where the engine would put its game surface.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class CocosActivity extends Activity {
    protected int contentViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CocosHelper.sActivity = this;
        FrameLayout root = new FrameLayout(this);
        contentViewId = View.generateViewId();
        root.setId(contentViewId);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CocosHelper.sActivity == this) {
            CocosHelper.sActivity = null;
        }
    }
}
