/*
 * Keeps one process-wide flag that says whether a game is running. The flag is reached through a
 * lazily created shared instance, and it stays false until setGameRunning is called.
 */
package com.valnorex.rakuten.helper;

public class GameHelper {

    private static GameHelper instance;
    private boolean isGameRunning = false;

    public static GameHelper getInstance() {
        if (instance == null) {
            instance = new GameHelper();
        }
        return instance;
    }

    public boolean isGameRunning() {
        return isGameRunning;
    }

    public void setGameRunning(boolean gameRunning) {
        isGameRunning = gameRunning;
    }

}
