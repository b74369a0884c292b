/*
 * Builds a full-width dialog pinned to the bottom of the screen, holding a comment box, a cancel
 * button and a send button, all inflated and wired in the constructor so the setters work before
 * the dialog is shown. A text watcher keeps send disabled and grey whenever the box is empty. Send
 * passes the current text to the registered OnSendClickListener and does not close the dialog
 * itself. show() focuses the box, which sets the soft input mode through the focus listener, and
 * dismiss() hides the keyboard before closing.
 */
package com.ixtanix.library.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtanix.library.R;

public class CommentDialog extends CommonDialog {
    private Context mContext;
    private TextView mTvCommentCancle;
    private EditText mCommentContent;
    private TextView mTvCommentSend;
    private TextView mTvCommentTitle;
    /**
     * Null until setOnSendClickListener is called; send clicks do nothing while it is null.
     */
    private OnSendClickListener mOnSendClickListener;


    public interface OnSendClickListener{
        void onSendClick(String content);
    }
    public CommentDialog(Context context) {
        this(context, R.style.dialog_bottom_comment);
    }

    /**
     * initView runs here, so every view field is set as soon as construction returns, before
     * onCreate or show.
     */
    public CommentDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(final Context context) {
        View commentView = getLayoutInflater().inflate(R.layout.dialog_comment, null);
        mCommentContent = (EditText) commentView.findViewById(R.id.et_comment_content);
        mTvCommentCancle = (TextView) commentView.findViewById(R.id.tv_comemnt_dialog_cancle);
        mTvCommentSend = (TextView) commentView.findViewById(R.id.tv_comemnt_dialog_send);
        mTvCommentTitle = (TextView) commentView.findViewById(R.id.tv_comemnt_dialog_title);

        // The watcher below only fires on changes, so the initial disabled, hint-coloured state
        // for the empty box has to be set here.
        mTvCommentSend.setEnabled(false);
        mTvCommentSend.setTextColor(context.getResources().getColor(R.color.color_text_hint));
        // Kept because showSoftInput and setEnabled read resources and services through this
        // context.
        this.mContext = context;

        setContent(commentView, 0);
        mTvCommentCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvCommentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the listener decides what happens next; the dialog stays open after send.
                if (mOnSendClickListener != null) {
                    mOnSendClickListener.onSendClick(mCommentContent.getText().toString());
                }
            }
        });
        mCommentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character counts, so a single space (length 1) already enables send; only an
                // empty box disables it.
                if (s.toString().length() != 0) {
                    mTvCommentSend.setEnabled(true);
                    mTvCommentSend.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    mTvCommentSend.setEnabled(false);
                    mTvCommentSend.setTextColor(context.getResources().getColor(R.color.color_text_hint));
                }
            }
        });

        mCommentContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When the box gains focus, the window asks for the keyboard to be shown, so
                    // focus from show() or a tap also brings up input.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

            }
        });
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        this.mOnSendClickListener = listener;
    }

    /**
     * Focusability is forced on first so requestFocus can succeed; toggleSoftInput flips the
     * keyboard's current state rather than always opening it.
     */
    public void showSoftInput() {
        mCommentContent.setFocusable(true);
        mCommentContent.setFocusableInTouchMode(true);
        mCommentContent.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    public String getCommentContent() {
        // Returns the raw text with no trimming, so whitespace-only input is returned as is.
        return mCommentContent.getText().toString();
    }

    public EditText getCommentEditText(){
        return this.mCommentContent;
    }

    public void setCommentTitle(String commentTitle) {
        mTvCommentTitle.setText(commentTitle);
    }

    /**
     * setText fires the watcher, so the send state follows: an empty string disables send and any
     * other text enables it.
     */
    public void setComment(String comment) {
        mCommentContent.setText(comment);
    }

    /**
     * Overrides the watcher's choice until the next text change, which recomputes the state from
     * the box length.
     */
    public void setEnabled(boolean isEnabled) {
        mTvCommentSend.setEnabled(isEnabled);
        if (isEnabled) {
            mTvCommentSend.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            mTvCommentSend.setTextColor(mContext.getResources().getColor(R.color.color_text_hint));
        }
    }

    public void setCommentRightBtnText(String commentRightBtnText) {
        mTvCommentSend.setText(commentRightBtnText);
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after super.show so the window exists when the focus listener sets
        // the soft input mode.
        mCommentContent.requestFocus();
    }

    @Override
    public void dismiss() {
        // Focus is cleared and the keyboard hidden before super.dismiss, while the box still has a
        // window token to pass to hideSoftInputFromWindow.
        mCommentContent.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentContent.getWindowToken(), 0);
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        // Clearing both flags lets the dialog window take focus and talk to the input method,
        // which the comment box needs for typing.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager wm = getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is the whole display width, so the dialog spans edge to edge at the bottom.
        params.width = display.getWidth();
        getWindow().setAttributes(params);
    }
}
