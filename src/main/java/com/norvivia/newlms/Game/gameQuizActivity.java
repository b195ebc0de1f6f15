/*
 * Shows one multiple-choice question at a time in a WebView, inside a dialog that cannot be
 * cancelled and sits over SnakeGameActivity, and steps through that activity's questionArrayList.
 * onCreate picks the first question, and createweb then registers a JSGameInterface as
 * "AndroidFunction". It fills the raw question template through createHtml and loads the result
 * with MathJax scripts. The page's answer reaches Java through processScores, which hands it to
 * onAnswerClickedListener. next() moves the static counter forward, wrapping to the start, and
 * showQuestion rebuilds the whole page for the new question.
 */
package com.norvivia.newlms.Game;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvivia.newlms.Exams.JSGameInterface;
import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.OnAnswerClickedListener;
import com.norvivia.newlms.R;

import java.io.InputStream;
import java.io.InputStreamReader;

public class gameQuizActivity extends Dialog {
    /**
     * Index into questionArrayList for next() and showQuestion; being static, it is shared by
     * every dialog instance and keeps its value after a dialog closes.
     */
    public static int counter = 0;
    public static TextView title;
    final SnakeGameActivity snakeGameActivity;
    JSGameInterface js;
    Question currentQuestion;
    Global global;
    WebView webview;
    /**
     * Cached template text; stays null until the first getRawHtml call reads the raw resource.
     */
    String dHtml = null;
    String html = "";
    /**
     * The default listener does nothing, so answers are dropped until setOnAnswerClickedListener
     * installs a real one.
     */
    OnAnswerClickedListener onAnswerClickedListener = new OnAnswerClickedListener() {
        @Override
        public void onAnswerClicked(boolean correct) {

        }

        @Override
        public void onFinish() {

        }
    };

    public gameQuizActivity(SnakeGameActivity activity) {
        super(activity);
        // The no-title feature is requested in the constructor so that it comes before
        // setContentView in onCreate, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        snakeGameActivity = activity;
        // Back presses and outside taps do not dismiss the dialog.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_quiz);
        global = ((ManagedActivity) ManagedActivity.getInstance()).global;
        // Always starts at index 0 whatever counter holds; an empty list throws here.
        currentQuestion = snakeGameActivity.questionArrayList.get(0);
        webview = findViewById(R.id.webView);
        js = new JSGameInterface(snakeGameActivity, this);
        createweb();

    }

    /**
     * Reads the raw question template once and caches it; later calls return the cached string,
     * and because Java strings are immutable createHtml always starts from an unmodified template.
     */
    String getRawHtml() {
        InputStream inputStream;
        if (dHtml == null) {
            inputStream = snakeGameActivity.getResources().openRawResource(R.raw.question);
            InputStreamReader inputReader = new InputStreamReader(inputStream);

            dHtml = global.Input2string(inputReader);
        }
        return dHtml;

    }

    /**
     * Builds html by swapping literal placeholder words in the template for the current question's
     * text, options and answer.
     */
    void createHtml() {

        html = getRawHtml();
        html = global.replaceAll(html, "Question", currentQuestion.getQuestion());
        try {
            // Each option sits in its own try, so an option whose getter or replacement throws
            // leaves its placeholder text in the page while the rest is still filled.
            html = global.replaceAll(html, "Option A", currentQuestion.getOptionA());
        } catch (Exception e) {
        }

        try {
            html = global.replaceAll(html, "Option B", currentQuestion.getOptionB());
        } catch (Exception e) {
        }
        try {
            html = global.replaceAll(html, "Option C", currentQuestion.getOptionC());
        } catch (Exception e) {
        }
        try {
            html = global.replaceAll(html, "Option D", currentQuestion.getOptionD());
        } catch (Exception e) {
        }
        try {
            html = global.replaceAll(html, "Option E", currentQuestion.getOptionE());
        } catch (Exception e) {
        }

        // A blank option E clears the element with id 'myoptione' by running a javascript: URL in
        // the WebView.
        if (currentQuestion.getOptionE().trim().length() < 1) {
            webview.loadUrl("javascript:document.getElementById('myoptione').innerHTML='';");

        }

        // Falls back to "A" when getAnswer throws.
        String rightAns = "A";
        try {
            rightAns = currentQuestion.getAnswer();
        } catch (Exception e) {
        }

        try {
            // Rewrites the template's script assignment ans = "C" to the real answer, e.g. answer
            // "B" gives ans = "B", so the page judges answers against the right option.
            html = global.replaceAll(html, "ans = \"C\"", "ans = \"" + rightAns + "\"");
        } catch (Exception e) {
        }

        try {
            // As Java literals these are two backslashes and one backslash.
            html = global.replaceAll(html, "\\\\", "\\");
        } catch (Exception e) {
        }


    }


    /**
     * Passes only the correctness flag on to the listener.
     */
    @JavascriptInterface
    public void processScores(boolean correct, String correctString) {

        onAnswerClickedListener.onAnswerClicked(correct);
    }

    public void setOnAnswerClickedListener(OnAnswerClickedListener onAnswerClickedListener) {
        this.onAnswerClickedListener = onAnswerClickedListener;
    }

    @JavascriptInterface
    void createweb() {

        // Requests a garbage collection before each page rebuild.
        System.gc();
        js = new JSGameInterface(snakeGameActivity, this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);

        // The page reaches the interface object as window.AndroidFunction.
        webview.addJavascriptInterface(js, "AndroidFunction");


        // Returning true marks every console message as handled, including the errors that the
        // page's window.onerror writes to the console.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                String message = cm.message();
                String source = cm.lineNumber() + ":" + cm.sourceId();

                return true;
            }
        });


        // Must run before the load below, which reads the html field.
        createHtml();


        // Loads the filled question inside a span with id 'math', after a MathJax TeX
        // configuration, the local MathJax script and a window.onerror handler that logs errors
        // and returns true to suppress the default error report.
        webview.loadDataWithBaseURL("http://bar", "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false, jax: ['input/TeX','output/HTML-CSS'], extensions: ['tex2jax.js'], TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] } });</script><script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script><script type='text/javascript'>window.onerror = function(msg, url, line, col, error) {  var extra = !col ? '' : '\ncolumn: ' + col;extra += !error ? '' : '\nerror: ' + error;console.log('Error: ' + msg + '\nurl: ' + url + '\nline: ' + line + extra);var suppressErrorAlert = true;return suppressErrorAlert;};</script><span id='math'>" + html + "</span>", "text/html", "utf-8", "");

    }

    public void next() {

        try {
            // Without a valid subscription, once counter is above 5 (e.g. 6) the reactivation
            // dialog is shown instead, its action finishes the game activity, and the question
            // does not advance.
            if (!snakeGameActivity.hasValidSubscription()) {
                if (counter > 5) {
                    snakeGameActivity.showSubscriptionReactivationDialog(view -> snakeGameActivity.finish());
                    return;

                }

            }

            // Wraps after the last question: with 4 questions, counter 3 goes back to 0 and
            // anything lower is incremented; any exception, such as from an empty list, is
            // swallowed.
            if ((counter == (snakeGameActivity.questionArrayList.size() - 1))) {
                counter = 0;
                showQuestion();

            } else {
                counter++;
                showQuestion();

            }
        } catch (Exception e) {

        }

    }

    /**
     * Loads the question at counter and rebuilds the WebView page for it.
     */
    private void showQuestion() {
        currentQuestion = snakeGameActivity.questionArrayList.get(counter);
        createweb();
    }




}
