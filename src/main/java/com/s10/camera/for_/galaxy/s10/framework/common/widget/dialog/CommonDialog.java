/*
 * Builds a themed dialog from a layout resource. Builder setters store the title, message, button
 * texts, listeners, flags and size, and create() inflates the layout, binds or hides each part,
 * wires the click and cancel handlers, and returns the dialog without showing it. No view is
 * touched until create(), so setters may be called in any order and the last call for a field
 * wins. A Builder subclass can swap the layout, width and height through the protected fields and
 * adjust the inflated views in onViewCreated. CommonDialog itself only adds a dismiss that keeps
 * exceptions from reaching the caller.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.R;

public class CommonDialog extends Dialog {

    /**
     * 创建一个指定主题的Dialog构造函数
     *
     * @param context
     * @param theme
     */
    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        try {
            // Exceptions thrown by the framework dismiss are handed to Debug.c instead of reaching
            // the caller, so button handlers that dismiss cannot throw from here.
            super.dismiss();
        } catch (Exception e) {
            Debug.c(e);
        }
    }

    /**
     * Each setter returns this for chaining, and unset fields keep the defaults declared near the
     * end of the class. Every create() call makes a new dialog from the current fields, so one
     * Builder can produce several dialogs.
     */
    public static class Builder {
        protected String message;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        private String title;

        private DialogInterface.OnClickListener cancelClick;

        /**
         * The DialogInterface listener and the OnPositiveListener live in separate fields, so
         * mixing overloads keeps both and a click fires both; only the text is replaced by the
         * later call.
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveClick = listener;
            return this;
        }

        /**
         * Stored beside any DialogInterface listener set by another overload; create() also reuses
         * this listener as the dialog's cancel handler.
         */
        public Builder setNegativeButton(int negativeButtonText, OnNegativeListener listener) {
            this.negativeListener = listener;
            this.negativeText = context.getString(negativeButtonText);
            return this;
        }

        private OnNegativeListener negativeListener;
        private OnPositiveListener positiveListener;

        /**
         * When no OnNegativeListener is set, this listener also becomes the cancel handler, so
         * canceling such a dialog reports a positive click.
         */
        public Builder setPositiveButton(int message, OnPositiveListener listener) {
            this.positiveListener = listener;
            this.positiveText = context.getString(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveClick = listener;
            return this;
        }

        private DialogInterface.OnClickListener positiveClick;

        /**
         * Applied in create() before setCanceledOnTouchOutside, and Android's
         * setCanceledOnTouchOutside(true) makes a dialog cancelable again, so false here only
         * holds if setCanceledOnTouchOutside(false) is also called.
         */
        public Builder setCancelable(boolean b) {
            cancelable = b;
            return this;
        }

        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonDialog dialog = new CommonDialog(context, R.style.updateDialog);

            // Inflating with a null parent drops the root's layout_width and layout_height; the
            // size comes from width and height in setContentView below.
            final View layout = inflater.inflate(layoutRes, null);
            // A null or empty title hides the whole title row, not just the text view.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = ((TextView) layout.findViewById(R.id.title));
                titleView.setText(title);
            } else {
                layout.findViewById(R.id.ll_title_parent).setVisibility(View.GONE);
            }
            // Only null hides the button; an empty string still shows an empty button.
            if (positiveText != null) {
                Button btn_positive = (Button) layout.findViewById(R.id.btn_positive);
                btn_positive.setText(positiveText);

                // Zero is the unset value; TextView.setTextSize(float) reads the number in sp,
                // while the message size below is applied in dp.
                if (buttonTextSize != 0){
                    btn_positive.setTextSize(buttonTextSize);
                }

                // -1 means keep what the layout declares; any other value is passed on as a
                // drawable resource id or a color int.
                if (positiveBackground != -1) {
                    btn_positive.setBackgroundResource(positiveBackground);
                }

                if (positiveTextColor != -1){
                    btn_positive.setTextColor(positiveTextColor);
                }

                layout.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Order on click is the DialogInterface listener, then the
                        // OnPositiveListener, then dismiss. dismiss() does not run the
                        // OnCancelListener, so a button click never also reaches the cancel
                        // handler set below.
                        if (positiveClick != null)
                            positiveClick.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);

                        if (positiveListener != null)
                            positiveListener.onPositiveClick();
                        // With dismissOnPositive false the dialog stays open and the caller must
                        // close it.
                        if (dismissOnPositive) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                layout.findViewById(R.id.btn_positive).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                Button btn_negative = (Button) layout.findViewById(R.id.btn_negative);
                btn_negative.setText(negativeText);
                if (buttonTextSize != 0){
                    btn_negative.setTextSize(buttonTextSize);
                }
                if (negativeBackground != -1){
                    btn_negative.setBackgroundResource(negativeBackground);
                }
                if (negativeTextColor != -1){
                    btn_negative.setTextColor(negativeTextColor);
                }
                layout.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same order as the positive button: negativeClick, then negativeListener,
                        // then dismiss when dismissOnNegative holds.
                        if (negativeClick != null)
                            negativeClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);

                        if (negativeListener != null) {
                            negativeListener.onNegativeClick();
                        }
                        if (dismissOnNegative) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                layout.findViewById(R.id.btn_negative).setVisibility(View.GONE);
            }

            // set the content message
            if (message != null) {
                final TextView contentText = ((TextView) layout.findViewById(R.id.message));
                contentText.setText(message);
                // The scrolling movement method lets a message taller than the view scroll inside
                // it.
                contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
                // Zero leaves the layout's color and size. messageSize is in dp, so 14 gives 14dp
                // whatever the user's font scale.
                if (messageColor != 0){
                    contentText.setTextColor(messageColor);
                }
                if (messageSize != 0){
                    contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageSize);
                }
                // Posted rather than run now, because the line count is not known until the text
                // has been laid out. One line is centered; two or more are start-aligned and
                // vertically centered.
                contentText.post(new Runnable() {
                    @Override
                    public void run() {
                        contentText.setGravity(contentText.getLineCount() == 1?Gravity.CENTER:(Gravity.START |Gravity.CENTER_VERTICAL));
                    }
                });
            } else {
                // 内容为空，不显示
                layout.findViewById(R.id.message).setVisibility(View.GONE);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            // The listener is installed only when both flags are false; it returns true for every
            // key, so back cannot close the dialog. With either flag true, keys get the default
            // handling.
            if (!cancelable && !canceledOnTouchOutside){
                // swallow all key events, including back
                dialog.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
            }

            // Runs after every part has been bound or hidden but before setContentView, so a
            // subclass can still change or replace views in the layout.
            onViewCreated(layout);

            // width defaults to 300dp in pixels and height to wrap content, and both take the
            // place of whatever the layout root declares.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(width, height)));

            // A dialog holds one OnCancelListener. If both listeners are set, the negative one is
            // kept, so back, an outside touch or the close button calls onNegativeClick().
            if (negativeListener != null) {
                dialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        negativeListener.onNegativeClick();
                    }
                });
            }
            if (positiveListener != null && negativeListener == null) {
                dialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        positiveListener.onPositiveClick();
                    }
                });
            }
            // close button, if the layout has one
            View canelBtn = (View) layout.findViewById(R.id.if_dialog_cancel);
            // findViewById returns null when the layout has no close button, so layouts without
            // one still work.
            if (canelBtn != null) {
                canelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel() runs the OnCancelListener chosen above and dismisses.
                        // cancelClick then gets BUTTON_NEGATIVE, and it fires only from this
                        // button, not from back or an outside touch.
                        dialog.cancel();
                        if (cancelClick != null) {
                            cancelClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            }
            return dialog;
        }

        protected void onViewCreated(View layout) {
        }

        /**
         * 设置标题内容
         *
         * @param title 标题,若为空则只显示内容部分
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        private Context context;

        public Builder setNegativeButton(int negativeBtnText, DialogInterface.OnClickListener listener) {

            this.negativeText = (String) context.getText(negativeBtnText);
            this.negativeClick = listener;
            return this;
        }

        /****
         * 设置标题内容
         *
         * @param title 标题,若为空则只显示内容部分
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        private String negativeText;
        private DialogInterface.OnClickListener negativeClick;

        /**
         * 设置button的点击事件
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeClick = listener;
            return this;
        }


        private String positiveText;

        /**
         * Protected so a Builder subclass can change layout and size. A replacement layout must
         * contain title, ll_title_parent, btn_positive, btn_negative and message, because create()
         * calls methods on these without null checks.
         */
        protected int layoutRes = R.layout.common_mt_dialog_alert;
        protected int width = com.renvozo.library.util.c.DeviceHelper.dpToPx(300.0F);
        protected int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Defaults: cancelable by back and by an outside touch, dismissed by either button. The 0
         * and -1 values below mean no size, color or background is set (see create()).
         */
        private boolean canceledOnTouchOutside = true;
        private boolean dismissOnPositive = true;
        private boolean dismissOnNegative = true;
        private float messageSize = 0;
        private float buttonTextSize = 0;
        private int messageColor = 0;
        private int positiveBackground = -1;
        private int negativeBackground = -1;
        private int negativeTextColor = -1;
        private int positiveTextColor = -1;
        private boolean cancelable = true;

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setLayout(@LayoutRes int layoutRes){
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setDismissOnPositive(boolean dismiss){
            this.dismissOnPositive = dismiss;
            return this;
        }

        public Builder setDismissOnNegative(boolean dismiss){
            this.dismissOnNegative = dismiss;
            return this;
        }

        /**
         * Dismiss on either button.
         */
        public Builder setAutoDismiss(boolean dismiss) {
            this.dismissOnPositive = dismiss;
            this.dismissOnNegative = dismiss;
            return this;
        }

        /**
         * The title row shows whenever a title is set; false drops the title.
         */
        public Builder setShowTitle(boolean show) {
            // true leaves any title in place; it does not restore one that was cleared earlier.
            if (!show) {
                this.title = null;
            }
            return this;
        }

        /**
         * The negative button shows whenever its text is set; false drops the text.
         */
        public Builder setShowCancelButton(boolean show) {
            // true does not bring back a dropped text; setNegativeButton must be called again.
            if (!show) {
                this.negativeText = null;
            }
            return this;
        }
    }

    /**
     * Argument-free callbacks; create() calls them on button clicks and, as described there, on
     * cancel.
     */
    public interface OnNegativeListener {
        void onNegativeClick();
    }

    public interface OnPositiveListener {
        void onPositiveClick();
    }
}
