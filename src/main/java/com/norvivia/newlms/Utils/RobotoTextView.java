/*
 * Text view that applies a Roboto Condensed font from the app assets according to a font-type
 * attribute, and routes every text-change notification through one internal watcher. Only that
 * watcher is registered with the base class. Watchers added by callers are kept in a private list
 * and called from it, which lets afterTextChanged rewrite the text through WhatsappViewCompat
 * before callers see the final Editable.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.norvivia.newlms.R;

import java.util.ArrayList;

public class RobotoTextView extends AppCompatTextView {

    final private int defaultDimension = 0;
    /**
     * Caller-supplied watchers, created on the first add; duplicates are kept, and each remove
     * drops only the first match.
     */
    private ArrayList<TextWatcher> mListeners;

    final private int TYPE_BOLD = 1;
    final private int TYPE_ITALIC = 2;
    final private int TYPE_BOLD_ITALIC = 3;
    /**
     * Value of attribute index 1: 1 is bold, 2 is italic, 3 is bold italic, and anything else,
     * including the absent default 0, is normal.
     */
    private int fontType;

    public RobotoTextView(Context context) {
        super(context);
        init(context,null,android.R.attr.textViewStyle);
    }

    public RobotoTextView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context,attrs,android.R.attr.textViewStyle);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs);
        init(context,attrs,defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // mEditTextWatcher has a field initializer, which runs after the super constructor returns
        // and before this body, so it is already non-null here; passing it takes the super branch
        // of the override below.
        addTextChangedListener(mEditTextWatcher);

        TypedArray a=getContext().obtainStyledAttributes(
                attrs,
                R.styleable.robotofont,
                defStyle, 0);
        // index 1 of the robotofont styleable holds the font type
        fontType=a.getInt(1, defaultDimension);
        a.recycle();

        // Both typefaces are loaded from assets on every construction; only bold uses the bold
        // file, while italic and bold italic style the regular file.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Regular.ttf");
        Typeface tfb = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Bold.ttf");

        if(fontType==TYPE_BOLD){
            setTypeface(tfb, Typeface.BOLD);
        }else if(fontType==TYPE_ITALIC){
            setTypeface(tf, Typeface.ITALIC);
        }else if(fontType==TYPE_BOLD_ITALIC){
            setTypeface(tf, Typeface.BOLD_ITALIC);
        }else{
            setTypeface(tf, Typeface.NORMAL);
        }

    }

    private void sendBeforeTextChanged(CharSequence text, int start, int before, int after) {
        if (mListeners != null) {
            for (int i=0; i<mListeners.size(); i++) {
                mListeners.get(i).beforeTextChanged(text, start, before, after);
            }
        }
    }

    private void sendOnTextChanged(CharSequence text, int start, int before, int after) {
        if (mListeners != null) {
            for (int i=0; i<mListeners.size(); i++) {
                mListeners.get(i).onTextChanged(text, start, before, after);
            }
        }
    }

    private void sendAfterTextChanged(Editable text) {
        if (mListeners != null) {
            for (int i=0; i<mListeners.size(); i++) {
                mListeners.get(i).afterTextChanged(text);
            }
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // An identity comparison picks the route: only the internal watcher reaches the base
        // TextView, and every other watcher goes into mListeners.
        if (watcher != mEditTextWatcher) {
            if (mListeners == null) {
                mListeners = new ArrayList<TextWatcher>();
            }
            mListeners.add(watcher);
        } else {
            super.addTextChangedListener(watcher);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watcher != mEditTextWatcher) {
            if (mListeners != null) {
                int i = mListeners.indexOf(watcher);
                if (i >= 0) {
                    mListeners.remove(i);
                }
            }
        } else {
            super.removeTextChangedListener(watcher);
        }
    }
    
    private TextWatcher mEditTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            sendBeforeTextChanged(s, start, before, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int after) {
            sendOnTextChanged(s, start, before, after);          
        }

        @Override
        public void afterTextChanged(Editable s) {
            CharSequence text = WhatsappViewCompat.extractFlagsForTextView(s);
            
            // The internal watcher is detached before setText, because setting the text would
            // otherwise fire it again and recurse; it is re-attached after the callers have been
            // notified.
            removeTextChangedListener(mEditTextWatcher);
            // EDITABLE makes getText return an Editable, which the cast on the next line depends
            // on.
            setText(text, BufferType.EDITABLE);
            
            Editable destination = (Editable) getText();
            
            sendAfterTextChanged(destination);
            
            addTextChangedListener(mEditTextWatcher);
        }
    };

    // Does nothing.
    public void setDisableClicks(boolean isDisable){
    }

}
