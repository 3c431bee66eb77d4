/*
 * Holds the settings for an alert dialog: title and message as strings or resource ids, an
 * optional icon, button texts, cancelability and a click callback. Values are set on the nested
 * Builder and copied into the object by build, which exposes them only through getters. The string
 * and resource-id setters are independent, so both forms can be set and the code displaying the
 * dialog decides which one to use.
 */
package com.ralmerix.unity.mobile.android.utils;

public class DialogPattern {
    private Callback callback;
    /**
     * Integer rather than int so null can mean "not set", distinct from any resource id.
     */
    private Integer titleResId;
    private Integer messageResId;
    private String title;
    private String message;
    private Integer icon;
    private String positiveText;
    private String negativeText;
    private boolean isCancelable;

    /**
     * Values are copied when the object is created, so later changes to the builder do not affect
     * it.
     */
    public DialogPattern(Builder builder) {
        this.titleResId = builder.titleResId;
        this.messageResId = builder.messageResId;
        this.title = builder.title;
        this.message = builder.message;

        this.title = builder.title;
        this.message = builder.message;
        this.icon = builder.icon;
        this.positiveText = builder.positiveText;
        this.negativeText = builder.negativeText;
        this.isCancelable = builder.isCancelable;
        this.callback = builder.callback;
    }

    public Integer getTitleResId() {
        return titleResId;
    }

    public Integer getMessageResId() {
        return messageResId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Integer getIcon() {
        return icon;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public boolean isCancelable() {
        return isCancelable;
    }

    /**
     * Null when the builder's setListener was never called.
     */
    public Callback getListener() {
        return callback;
    }

    /**
     * One method per button; the object only stores the callback and does not invoke it.
     */
    public interface Callback {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    public static class Builder {
        private Callback callback;
        private Integer titleResId;
        private Integer messageResId;
        private String title;
        private String message;
        private Integer icon;
        /**
         * Defaults unless overridden: positive text "OK", no negative text, and the dialog can be
         * cancelled.
         */
        private String positiveText = "OK";
        private String negativeText;
        private boolean isCancelable = true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Stored in a separate field from the string overload, so calling both leaves both values
         * set.
         */
        public Builder setTitle(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        /**
         * Takes an Integer, so passing null clears a previously set icon.
         */
        public Builder setIcon(Integer icon) {
            this.icon = icon;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.isCancelable = cancelable;
            return this;
        }

        public Builder setListener(Callback listener) {
            this.callback = listener;
            return this;
        }

        /**
         * Can be called again; each call makes a new object from the builder's current values.
         */
        public DialogPattern build() {
            return new DialogPattern(this);
        }
    }
}
