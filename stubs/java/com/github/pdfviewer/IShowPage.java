// Stand-in for the PdfViewer library's IShowPage: renders one page of a document as a bitmap.
package com.github.pdfviewer;

import android.graphics.Bitmap;

public interface IShowPage {
    Bitmap showPage(int index);
}
