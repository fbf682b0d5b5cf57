// Stand-in for material-dialogs 0.9.x MaterialDialog (the served one needs the old support
// library): a titled single-choice list with a negative button, over android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.Collection;

public class MaterialDialog {
    private final AlertDialog dialog;

    private MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ListCallbackSingleChoice {
        // Returning true accepts the selection and closes the dialog.
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence[] items = new CharSequence[0];
        private int selectedIndex = -1;
        private ListCallbackSingleChoice singleChoiceCallback;
        private CharSequence negativeText;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder items(Collection<?> collection) {
            items = new CharSequence[collection.size()];
            int i = 0;
            for (Object item : collection) items[i++] = String.valueOf(item);
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public MaterialDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
            MaterialDialog[] shown = new MaterialDialog[1];
            builder.setSingleChoiceItems(items, selectedIndex, (d, which) -> {
                // itemView is always null in this stub, whereas material-dialogs passes the view
                // of the clicked list row.
                if (singleChoiceCallback == null || singleChoiceCallback.onSelection(shown[0], null, which, items[which])) {
                    d.dismiss();
                }
            });
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, (d, which) -> {
                    if (onNegative != null) onNegative.onClick(shown[0], DialogAction.NEGATIVE);
                });
            }
            shown[0] = new MaterialDialog(builder.create());
            shown[0].dialog.show();
            return shown[0];
        }
    }
}
