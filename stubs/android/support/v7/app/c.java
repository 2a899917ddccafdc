/*
 * Stands in for the Android support library's AlertDialog under its shrunk name, built on the
 * platform's AlertDialog. The builder a_2 sets a(title), b(message), a(text, l) and b(text, l) the
 * positive and negative buttons, a(l) and b(l) the same with the platform's OK and Cancel labels,
 * a(cancelListener), and a() creates the dialog.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class c extends android.app.AlertDialog {

    protected c(Context context) {
        super(context);
    }

    public static class a_2 {
        final c dialog;

        public a_2(Context context) {
            this(new c(context));
        }

        protected a_2(c dialog) {
            this.dialog = dialog;
        }

        public a_2 a(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public a_2 b(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public a_2 a(DialogInterface.OnClickListener listener) {
            return a(dialog.getContext().getText(android.R.string.ok), listener);
        }

        public a_2 b(DialogInterface.OnClickListener listener) {
            return b(dialog.getContext().getText(android.R.string.cancel), listener);
        }

        public a_2 a(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        public c a() {
            return dialog;
        }
    }
}
