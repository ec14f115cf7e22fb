package com.cocos.game;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshAppRunner.class)
public class StartJobsTest {

    @Test
    public void startUpAnswersLoadFirebaseConfig() {
        AppHost host = new AppHost(System.out);
        host.launch();
        host.send("loadFirebaseConfig", "");
        assertNotNull(host.last("onLoadFirebaseConfig"));
    }
}
