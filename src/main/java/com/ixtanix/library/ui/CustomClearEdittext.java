/*
 * Combines an EditText, a clear button and an optional left icon, all from an inflated layout,
 * into one input widget. The constructor inflates the views through initUI and then applies the
 * left drawable, hint and input type from XML attributes. On every text change BarTextWatcher
 * first calls the text-change listener. It then shows the clear button only while text is present,
 * and last passes the text through onFilterInput, writing back any changed result. Focus changes
 * also toggle the clear button, and isEnableClearBtn gates both of these visibility paths; editor
 * actions go to the OnEdtActionListener through onEditorAction.
 */
package com.ixtanix.library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.R;
import com.ixtanix.library.utils.TDevice;

/**
 * 用于输入框 默认左边没有图标，可手动设置进入
 */

public class CustomClearEdittext extends LinearLayout implements TextView.OnEditorActionListener {
    public static int BAR_HEIGHT = 50;
    public static int ICON_HEIGHT = 30;
    public static int LINE_WIDTH = 1;
    public static int COLOR_LINE = 0xFFD1CDD1;

    private LinearLayout mCustomInputLayout;
    private ImageView mLeftDrawable;

    /**
     * Public, so callers can reach the EditText directly; initUI assigns it, so it is non-null
     * after construction.
     */
    public EditText edtInput;
    /**
     * setNoNeedClearBtn sets this to null, so the focus listener, the text watcher and
     * enableClearBtn each check for null before touching it.
     */
    private ImageButton btnClear;

    // 是否显示清除按钮
    private boolean isEnableClearBtn = true;

    /**
     * Protected, so subclasses can read or reset it; here it is only ever set to true, on each
     * text change.
     */
    protected boolean hasChangeText = true;

    private OnTextChangeListener mOnTextChangeListener = null;
    private OnEdtActionListener mOnEdtActionListener = null;

    private Context mContext;

    /**
     * Passes null attrs, so obtainStyledAttributes yields defaults (resource id 0, null hint,
     * inputType 0) and none of the attribute steps apply.
     */
    public CustomClearEdittext(Context context) {
        this(context, null);
    }

    public CustomClearEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The views must be inflated before attributes are applied, because each attribute step
        // writes to a view found in the layout.
        initUI(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomClearEdittext);
        // A resource id of 0 means the attribute is absent, and the left icon then stays as the
        // layout defines it.
        int resId = a.getResourceId(R.styleable.CustomClearEdittext_drawable_left, 0);
        if (resId != 0 && mLeftDrawable != null)
            setInputDrawableLeft(resId);

        CharSequence text = a.getText(R.styleable.CustomClearEdittext_android_hint);
        if (!TextUtils.isEmpty(text) && edtInput != null)
            edtInput.setHint(text);

