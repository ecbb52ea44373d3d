// Stand-in for com.github.barteksc:android-pdf-viewer (not served by Maven Central; its renderer is native
// code): loads the file it is given and shows its name and size instead of rendering the pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

/**
 * This is a TextView that only prints text, whereas the library's PDFView is a RelativeLayout that
 * renders the pages.
 */
public class PDFView extends TextView {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        // Page position and spacing matter only to a renderer.
        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            setText(file.exists() ? file.getName() + " (" + file.length() + " bytes)" : "Cannot open " + file.getName());
        }
    }
}
