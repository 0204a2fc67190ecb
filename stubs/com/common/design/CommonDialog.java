/*
 * Replaces com.common.design.CommonDialog, an in-house dialog library that cannot be had. Only the
 * members AttachmentDownloadTask calls, built on android.app.AlertDialog: a Builder with title,
 * message or content view, width, dismiss listener and positive/negative buttons. A button's
 * DialogClickListener returning true keeps the dialog open; false (or no listener) closes it.
 */
package com.common.design;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

public class CommonDialog extends AlertDialog {

    private int width;

    protected CommonDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        if (width > 0) {
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface DialogClickListener {
        boolean onClick(DialogInterface dialog, int which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        private int width;
        private DialogInterface.OnDismissListener dismissListener;
        private boolean positive;
        private DialogClickListener positiveListener;
        private boolean negative;
        private DialogClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            return setTitle(context.getString(titleRes));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setPositiveButton(DialogClickListener listener) {
            positive = true;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogClickListener listener) {
            negative = true;
            negativeListener = listener;
            return this;
        }

        public CommonDialog create() {
            final CommonDialog dialog = new CommonDialog(context);
            dialog.width = width;
            dialog.setTitle(title);
            if (message != null) {
                dialog.setMessage(message);
            }
            if (contentView != null) {
                dialog.setView(contentView);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            // Placeholder listeners; the real ones are set once the buttons exist (on show), so a
            // listener returning true can keep the dialog open.
            if (positive) {
                dialog.setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                        (DialogInterface.OnClickListener) null);
            }
            if (negative) {
                dialog.setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                        (DialogInterface.OnClickListener) null);
            }
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    bindButton(dialog, BUTTON_POSITIVE, positiveListener);
                    bindButton(dialog, BUTTON_NEGATIVE, negativeListener);
                }
            });
            return dialog;
        }

        private static void bindButton(final CommonDialog dialog, final int which,
                                       final DialogClickListener listener) {
            View button = dialog.getButton(which);
            if (button == null) {
                return;
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || !listener.onClick(dialog, which)) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
