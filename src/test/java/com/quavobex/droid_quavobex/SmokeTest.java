package com.quavobex.droid_quavobex;

import com.quavobex.droid_quavobex.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class SmokeTest extends AppTestBase {
    @Test
    public void opens() throws Exception {
        MainActivity main = signInToMain("alice").get();
        waitUntil(() -> main.recCoins.size() > 3);
        assertNotNull(main);
    }
}
