/*
 * A compound input field: a LinearLayout that inflates a layout holding an EditText and a delete
 * icon, and forwards text, hint, input type, background, size and length settings to the inner
 * EditText. A TextWatcher on the EditText shows the icon whenever there is text and hides it when
 * the text is empty; clicking the icon clears the text. When built from XML, the custom
 * background, inputType and hint attributes are applied after Init, since each setter needs the
 * inner EditText found there.
 */
package com.ralteto.HjzLsd.CustomControl;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralteto.HjzLsd.R;
import com.lorsalin.framelibs.Global.ActionActivity;

/**
 * 自定义EditText.
 */
public class CustomEditTextLayout extends LinearLayout implements TextWatcher, View.OnClickListener {
    private Context context;
    private FrameLayout mainLayout;
    private EditText cet_et_content;
    private ImageView cet_iv_del;

    public CustomEditTextLayout(Context context) {
        super(context);
        this.context = context;
        // Init must run before any setter, as all of them act on cet_et_content.
        Init();
    }

    public CustomEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Init();
        // In the layout editor Init skips finding the child views, so the attributes are skipped
        // too, as their setters would reach an EditText that was never looked up.
        if (isInEditMode() == false) {
            //获取自定义View的属性特征值，创建TypedArray对象。
            //obtainStyledAttributes()方法用于获取自定义属性集合，并将属性赋予TypedArray对象。
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.customEditTextStyle);
            //获取到TypeArray对象的所有自定义属性，类型为XML文件中自定义属性节点的id
            final int indexCount = typedArray.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                // 解析每一个属性
                int index = typedArray.getIndex(i);
                //通过查找具体的属性名回去属性值.
                switch (index) {
                    case R.styleable.customEditTextStyle_background:
                        // Calls this class's setBackground(int) overload, so the resource goes to
                        // the inner EditText, not to this layout.
                        this.setBackground(typedArray.getResourceId(index, 0));
                        break;
                    case R.styleable.customEditTextStyle_inputType:
                        // The attribute is read as a name and mapped by getType, so "number" gives
                        // TYPE_CLASS_NUMBER.
                        this.setInputType(getType(typedArray.getString(index)));
                        break;
                    case R.styleable.customEditTextStyle_hint:
                        this.setHint(typedArray.getString(index));
                        break;
                }
            }
            //回收TypedArray，开启的对象必须进行回收
            typedArray.recycle();
        }
    }

    /**
     * 判断InputType通过引入自定义attrs里面的名称.
     *
     * @param inputTypeName
     * @return
     */
    private int getType(String inputTypeName) {

        // Maps the names used in XML to InputType flags; null, blank or unknown names fall through
        // to plain text.
        if (inputTypeName != null && inputTypeName.trim().length() > 0) {
            // Matching is exact and case-sensitive: "Number" or " text" matches no branch and
            // falls through.
            if (inputTypeName.equals("textPassword")) {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            } else if (inputTypeName.equals("textPhonetic")) {
                //手机号
                return InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_PHONETIC;
            } else if (inputTypeName.equals("textEmailAddress")) {
                //Email
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            } else if (inputTypeName.equals("text")) {
                //正常文本输入框
                return InputType.TYPE_CLASS_TEXT;
            } else if (inputTypeName.equals("number")) {
                //数字
                return InputType.TYPE_CLASS_NUMBER;
            } else if (inputTypeName.equals("phone")) {
                //Pad
                return InputType.TYPE_CLASS_PHONE;
            }
        }
        // This value is passed straight to setInputType, so an unmatched name gives a plain text field.
        return InputType.TYPE_CLASS_TEXT;
    }

    /**
     * 初始化方法,用于加载布局,初始化控件.
     */
    public void Init() {
        //得到布局文件的view
        ActionActivity actionActivity = new ActionActivity(context, R.layout.customedittext_layout, this);
        // The layout is inflated with this as its parent in every mode, but the children are
        // looked up and wired only outside the layout editor.
        if (isInEditMode() == false) {
            //初始化控件.
            mainLayout = (FrameLayout) actionActivity.findViewById(R.id.mainLayout);
            cet_et_content = (EditText) actionActivity.findViewById(R.id.cet_et_content);
            cet_et_content.addTextChangedListener(this);
            cet_iv_del = (ImageView) actionActivity.findViewById(R.id.cet_iv_del);
            cet_iv_del.setOnClickListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Runs on every edit, including setText calls, so the icon follows both typed and
        // programmatic text.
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
        switch (v.getId()) {
            case R.id.cet_iv_del:
                // setText("") below also triggers onTextChanged with empty text, which hides the
                // icon again.
                setCet_Iv_Del_Status(false);
                cet_et_content.setText("");
                break;
        }
    }

    /**
     * 设置整个EditLayout的背景
     *
     * @param id resources id
     */
    public void setBackground(int id) {
        // Overloads View.setBackground(Drawable) with a resource id and applies it to the EditText
        // only.
        cet_et_content.setBackgroundResource(id);
    }

    /**
     * 设置组件状态.
     *
     * @param status 显示状态
     */
    private void setCet_Iv_Del_Status(boolean status) {
        if (status == true) {
            cet_iv_del.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden icon takes no space in the layout.
            cet_iv_del.setVisibility(View.GONE);
        }
    }

    /**
     * 设置最大长度.
     *
     * @param length 长度
     */
    public void setMaxLength(int length) {
        // Replaces every filter on the EditText with one length filter; a length of 10 lets at
        // most 10 characters in.
        cet_et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * 设置文字大小
     *
     * @param size 文字大小
     */
    public void setTextSize(int size) {
        // TextView.setTextSize(float) reads the value in scaled pixels (sp).
        cet_et_content.setTextSize(size);
    }

    /**
     * 设置提示文字
     *
     * @param text 提示文字
     */
    public void setHint(String text) {
        cet_et_content.setHint(text);
    }

    public void setText(String text) {
        cet_et_content.setText(text);
    }

    public String getText() {
        return cet_et_content.getText().toString();
    }

    public void setInputType(int type) {
        cet_et_content.setInputType(type);
    }
}
