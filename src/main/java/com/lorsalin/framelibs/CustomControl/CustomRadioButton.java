/*
 * A RadioButton that switches its background and text color when its checked state changes, using
 * itself as the change listener. Each setter stores a selected and an unselected value and applies
 * the unselected one at once. onCheckedChanged then applies the pair for the new state.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class CustomRadioButton extends RadioButton implements
        CompoundButton.OnCheckedChangeListener {
    private Drawable drawableSelect;//选中背景
    private Drawable drawableUnSelect;//未选中背景
    /**
     * 0 means unset: onCheckedChanged leaves the text color alone, so a color whose value is
     * exactly 0 is never applied.
     */
    private int textColorSelect = 0;//选中字体颜色
    private int textColorUnSelect = 0;//未选中字体颜色
    /**
     * Assigned only by the two-argument constructor.
     */
    private Context context;
    public CustomRadioButton(Context context) {
        super(context);
        Init();
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Init();
    }

    private void Init() {
        // Any later setOnCheckedChangeListener call replaces this registration, and the color and
        // background switching stops.
        setOnCheckedChangeListener(this);
    }

    public void setBackgroundDrawableSelector(Drawable drawableSelect,Drawable drawableUnSelect) {
        this.drawableSelect = drawableSelect;
        this.drawableUnSelect = drawableUnSelect;
        // The unselected look is applied even if the button is checked now; the selected look
        // shows only at the next change.
        setBackgroundDrawable(drawableUnSelect);
    }

    public void setBackgroundColorSelector(int colorSelect, int colorUnSelect) {
        this.drawableSelect = new ColorDrawable(colorSelect);
        this.drawableUnSelect = new ColorDrawable(colorUnSelect);
        setBackgroundDrawable(this.drawableUnSelect);
    }

    public void setTextColorSelector(int textColorSelect, int textColorUnSelect) {
        this.textColorSelect = textColorSelect;
        this.textColorUnSelect = textColorUnSelect;
        setTextColor(textColorUnSelect);
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
        if (isCheck) {
            // A pair that was never set leaves the current background in place.
            if (drawableSelect != null) {
                setBackgroundDrawable(drawableSelect);
            }
            if (textColorSelect != 0) {
                setTextColor(textColorSelect);
            }
        } else {
            if (drawableUnSelect != null) {
                setBackgroundDrawable(drawableUnSelect);
            }
            if (textColorUnSelect != 0) {
                setTextColor(textColorUnSelect);
            }
        }
    }


}
