/*
 * Carries a message string plus an optional flag or file list. Which constructor is used decides
 * which extra is filled.
 */
package com.eltavik.dailyscreen;

public class MessageEvent {

    private String message = "";

    private boolean startScreen; //开始录屏
    private boolean pauseScreen; //暂停录屏

    /**
     * Stays null unless the file-array constructor is used.
     */
    private String[] files;

    public MessageEvent(String message) {
        this.message = message;
    }

    /**
     * Only the message "startScreen" sets startScreen. Any other message sets pauseScreen instead.
     * A null message throws at equals.
     */
    public MessageEvent(String message, boolean value) {
        this.message = message;
        if (message.equals("startScreen"))
            this.startScreen = value;
        else
            this.pauseScreen = value;
    }

    public MessageEvent(String message, String[] files) {
        this.message = message;
        this.files = files;
    }

    public String[] getFiles() {
        return this.files;
    }

    public String getMessage() {
        return message;
    }

    public boolean getPauseScreen() {
        return pauseScreen;
    }

    public boolean getStartScreen() {
        return startScreen;
    }
}
