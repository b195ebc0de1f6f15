/*
 * A Markdown text entry screen that hands the typed text back to its caller as a result. Setup
 * finds the views, styles the editor live with one shared RxMarkdown configuration and wires the
 * formatting toolbar. After that, the intent's hint and text are applied and the title chosen. The
 * preview item switches between the editor and a rendered read-only view using the same
 * configuration, and back leaves the preview before it leaves the screen.
 */
package com.norvivia.newlms.NoteManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.NoteManager.view.EditScrollView;
import com.norvivia.newlms.NoteManager.view.HorizontalEditScrollView;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.MentionsEffectUpdater;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.yydcdut.rxmarkdown.RxMDConfiguration;
import com.yydcdut.rxmarkdown.RxMDEditText;
import com.yydcdut.rxmarkdown.RxMDTextView;
import com.yydcdut.rxmarkdown.RxMarkdown;
import com.yydcdut.rxmarkdown.syntax.edit.EditFactory;
import com.yydcdut.rxmarkdown.syntax.text.TextFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SimpleNoteProviderActivity extends ManagedActivity
        implements EditScrollView.OnScrollChangedListener {

    protected RxMDEditText mEditText;
    RxMDTextView previewPage;
    public HorizontalEditScrollView mHorizontalEditScrollView;
    RxMDConfiguration rxMDConfiguration;

    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_note);
        // setUpActivity must run first, because loadStrings uses the edit text and toolbar it
        // looks up.
        setUpActivity();
        loadStrings();
        // Applied after loadStrings, so a "title" extra overrides the fixed "Add Message" title it
        // sets.
        if (getIntent().getStringExtra("title") != null)
            this.setTitle(getIntent().getStringExtra("title"));
        initialize();


    }

    public void loadStrings() {
        try {
            // If the hint or the initial text cannot be applied, the error is ignored and the
            // editor starts without it.
            mEditText.setHint(getIntent().getStringExtra("hint"));
        } catch (Exception e) {

        }
        try {
            mEditText.setText(getIntent().getStringExtra("text"));
        } catch (Exception e) {

        }
        this.setTitle("Add Message");
        // The formatting toolbar is shown unless the caller passes showeditor as false.
        mHorizontalEditScrollView.setVisibility(getIntent().getBooleanExtra("showeditor", true) ? View.VISIBLE : View.GONE);

    }

    /**
     * Empty hooks for subclasses. loadActivity runs inside setUpActivity after the edit text is
     * found, but before the toolbar is looked up and the configuration built. initialize runs last
     * in onCreate.
     */
    public void loadActivity() {
    }

    public void initialize() {
    }

    public void setUpActivity() {
        EditScrollView mEditScrollView = findViewById(R.id.edit_scroll);
        mEditScrollView.setOnScrollChangedListener(this);
        previewPage = findViewById(R.id.preview);
        mEditText = findViewById(R.id.edit_md);
        loadActivity();
        MentionsEffectUpdater.Update(this, mEditText);
        mHorizontalEditScrollView = findViewById(R.id.scroll_edit);
        // Header sizes multiply the body text size, from 1.6 for level 1 down to 0.8 for level 6.
        // The colours are ARGB ints.
        rxMDConfiguration = new RxMDConfiguration.Builder(this)
                .setDefaultImageSize(50, 50)
                .setBlockQuotesColor(0xff33b5e5)
                .setHeader1RelativeSize(1.6f)
                .setHeader2RelativeSize(1.5f)
                .setHeader3RelativeSize(1.4f)
                .setHeader4RelativeSize(1.3f)
                .setHeader5RelativeSize(1.2f)
                .setHeader6RelativeSize(0.8f)
                .setHorizontalRulesColor(0xff99cc00)
                .setInlineCodeBgColor(0xffff4444)
                .setCodeBgColor(0x33999999)
                .setTodoColor(0xffaa66cc)
                .setTodoDoneColor(0xffff8800)
                .setUnOrderListColor(0xff00ddff)
                .build();
        // If the toolbar cannot be bound, the exception is swallowed and the editor is still
        // usable.
        try {
            mHorizontalEditScrollView.setEditTextAndConfig(mEditText, rxMDConfiguration, this);
        } catch (Exception e) {

        }
        // Live styling re-renders the Markdown inside the edit text as it is typed.
        RxMarkdown.live(mEditText)
                .config(rxMDConfiguration)
                .factory(EditFactory.create())
                .intoObservable()
                .subscribe();
        setUpListeners();
    }

    void setUpListeners() {
        try {
            previewPage.setOnLinkClickedListener((AutoLinkMode autoLinkMode, String s) -> onTagClicked(autoLinkMode, s));
        } catch (Exception e) {

        }
    }


    @Override
    public void onScrollChanged(int currentHorizontal, int currentVertical, int oldHorizon, int oldVertical) {
        // -1 marks the value as not yet computed. It is set once to one and a half line heights
        // using integer arithmetic, so a 40 px line height gives 60.
        if (mShortestDistance == -1) {
            mShortestDistance = mEditText.getLineHeight() * 3 / 2;
        }
    }

    private int mShortestDistance = -1;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_note, menu);
        // The title edit item is always hidden. The preview icon reflects isPreview, and
        // invalidateOptionsMenu rebuilds it after each toggle.
        menu.findItem(R.id.edititle).setVisible(false);
        if (isPreview) {
            menu.findItem(R.id.preview).setIcon(R.drawable.ic_no_visibility_white_24dp);
        } else {
            menu.findItem(R.id.preview).setIcon(R.drawable.ic_visibility_white_24dp);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            saveNote();

        }
        if (id == R.id.edititle) {
            showTextProviderDialog("What is the new topic?", title, 1, new StringSelectionListener() {
                @Override
                public void onSelection(String selection) {
                    title = selection;
                    // The new title is shown as the subtitle and the note is saved at once, which
                    // also closes the screen.
                    getSupportActionBar().setSubtitle(selection);
                    saveNote();
                }

                @Override
                public void onCancel() {

                }
            });

        }
        if (id == R.id.preview) {
            if (!isPreview)
                showPreview();
            else
                hidePreview();
            // The flag flips after showing or hiding, so it records the state just entered.
            isPreview = !isPreview;
            invalidateOptionsMenu();


        }

        return super.onOptionsItemSelected(item);
    }

    boolean isPreview = false;

    private void showPreview() {

        mEditText.setVisibility(View.GONE);
        previewPage.setVisibility(View.VISIBLE);

        // Renders the current text with the editor's configuration and replaces each literal
        // "320$320" with the width twice. On a render error nothing new is set, so the preview
        // keeps its previous content.
        RxMarkdown.with(mEditText.getText().toString().replace("320$320", getWidth() + "$" + getWidth()), this)
                .config(rxMDConfiguration)
                .factory(TextFactory.create())
                .intoObservable()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CharSequence>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CharSequence charSequence) {
                        previewPage.setText(charSequence, TextView.BufferType.SPANNABLE);
                    }
                });
    }

    private void hidePreview() {

        mHorizontalEditScrollView.setVisibility(View.VISIBLE);
        mEditText.setVisibility(View.VISIBLE);
        previewPage.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In preview, back returns to editing and resets the menu icon instead of leaving.
        if (isPreview) {
            hidePreview();
            isPreview = false;
            invalidateOptionsMenu();
        } else double_press_back();

    }

    public void saveNote() {

        Intent result = new Intent();
        // The result carries the raw Markdown text, not the rendered form.
        result.putExtra("data", mEditText.getText().toString());

        setResult(RESULT_OK, result);
        finish();
    }

}
