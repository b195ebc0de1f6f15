/*
 * Keeps an editable text and a typeset preview in step: every edit rebuilds the WebView page with
 * MathJax around the text. The Done menu item returns the edited text with the field "id" passed
 * back unchanged, so the caller knows which field to fill. Leaving without Done sets no RESULT_OK.
 */
package com.norvivia.newlms.Exams;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

/**
 * Edits one field of a question (QuestionBankFragment, request 45509) as text with TeX maths
 * between \( \) or $$ $$, and shows it typeset with MathJax as it is typed. Extras: "data" the
 * text, "id" which field it is, "title" the field's name; Done returns "data" and "id".
 */
public class MathJaxEditorActivity extends ManagedActivity {

    EditText editor;
    WebView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_math_jax_editor);
        String title = getIntent().getStringExtra("title");
        setTitle(title == null ? "Maths Editor" : title);
        editor = findViewById(R.id.editor);
        preview = findViewById(R.id.preview);
        // Without JavaScript, MathJax never runs and the preview shows raw TeX.
        preview.getSettings().setJavaScriptEnabled(true);
        String data = getIntent().getStringExtra("data");
        editor.setText(data == null ? "" : data);
        // Each change reloads the whole preview page, including the MathJax script.
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showPreview(s.toString());
            }
        });
        // The text was set before the listener was added, so that first setText drew no preview;
        // this call draws it.
        showPreview(editor.getText().toString());
    }

    /**
     * The same MathJax page the quiz screens use (file:///android_asset/MathJax).
     */
    void showPreview(String text) {
        // HTML collapses line breaks, so newlines become <br/>. Other markup in the text is passed
        // through as HTML.
        String html = text.replace("\n", "<br/>");
        // The MathJax script is loaded from the app's assets. tex2jax then typesets the delimited
        // maths inside the "math" span.
        preview.loadDataWithBaseURL("http://bar", "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false, messageStyle: \"none\", jax: ['input/TeX','output/HTML-CSS'], extensions: ['tex2jax.js'], TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] } });</script><script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script><span id='math'>" + html + "</span>", "text/html", "utf-8", "");
    }

    void done() {
        Intent intent = new Intent();
        intent.putExtra("data", editor.getText().toString());
        // Echoed back unchanged, so the caller can tell which field this text belongs to.
        intent.putExtra("id", getIntent().getStringExtra("id"));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_math_jax_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
