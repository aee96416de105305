/*
 * A compound input field: a title label, an EditText and a delete icon, inflated from
 * custom_edittext into this LinearLayout. XML attributes from customEditTextStyle are mapped onto
 * the inner views in the two-argument constructor. The class listens to its own EditText so that
 * the delete icon shows only while there is text. Tapping the icon clears the field. In the layout
 * editor no views are bound, so the setters here would throw there.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.R;

/**
 * 自定义EditText
 */

public class CustomEditText extends LinearLayout implements
        TextWatcher, View.OnClickListener {
    private Context context;
    private TextView cet_tv_title;//标题TextView
    private ImageView cet_iv_del;//删除输入框中文字
    private EditText cet_et_content;//输入框

    public CustomEditText(Context context) {
        super(context);
        this.context = context;
        Init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Init must run before the attribute loop, because the loop writes into the views that
        // Init binds.
        Init();
        if(!isInEditMode()) {
            TypedArray tattrs = context.obtainStyledAttributes(attrs,
                    R.styleable.customEditTextStyle);
            // getIndexCount and getIndex visit only the attributes actually set in XML, so unset
            // ones keep the layout defaults.
            int indexCount = tattrs.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attr = tattrs.getIndex(i);
                // This background goes on the whole LinearLayout, not on the inner EditText.
                if (attr == R.styleable.customEditTextStyle_background) {
                    //背景
                    setBackgroundResource(tattrs.getResourceId(attr, 0));
                } else if (attr == R.styleable.customEditTextStyle_hint) {
                    //设置提示内容
                    setHint(tattrs.getString(attr));
                } else if (attr == R.styleable.customEditTextStyle_inputType) {
                    //设置输入类型
                    setInputType(getType(tattrs.getString(attr)));
                } else if (attr == R.styleable.customEditTextStyle_maxLength) {
                    //最大长度
                    InputFilter[] fa = {new InputFilter.LengthFilter(
                            tattrs.getInt(attr, 100))};
                    // setFilters replaces any existing filters, and a later setMaxLength call
                    // replaces this one. The value 100 applies only if the attribute cannot be
                    // read as an int.
                    cet_et_content.setFilters(fa);
                } else if (attr == R.styleable.customEditTextStyle_text) {
                    //标题文字
                    cet_tv_title.setText(tattrs.getString(attr));
                }
            }
            // The TypedArray is returned to the pool and must not be read after this.
            tattrs.recycle();
        }
    }

    /**
     * Matches inputType names exactly and case-sensitively. For example, "textPassword" gives
     * TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD and "number" gives TYPE_CLASS_NUMBER. Null,
     * blank or any other name returns -999, which the constructor passes straight to setInputType.
     */
    private int getType(String edttext_inputtype) {
        if (edttext_inputtype != null && edttext_inputtype.trim().length() > 0) {
            if (edttext_inputtype.equals("textPassword")) {
                return InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            } else if (edttext_inputtype.equals("textPhonetic")) {
                return InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PHONETIC;
            } else if (edttext_inputtype.equals("textEmailAddress")) {
                return InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            } else if (edttext_inputtype.equals("text")) {
                return InputType.TYPE_CLASS_TEXT;
            } else if (edttext_inputtype.equals("number")) {
                return InputType.TYPE_CLASS_NUMBER;
            } else if (edttext_inputtype.equals("phone")) {
                return InputType.TYPE_CLASS_PHONE;
            }
        }
        return -999;
    }

    /**
     * The custom_edittext layout is inflated with this view as parent. Field binding and listeners
     * are skipped in edit mode, so there all view fields stay null.
     */
    public void Init() {
        ActionActivity aa = new ActionActivity(context,
                R.layout.custom_edittext, this);
        if(!isInEditMode()) {	// 这是判断是否处于开发环境
            cet_tv_title = (TextView) aa.findViewById(R.id.cet_tv_title);
            cet_et_content = (EditText) aa.findViewById(R.id.cet_et_content);
            cet_et_content.addTextChangedListener(this);
            cet_iv_del = (ImageView) aa.findViewById(R.id.cet_iv_del);
            cet_iv_del.setOnClickListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including setText calls, so the icon state always follows the
        // current length.
        if (s.length() == 0) {
            setCet_Iv_Del_Status(false);
        } else {
            setCet_Iv_Del_Status(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.cet_iv_del) {
            setCet_Iv_Del_Status(false);
            // Clearing the text fires onTextChanged with length 0, which hides the icon again as
            // well.
            cet_et_content.setText("");

        }
    }

    private void setCet_Iv_Del_Status(boolean visible) {
        if (visible) {
            cet_iv_del.setVisibility(View.VISIBLE);
        } else {
            cet_iv_del.setVisibility(View.GONE);
        }
    }

    public void setMaxLength(int length) {
        InputFilter[] fa = {new InputFilter.LengthFilter(length)};
        cet_et_content.setFilters(fa);
    }

    public void setTextSize(int TextSize) {
        // EditText.setTextSize(float) reads the value in scaled pixels.
        cet_et_content.setTextSize(TextSize);
    }

    public void setCet_tv_title(String title) {
        this.cet_tv_title.setText(title);
    }

    public void setHint(String hintStr) {
        cet_et_content.setHint(hintStr);
    }

    public void setText(String str) {
        cet_et_content.setText(str);
    }

    public String getText() {
        return cet_et_content.getText().toString();
    }

    public void setInputType(int input) {
        cet_et_content.setInputType(input);
    }

}