        // 0 is the default passed in and stands for no inputType attribute, so the layout's own
        // input type is kept.
        int inputType = a.getInt(R.styleable.CustomClearEdittext_android_inputType, 0);
        if (inputType != 0 && edtInput != null)
            edtInput.setInputType(inputType);
        // The TypedArray is recycled once all attributes are read and must not be used after this.
        a.recycle();
    }

    /**
     * Returns the listener's result, which tells the framework whether the action was consumed;
     * with no listener it returns false, so the EditText's default handling applies.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (mOnEdtActionListener != null) {
            return mOnEdtActionListener.onChange(v, actionId, event);
        }
        return false;
    }

    /**
     * Drops only the reference: the button view stays in the layout with its current visibility,
     * and no listener or watcher changes it after this.
     */
    public void setNoNeedClearBtn() {
        btnClear = null;
    }

    /**
     * Each call inflates the layout into this view again and rebinds all fields and listeners; the
     * constructor calls it once.
     */
    public void initUI(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_custom_clear_edittext, this, true);

        edtInput = (EditText) findViewById(R.id.custom_input);
        edtInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus gain the button shows only if there is text; on focus loss it always
                // hides, so only a focused field shows its clear button.
                if (isEnableClearBtn && btnClear != null) {
                    if (hasFocus) {
                        if (edtInput.getText().toString().length() > 0) {
                            btnClear.setVisibility(View.VISIBLE);
                        } else {
                            btnClear.setVisibility(View.GONE);
                        }
                    } else {
                        btnClear.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The button starts hidden; only the focus listener and the text watcher reveal it.
        btnClear = (ImageButton) findViewById(R.id.custom_btn_clear);
        btnClear.setVisibility(View.GONE);


        btnClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing fires BarTextWatcher, which notifies the listener and hides the button
                // because the text is now empty.
                edtInput.setText("");
            }
        });
        edtInput.addTextChangedListener(new BarTextWatcher());
        // IME_ACTION_DONE is the default editor action; setImeOptions can replace it later.
        edtInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtInput.setOnEditorActionListener(this);
        mLeftDrawable = (ImageView) findViewById(R.id.custom_input_left_drawable);
        mCustomInputLayout = (LinearLayout) findViewById(R.id.custom_input_layout);

    }

    /**
     * Sets the background of the inner input row, not of this outer layout.
     */
    public void setInputBackground(int resId) {
        mCustomInputLayout.setBackgroundResource(resId);
    }

    public void setInputHint(String hint) {
        edtInput.setHint("" + hint);
    }

    public void setInputType(int type) {
        edtInput.setInputType(type);
    }

    public void setText(String str) {
        edtInput.setText(str);
    }

    public void setInputTextSize(int size) {
        // The size is in scaled pixels (sp), so it follows the user's font-size setting.
        edtInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setInputTextColor(int color) {
        edtInput.setTextColor(color);
    }

    public void setImeOptions(int imeOptions) {
        edtInput.setImeOptions(imeOptions);
    }

    /**
     * Replaces the left icon and lays it out wrap-content and vertically centred, with side
     * padding from TDevice.dip2px of 15.0 and 10.0; the EditText's own padding is zeroed, so the
     * icon provides the left inset.
     */
    public void setInputDrawableLeft(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        mLeftDrawable.setImageDrawable(drawable);
        LinearLayout.LayoutParams param = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER_VERTICAL;
        mLeftDrawable.setLayoutParams(param);
        mLeftDrawable.setPadding(TDevice.dip2px(mContext, 15.0), 0, TDevice.dip2px(mContext, 10.0), 0);
        edtInput.setPadding(0, 0, 0, 0);
    }

    /**
     * Width 0 with weight 1 makes the EditText fill the row's remaining width; only the height
     * comes from the argument, in pixels.
     */
    public void setInputHeight(int height) {
        LinearLayout.LayoutParams param = new LayoutParams(0, height);
        param.weight = 1;
        param.gravity = Gravity.CENTER_VERTICAL;
        edtInput.setLayoutParams(param);
    }

    public String getText() {
        return edtInput.getText().toString();
    }

    /**
     * len must lie between 0 and the text length, or the EditText throws
     * IndexOutOfBoundsException.
     */
    public void setSelection(int len) {
        edtInput.setSelection(len);
    }

    /**
     * When disabled, the button is hidden now, and the text watcher and the focus handler stop
     * changing its visibility.
     */
    protected void enableClearBtn(boolean isEnable) {
        isEnableClearBtn = isEnable;
        if (!isEnable && btnClear != null) {
            btnClear.setVisibility(View.GONE);
        }
    }

    /*
    * 子类可覆盖，用于过滤输入内容
    * */
    protected String onFilterInput(String str) {
        // Identity by default, so typing is left alone. An override must reach a fixed point
        // (filtering its own output gives the same string), because writing back the result
        // re-enters the watcher.
        return str;
    }

    class BarTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The listener sees the text before filtering, and its boolean result is not read.
            if (mOnTextChangeListener != null) {
                mOnTextChangeListener.onTextChange(CustomClearEdittext.this, s);
            }
            hasChangeText = true;
            if (isEnableClearBtn && btnClear != null) {
                if (s == null || s.length() == 0) {
                    btnClear.setVisibility(View.GONE);
                } else {
                    btnClear.setVisibility(View.VISIBLE);
                }
            }
            // Filters the EditText's full current text rather than the s argument.
            final String rawStr = edtInput.getText().toString();
            final String filterStr = onFilterInput(rawStr);
            // Only a changed result is written back; setText re-enters this method with the
            // filtered text, which then compares equal and stops.
            if (!rawStr.equals(filterStr)) {
                edtInput.setText(filterStr);
                // Puts the caret after the inserted text, clamped to the filtered length. For
                // example, typing 1 char at start 4 into text that the filter cuts to 3 chars
                // gives min(4 + 1, 3) = 3.
                edtInput.setSelection(Math.min(start + count, filterStr.length()));
            }
        }
    }

    /**
     * Uses the EditText's built-in error popup; null clears it.
     */
    public void setError(String msg) {
        edtInput.setError(msg);
    }

    public static interface OnTextChangeListener {
        public abstract boolean onTextChange(CustomClearEdittext view,
                                             CharSequence s);
    }

    /**
     * Holds a single listener: a new one replaces the old, and null removes it.
     */
    public void setOnTextChangeListener(OnTextChangeListener mOnTextChangeListener) {
        this.mOnTextChangeListener = mOnTextChangeListener;
    }

    public static interface OnEdtActionListener {
        public abstract boolean onChange(TextView v, int actionId, KeyEvent event);
    }

    /**
     * Also a single slot; with null, onEditorAction falls back to returning false.
     */
    public void setOnEdtActionListener(OnEdtActionListener mOnEdtActionListener) {
        this.mOnEdtActionListener = mOnEdtActionListener;
    }
}
