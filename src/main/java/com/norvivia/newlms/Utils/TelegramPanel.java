/*
 * Wires a chat-style input bar into the Toolbar with id panel: a live-markdown RxMDEditText, an
 * emoji button, and a menu with attach and mic/send items. Both constructors find the panel, set
 * up the menu and the input, and then call configureEditText last, so its input type and 10-line
 * cap override the earlier settings. A text watcher swaps the mic icon for a send icon when text
 * appears and back when the field empties, using mToogleIcon so the swap to send animates only
 * once. showOnlySendButton pins the send state. Taps are forwarded to the
 * TelegramPanelEventListener.
 */
package com.norvivia.newlms.Utils;

import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.yydcdut.rxmarkdown.RxMDEditText;
import com.yydcdut.rxmarkdown.RxMarkdown;
import com.yydcdut.rxmarkdown.syntax.edit.EditFactory;

public class TelegramPanel {

    private static final String TAG = "TelegramPanel";
    private ManagedActivity mActivity;
    private Toolbar mBottomPanel;
    private LinearLayout mCurtain;
    private RxMDEditText mInput;
    private ImageView emojiButton;
    private TelegramPanelEventListener mListener;

    private Boolean mToogleIcon = true;
    private Boolean isEmojiKeyboardVisible = false;
    boolean onlySendButton = false;

    /**
     * Looks the panel up under the given view rather than in the activity's layout.
     */
    public TelegramPanel(ManagedActivity activity, View itemView, TelegramPanelEventListener listener) {
        mActivity = activity;
        mBottomPanel = itemView.findViewById(R.id.panel);
        initBottomPanel();
        setInputConfig();
        setOnBackPressed();
        mInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mListener = listener;
        // Subscribes RxMarkdown to the input so markdown is styled as the user types; the
        // subscription is not kept.
        RxMarkdown.live(mInput)
                .factory(EditFactory.create())
                .intoObservable()
                .subscribe();
        configureEditText();

    }


    public TelegramPanel(ManagedActivity activity, TelegramPanelEventListener listener) {
        mActivity = activity;
        mBottomPanel = activity.findViewById(R.id.panel);
        initBottomPanel();
        setInputConfig();
        setOnBackPressed();
        mInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // This 6-line limit is replaced by setMaxLines(10) in configureEditText, which runs
        // afterwards.
        mInput.setMaxLines(6);
        mInput.setMaxEms(6);

        mListener = listener;
        RxMarkdown.live(mInput)
                .factory(EditFactory.create())
                .intoObservable()
                .subscribe();
        configureEditText();

    }

    private void configureEditText() {

        mInput.setSingleLine(false);
        // IME_FLAG_NO_ENTER_ACTION keeps Enter inserting a newline instead of firing an editor
        // action.
        mInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        mInput.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mInput.setMaxLines(10);

        mInput.setVerticalScrollBarEnabled(true);
        // Lets the field scroll its own text once it grows past the 10-line cap.
        mInput.setMovementMethod(ScrollingMovementMethod.getInstance());
        mInput.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
    }


    private void initBottomPanel() {
        // 0xFFffffff is opaque white.
        mBottomPanel.setTitleTextColor(0xFFffffff);
        mBottomPanel.inflateMenu(R.menu.telegram_menu);


        // Both branches close the curtain. Only when isEmojiKeyboardVisible is false does the tap
        // also set it true, through showEmojiKeyboard(0).
        mBottomPanel.setNavigationOnClickListener(view -> {
            if (isEmojiKeyboardVisible) {
                closeCurtain();
            } else {
                closeCurtain();
                showEmojiKeyboard(0);
            }
        });

        mBottomPanel.setOnMenuItemClickListener(menuItem -> {
            if (mListener != null) {
                if (menuItem.getItemId() == R.id.action_attach)
                    mListener.onAttachClicked();
                else if (menuItem.getItemId() == R.id.action_mic) {
                    // The mic item doubles as send: empty text calls onMicClicked and any text
                    // calls onSendClicked. The choice depends only on the text, not on which icon
                    // is showing.
                    if (mInput.getText().toString().equals("")) {
                        mListener.onMicClicked();
                    } else
                        mListener.onSendClicked();
                }
                // The tap is consumed only when a listener is set.
                return true;
            }
            return false;
        });
    }


