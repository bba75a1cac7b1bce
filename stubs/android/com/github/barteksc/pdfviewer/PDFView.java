// Stand-in for the PDF viewer library's PDFView, which no registry here serves:
// a plain View, so that the Standby layout can hold it under id pdfViewer.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
