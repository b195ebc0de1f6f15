/*
 * Callbacks for the attach, mic, send and emoji controls of TelegramPanel.
 */
package com.norvivia.newlms.Utils;

public interface TelegramPanelEventListener {

    void onAttachClicked();

    void onMicClicked();

    void onSendClicked();

    void onEmojiClicked();
}