    private void setInputConfig() {
        mInput = mBottomPanel.findViewById(R.id.input);
        emojiButton = mBottomPanel.findViewById(R.id.button_emoticon);
        // mListener is read at tap time, so the listener assigned after setInputConfig in the
        // constructors is the one used.
        emojiButton.setOnClickListener(view -> mListener.onEmojiClicked());
        MentionsEffectUpdater.Update(mActivity, mInput);
        mInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                final MenuItem micButton = mBottomPanel.getMenu().findItem(R.id.action_mic);
                // mToogleIcon true means the bar is in its attach-and-mic state. The first
                // non-empty change clears it, so later keystrokes do not replay the animation.
                if (!mInput.getText().toString().equals("") && mToogleIcon) {
                    mToogleIcon = false;
                    mBottomPanel.findViewById(R.id.action_attach).animate().scaleX(0).scaleY(0).setDuration(150).start();
                    // withEndAction needs API 16. Below that, attach still shrinks but the mic
                    // icon is never swapped.
                    if (Build.VERSION.SDK_INT >= 16)
                        mBottomPanel.findViewById(R.id.action_mic).animate().scaleX(0).scaleY(0).setDuration(75).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The icon is swapped while the item is scaled to 0, then grown
                                // back, making a 75 ms out and 75 ms in flip.
                                micButton.setIcon(R.drawable.ic_send_telegram);
                                mBottomPanel.findViewById(R.id.action_mic).animate().scaleX(1).scaleY(1).setDuration(75).start();
                            }
                        }).start();
                } else if (mInput.getText().toString().equals("")) {
                    // In send-only mode, emptying the field keeps the send icon and the hidden
                    // attach item.
                    if (onlySendButton) {
                        return;
                    }
                    mToogleIcon = true;
                    mBottomPanel.findViewById(R.id.action_attach).animate().scaleX(1).scaleY(1).setDuration(150).start();
                    if (Build.VERSION.SDK_INT >= 16)
                        mBottomPanel.findViewById(R.id.action_mic).animate().scaleX(0).scaleY(0).setDuration(75).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                micButton.setIcon(R.drawable.ic_action_mic);
                                mBottomPanel.findViewById(R.id.action_mic).animate().scaleX(1).scaleY(1).setDuration(75).start();
                            }
                        }).start();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });
    }

    private void setOnBackPressed() {
    }


    private void closeCurtain() {

    }

    private void openCurtain() {

    }

    public void showOnlySendButton() {
        onlySendButton = true;
        // Clearing mToogleIcon stops the watcher's non-empty branch from animating again.
        mToogleIcon = false;
        final MenuItem micButton = mBottomPanel.getMenu().findItem(R.id.action_mic);

        mBottomPanel.findViewById(R.id.action_attach).animate().scaleX(0).scaleY(0).setDuration(150).start();
        if (Build.VERSION.SDK_INT >= 16)
            mBottomPanel.findViewById(R.id.action_mic).animate().scaleX(0).scaleY(0).setDuration(75).withEndAction(new Runnable() {
                @Override
                public void run() {
                    micButton.setIcon(R.drawable.ic_send_telegram);
                    mBottomPanel.findViewById(R.id.action_mic).animate().scaleX(1).scaleY(1).setDuration(75).start();
                }
            }).start();

    }


    /**
     * Sleeps on the calling thread when the delay is positive; the only caller here passes 0. Only
     * the flag changes, and no keyboard view is shown.
     */
    private void showEmojiKeyboard(int delayMillis) {
        if (delayMillis > 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isEmojiKeyboardVisible = true;
    }

    private void hideEmojiKeyboard(int delayMillis) {
        if (delayMillis > 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isEmojiKeyboardVisible = false;
    }

    public void setListener(TelegramPanelEventListener listener) {
        mListener = listener;
    }

    public String getText() {
        return mInput.getText().toString();
    }

    public RxMDEditText getEmojiEditText() {
        return mInput;
    }

    public void setHint(String string) {
        mInput.setHint(string);
    }

    public void setText(String text) {
        mInput.setText(text);
    }

}
