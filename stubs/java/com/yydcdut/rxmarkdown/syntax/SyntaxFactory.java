// Stand-in for the RxMarkdown library's syntax factory: turns markdown text into styled text.
package com.yydcdut.rxmarkdown.syntax;

import com.yydcdut.rxmarkdown.RxMDConfiguration;

public interface SyntaxFactory {
    CharSequence parse(CharSequence text, RxMDConfiguration config);
}
