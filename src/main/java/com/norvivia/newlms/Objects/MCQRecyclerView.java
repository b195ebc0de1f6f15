/*
 * Shows a multiple-choice question post as a horizontally paging list inside a feed item view. The
 * constructor hides the plain text and title views, and it shows an "attempt all" strip when the
 * post content is a JSON array with more than one entry. load() then builds one page for the
 * question, one for an overlong title if there is one, and one page per attachment. The question
 * page gets a WebView filled from a raw HTML template, with its placeholders replaced by the
 * current question's text and options. The page calls back into JSInterface, which may play a
 * sound and passes the chosen answer on to saveAns. currentQuestion is shared state, so
 * setUpWebView must set it before createweb formats the HTML.
 */
package com.norvivia.newlms.Objects;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.LinePagerIndicatorDecoration;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.NewViewGenerator;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCQRecyclerView {
    /**
     * The page's JavaScript sees this object as AndroidFunction. Each annotated method forwards
     * its argument to saveAns. The sound variants first read the playsound setting through
     * global.readrec, passing "true" as its second argument.
     */
    public class JSInterface {
        @JavascriptInterface
        public void correct(String any) {
            saveAns(any);


        }

        @JavascriptInterface
        public void wrong(String any) {
            saveAns(any);


        }

        public void showToast(String toast) {


        }

        @JavascriptInterface
        public void playIncorrectSong(String any) {

            if (Global.toBoolean(global.readrec("playsound", "true")))
                activity.playsound(R.raw.incorrect);
            saveAns(any);

        }

        @JavascriptInterface
        public void playCorrectSong(String any) {
            if (Global.toBoolean(global.readrec("playsound", "true")))
                activity.playsound(R.raw.correct);

            saveAns(any);
        }
    }

    /**
     * Holds one placeholder entry per page. Only the count and the positions matter, because
     * getView works out what each page shows from its index alone.
     */
    final ArrayList<String> strings = new ArrayList<>();

    JSInterface js;
    RecyclerView recyclerView;
    Post notification;
    NewViewGenerator newViewGenerator;
    ManagedActivity activity;
    Global global;
    View vi;
    TextView counter;
    boolean clicked = false;
    /**
     * Caches the raw template text so the resource is read only once per instance. Null means the
     * template has not been loaded yet.
     */
    String dHtml = null;
    /**
     * Holds the last fully formatted page. formatHtml rebuilds it, and createweb reads it right
     * afterwards.
     */
    String html = "";
    /**
     * Starts out as an empty question and is replaced in setUpWebView. formatHtml reads it, so
     * content that can't be parsed leaves the earlier value in place.
     */
    Question currentQuestion = new Question();
    /**
     * Wraps the template in a style block that loads the bundled condensed fonts from the app
     * assets, one for body text and one for bold text.
     */
    private String header = "<html><head> <style type=text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/RobotoCondensed-Regular.ttf\")} @font-face {font-family: MyFontBold;src: url(\"file:///android_asset/RobotoCondensed-Bold.ttf\")} body {font-family: MyFont;font-size: medium;text-align: left;} b {font-family: MyFontBold;font-size: medium;text-align: left;}</style></head><body>";
    private String footer = "</body></html>";

    /**
     * Binds to the item view and hides its text and title views. The quiz strip is set up only if
     * the post content parses as a JSON array. Otherwise the exception is swallowed and the strip
     * stays as the layout left it.
     */
    public MCQRecyclerView(NewViewGenerator newViewGenerator, View vi, Post notification) {
        this.recyclerView = vi.findViewById(R.id.recycler);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.notification = notification;
        this.newViewGenerator = newViewGenerator;
        this.activity = newViewGenerator.activity;
        this.global = activity.global;
        this.vi = vi;
        this.counter = (TextView) vi.findViewById(R.id.counter);

        TextView content = (TextView) vi.findViewById(R.id.content);
        content.setVisibility(View.GONE);
        View posttitle = vi.findViewById(R.id.posttitle);
        posttitle.setVisibility(View.GONE);

        try {
            JSONArray jsonArray = new JSONArray(notification.getContent());

            TextView viewquiz = (TextView) vi.findViewById(R.id.textView50);

            // The label shows the length of the array, so an array of three questions reads "+3
            // more. Attempt All".
            viewquiz.setText("+" + jsonArray.length() + " more. Attempt All");

            BlinkLayout blinkLayout = vi.findViewById(R.id.viewquiz);
            // The strip is shown only when there are two or more questions. With a single question
            // it is hidden.
            if (jsonArray.length() > 1) {
                blinkLayout.setVisibility(View.VISIBLE);
            } else {
                blinkLayout.setVisibility(View.GONE);
            }
            blinkLayout.init(activity, blinkLayout);
            blinkLayout.setColor(R.color.gray);
            blinkLayout.setOnClickListener(v -> {

            });
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the page list from scratch each time. Calling it again on a recycled view replaces
     * the adapter instead of adding to it.
     */
    public void load() {

        final TextView counter = (TextView) vi.findViewById(R.id.counter);

        strings.clear();

            // Page 0 is always the question page.
            strings.add("");

        // A very long title gets its own page at index 1. Otherwise the title goes into the share
        // box of the item view, and no extra page is added.
        if (notification.hasVeryLongTitle())
            strings.add("");

        else {


            TextView sharetext = (TextView) vi.findViewById(R.id.sharetext);
            sharetext.setVisibility(View.VISIBLE);

           View sharebox = vi.findViewById(R.id.sharebox);
            sharebox.setVisibility(View.VISIBLE);

           View bline = vi.findViewById(R.id.bline);
            bline.setVisibility(View.GONE);
            sharetext.setText(notification.getTitle());
        }

        // Adds one page per attachment. The loop variable itself is not read, because getView maps
        // positions back to attachment indices.
        for (Attachment atach : notification.getAttachments()) {

            strings.add("");

        }

        // The counter starts on the first page. With a long title and two attachments, size is 4
        // and the counter reads "1/4". The count row is hidden when the question is the only page.
        int size = strings.size();
        counter.setText("1" + "/" + size);
        vi.findViewById(R.id.countlayout).setVisibility(size > 1 ? View.VISIBLE : View.GONE);

        final DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(activity, strings) {

            @Override
            public int getLayout() {
                return R.layout.new_mcq_layout_fragment;
            }

            @Override
            public boolean isFiltered(Object unit, String filter) {

                return false;
            }

            // Maps an adapter position to its content. Position 0 is the question and position 1
            // is the long-title page when there is one. The remaining positions are attachments,
            // offset by one or by two.
            @Override
            public void getView(int position, Object obj, View vi) {

                if (position == 0) {
                    Log.d("bbbbbbbb", "abount to setup webview " + position + ">>>" + notification.hasTitle());
                    setUpWebView(vi);
                } else if (position == 1) {

                    // The long-title page reuses the web layout reset but hides the WebView and
                    // shows the share box instead.
                    if (notification.hasVeryLongTitle()) {
                        loadWebPage(vi);

                        Log.d("bbbbbbbb", "abount to setup title" + " " + position + ">>>" + notification.hasTitle());
                        TextView explanation = (TextView) vi.findViewById(R.id.explanation);


                     View sharebox = vi.findViewById(R.id.sharebox);
                        sharebox.setVisibility(View.VISIBLE);

                     View webview = vi.findViewById(R.id.webview);
                        webview.setVisibility(View.GONE);
                    } else {
                        Log.d("bbbbbbbb", "not abount to setup media view " + position + ">>>" + notification.hasTitle());

                        // Without a long title, position 1 is the first attachment, at index 0.
                        setUpMediaView(position - 1, vi);
                    }
                } else {
                    Log.d("bbbbbbbb", "abount to setup media view " + position + ">>>" + notification.hasTitle());

                    // With a long title, position 3 shows attachment 1. Without one, position 3
                    // shows attachment 2.
                    setUpMediaView(notification.hasVeryLongTitle() ? position - 2 : position - 1, vi);

                }
            }
        };
        // Only MCQ posts page with snapping and a line indicator. Other post types just drop any
        // fling handling and decoration left from before.
        if (notification.getType().equalsIgnoreCase("MCQ")) {
            // PagerSnapHelper.attachToRecyclerView throws if a fling listener is already set.
            // Clearing the listener first lets a recycled view be attached again.
            recyclerView.setOnFlingListener(null);
            LinePagerIndicatorDecoration pagerIndicatorDecoration;
            final PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
            pagerIndicatorDecoration = new LinePagerIndicatorDecoration(activity);
            // The counter text is the new position plus one, then "/" and the listener's second
            // argument. Swiping to index 1 shows "2/" followed by that value.
            pagerIndicatorDecoration.setOnPositionChangeListener(size, (position, oldPosition) -> counter.setText((position + 1) + "/" + oldPosition));


            try {
                // Removes the decoration left by an earlier load of this recycled view, so
                // indicators don't stack. The catch covers a view with no decoration yet, where
                // index 0 is out of range.
                recyclerView.removeItemDecorationAt(0);
            } catch (Exception e) {

            }
            // Inserted at index 0, so the next load's removeItemDecorationAt(0) finds and removes
            // it.
            recyclerView.addItemDecoration(pagerIndicatorDecoration, 0);
        } else {
            recyclerView.setOnFlingListener(null);
            try {
                recyclerView.removeItemDecorationAt(0);
            } catch (Exception e) {

            }
        }


        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(adapter.getHorizontalLayoutManager());
    }

    /**
     * Turns a page into an attachment page by inserting the attachment item layout into addlayout
     * and hiding jgf. The position here is the attachment index, not the adapter position.
     */
    private void setUpMediaView(int position, View fragView) {
        LinearLayout attachment = fragView.findViewById(R.id.addlayout);

        newViewGenerator.insertLayout(attachment, R.layout.new_blue_attachment_item);

        fragView.findViewById(R.id.jgf).setVisibility(View.GONE);

        Attachment nb = notification.getAttachments().get(position);


    }

    /**
     * Parses the content first as a single question object. If that fails, it parses an array and
     * takes its first element. If both fail, currentQuestion keeps its previous value.
     */
    private void setUpWebView(View fragView) {
        WebView webView = fragView.findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);

        loadWebPage(fragView);

        try {
            currentQuestion = new Question(new JSONObject((notification.getContent())));

        } catch (JSONException ex) {
            try {
                JSONArray json = new JSONArray(notification.getContent());


                // Only the first question of an array is shown on this page.
                JSONObject object = json.getJSONObject(0);
                currentQuestion = new Question(object);
            } catch (Exception q) {
            }
        }

        // Must come after the parse, because createweb formats the HTML from currentQuestion.
        createweb(webView);
    }

    /**
     * Resets a recycled page to the web layout. It shows jgf and clears any attachment views that
     * setUpMediaView inserted into addlayout.
     */
    private void loadWebPage(View fragView) {
        fragView.findViewById(R.id.jgf).setVisibility(View.VISIBLE);
        ((LinearLayout) fragView.findViewById(R.id.addlayout)).removeAllViews();


    }

    /**
     * Reads the question template from raw resources on the first call and returns the cached text
     * on later calls.
     */
    String getRawHtml() {
        String text;
        if (dHtml == null) {
            InputStream htmlStream = activity.getResources().openRawResource(
                    R.raw.question);
            InputStreamReader htmlInput = new InputStreamReader(htmlStream);
            text = global.Input2string(htmlInput);

            dHtml = text;
        } else
            text = dHtml;
        return text;
    }

    /**
     * Builds html by replacing the template's literal placeholders. The checked and colour edits
     * must run before the option texts are filled in, because they match on the literal "Option X"
     * values and the option ids that the later replacements overwrite.
     */
    void formatHtml(WebView webView, String answer) {
        html = getRawHtml();

        html = global.replaceAll(html, "Question", Global.createNewLine(currentQuestion.getQuestion()));

        // When option E is blank, its block is swapped for a hidden empty div. The line breaks
        // after D and E are also dropped, so no empty fifth row appears. This matches literal
        // template text, so it must run before the placeholders are filled.
        if (currentQuestion.getOptionE().trim().length() < 1) {
            html = html.replace("<div onClick=\"blink(e)\" id='myoptione' style='padding:5px;'><input name='option' enabled type='radio' id='optione' onClick=\"blink(e)\" value='Option E' />Option E</div><br>", "<div onClick=\"blink(e)\" id='myoptione' style='padding:0px;display:none'></div>");

            html = html.replace("Option D</div><br>", "Option D</div>");

            html = html.replace("Option E</div><br>", "Option E</div>");


        }

        try {

            // An empty answer, which is what createweb passes, matches no case, so no option is
            // checked or coloured.
            switch (answer) {
                case "a":

                    html = global.replaceAll(html, "value='Option A'", " checked value='Option A'");

                    break;
                case "b":
                    html = global.replaceAll(html, "value='Option B'", " checked value='Option B'");

                    break;


                case "c":

                    html = global.replaceAll(html, "value='Option C'", " checked value='Option C'");

                    break;
                case "d":

                    html = global.replaceAll(html, "value='Option D'", " checked value='Option D'");

                    break;
                case "e":

                    html = global.replaceAll(html, "value='Option E'", " checked value='Option E'");

                    break;
            }


            // The chosen option turns green when it equals the correct answer, ignoring case, and
            // red otherwise. For example, answer "b" with a correct answer of "B" turns green.
            switch (answer) {
                case "a":
                    if (currentQuestion.getAnswer().equalsIgnoreCase(answer))
                        html = global.replaceAll(html, "id='myoptiona' style='padding:5px;'", "id='myoptiona' style='padding:5px;color:green'");
                    else
                        html = global.replaceAll(html, "id='myoptiona' style='padding:5px;'", "id='myoptiona' style='padding:5px;color:red'");

                    break;
                case "b":
                    if (currentQuestion.getAnswer().equalsIgnoreCase(answer))
                        html = global.replaceAll(html, "id='myoptionb' style='padding:5px;'", "id='myoptionb' style='padding:5px;color:green'");
                    else
                        html = global.replaceAll(html, "id='myoptionb' style='padding:5px;'", "id='myoptionb' style='padding:5px;color:red'");


                    break;

                case "c":
                    if (currentQuestion.getAnswer().equalsIgnoreCase(answer))
                        html = global.replaceAll(html, "id='myoptionc' style='padding:5px;'", "id='myoptionc' style='padding:5px;color:green'");
                    else
                        html = global.replaceAll(html, "id='myoptionc' style='padding:5px;'", "id='myoptionc' style='padding:5px;color:red'");

                    break;
                case "d":
                    if (currentQuestion.getAnswer().equalsIgnoreCase(answer))
                        html = global.replaceAll(html, "id='myoptiond' style='padding:5px;'", "id='myoptiond' style='padding:5px;color:green'");
                    else
                        html = global.replaceAll(html, "id='myoptiond' style='padding:5px;'", "id='myoptiond' style='padding:5px;color:red'");

                    break;
                case "e":
                    if (currentQuestion.getAnswer().equalsIgnoreCase(answer))
                        html = global.replaceAll(html, "id='myoptione' style='padding:5px;'", "id='myoptione' style='padding:5px;color:green'");
                    else
                        html = global.replaceAll(html, "id='myoptione' style='padding:5px;'", "id='myoptione' style='padding:5px;color:red'");
                    break;


            }


        } catch (Exception ex) {


        }


        try {
            html = global.replaceAll(html, "Option A", Global.createNewLine(currentQuestion.getOptionA()));

        } catch (Exception ex) {
        }

        try {
            html = global.replaceAll(html, "Option B", Global.createNewLine(currentQuestion.getOptionB()));

        } catch (Exception ex) {
        }

        try {
            html = global.replaceAll(html, "Option C", Global.createNewLine(currentQuestion.getOptionC()));

        } catch (Exception ex) {
        }

        try {
            html = global.replaceAll(html, "Option D", Global.createNewLine(currentQuestion.getOptionD()));

        } catch (Exception ex) {
        }

        try {
            html = global.replaceAll(html, "Option E", Global.createNewLine(currentQuestion.getOptionE()));

        } catch (Exception ex) {
        }

        if (currentQuestion.getOptionE().trim().length() < 1) {
            webView.loadUrl("javascript:document.getElementById('myoptione').innerHTML='';");
        }

        // Falls back to "A" when the answer can't be read. The value replaces the template's ans =
        // "C" assignment, so a correct answer of "d" becomes ans = "D".
        String ans = "A";
        try {
            ans = (currentQuestion.getAnswer().toUpperCase());
        } catch (Exception ex) {
        }


        try {
            html = global.replaceAll(html, "ans = \"C\"", "ans = " + "\"" + ans + "\"");
        } catch (Exception ex) {
        }

        // Wraps the page in the font header and footer, then in a 12pt div.
        html = header + html + footer;


        String fontSize = "12";
        html = wrapHTML(html, fontSize);
    }

    /**
     * Trims the html before placing it in a div with the given point size.
     */
    private String wrapHTML(String html, String font) {
        return "<div class='small' style='font-size: " + font + "pt'>"
                + html.trim() + "</div>";
    }

    /**
     * Enables JavaScript and registers JSInterface as AndroidFunction. It then formats the page
     * with no answer selected and loads it behind a MathJax setup that typesets TeX in the
     * question.
     */
    void createweb(WebView webView) {
        System.gc();
        js = new JSInterface();

        webView.getSettings().setJavaScriptEnabled(true);
        // Turn off the on screen zoom controls
        webView.getSettings().setBuiltInZoomControls(
                false);

        // Name of the object that is injected into the page's JavaScript
        webView.addJavascriptInterface(js, "AndroidFunction");
        // Returning true marks every console message as handled, so they skip the default console
        // reporting.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                int line = consoleMessage.lineNumber();
                String sid = consoleMessage.sourceId();

                return true;
            }


        };
        webView.setWebChromeClient(webChromeClient);


        formatHtml(webView, "");


        // Places the formatted html in a span with id math. Before it come the MathJax
        // configuration, the MathJax script from the app assets, and an error handler that logs
        // script errors to the console and returns true.
        webView.loadDataWithBaseURL("http://bar",
                "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false, showProcessingMessages: true, messageStyle: \"simple\", jax: ['input/TeX','output/HTML-CSS'], extensions: ['tex2jax.js'], TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] } });</script><script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script><script type='text/javascript'>window.onerror = function(msg, url, line, col, error) {  var extra = !col ? '' : '\ncolumn: ' + col;extra += !error ? '' : '\nerror: ' + error;console.log('Error: ' + msg + '\nurl: ' + url + '\nline: ' + line + extra);var suppressErrorAlert = true;return suppressErrorAlert;};</script><span id='math'>" + html + "</span>",
                "text/html",
                "utf-8", "");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (currentQuestion.getOptionE().trim().length() < 1) {
                }
            }
        });
    }

    void saveAns(String answer) {

    }
}
