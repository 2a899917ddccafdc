/*
 * Stands in for the Android support library's AlertDialog, which c holds under its shrunk name; the
 * builder takes the same setters as c.a_2, and setOnCancelListener under its own name too.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends c {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends c.a_2 {

        public Builder(Context context) {
            super(new AlertDialog(context));
        }

        @Override
        public Builder b(CharSequence message) {
            super.b(message);
            return this;
        }

        @Override
        public Builder a(DialogInterface.OnClickListener listener) {
            super.a(listener);
            return this;
        }

        @Override
        public Builder b(DialogInterface.OnClickListener listener) {
            super.b(listener);
            return this;
        }

        @Override
        public Builder a(DialogInterface.OnCancelListener listener) {
            super.a(listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            return a(listener);
        }

        @Override
        public AlertDialog a() {
            return (AlertDialog) super.a();
        }
    }
}
