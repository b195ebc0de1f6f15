// Stand-in for the RxMarkdown library's RxMarkdown: with(text) renders markdown once; live(editText) styles
// the field's markdown each time its text changes. intoObservable() gives the styled text as an RxJava 1
// Observable (the work starts on subscribe).
package com.yydcdut.rxmarkdown;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.yydcdut.rxmarkdown.syntax.SyntaxFactory;
import com.yydcdut.rxmarkdown.syntax.edit.EditFactory;
import com.yydcdut.rxmarkdown.syntax.text.TextFactory;

import rx.Observable;
import rx.Subscriber;

public class RxMarkdown {

    private final Context context;
    private final String text;
    private final RxMDEditText editText;
    private RxMDConfiguration config;
    private SyntaxFactory factory;

    private RxMarkdown(Context context, String text, RxMDEditText editText) {
        this.context = context;
        this.text = text;
        this.editText = editText;
    }

    public static RxMarkdown with(String text, Context context) {
        return new RxMarkdown(context, text == null ? "" : text, null);
    }

    public static RxMarkdown live(RxMDEditText editText) {
        return new RxMarkdown(editText.getContext(), null, editText);
    }

    public RxMarkdown config(RxMDConfiguration config) {
        this.config = config;
        return this;
    }

    public RxMarkdown factory(SyntaxFactory factory) {
        this.factory = factory;
        return this;
    }

    public Observable<CharSequence> intoObservable() {
        final RxMDConfiguration configuration = config != null ? config : new RxMDConfiguration.Builder(context).build();
        if (editText == null) {
            final SyntaxFactory syntax = factory != null ? factory : TextFactory.create();
            return Observable.fromCallable(() -> syntax.parse(text, configuration));
        }
        final SyntaxFactory syntax = factory != null ? factory : EditFactory.create();
        return Observable.unsafeCreate(new Observable.OnSubscribe<CharSequence>() {
            @Override
            public void call(final Subscriber<? super CharSequence> subscriber) {
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (subscriber.isUnsubscribed()) {
                            editText.removeTextChangedListener(this);
                            return;
                        }
                        subscriber.onNext(syntax.parse(s, configuration));
                    }
                });
                if (editText.getText() != null) {
                    subscriber.onNext(syntax.parse(editText.getText(), configuration));
                }
            }
        });
    }
}
