/*
 * Adds emoji-aware insert and backspace to EditText; both work on the current selection.
 */
package com.ralteto.HjzLsd.CustomControl;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可插入表情的输入框：insertText 在光标处插入（替换选中的文字），deleteText 删除光标前的一个字符，
 * 光标前是表情图片时删除整个表情。
 */
public class DeleteEditText extends EditText {

    public DeleteEditText(Context context) {
        super(context);
    }

    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 在光标处插入文字或表情
     */
    public void insertText(CharSequence text) {
        Editable editable = getText();
        // The two selection ends can come in either order, or be -1 when there is no cursor.
        // Clamping to 0 then inserts at the start, so -1 and -1 give replace(0, 0, text).
        int start = Math.max(Math.min(getSelectionStart(), getSelectionEnd()), 0);
        int end = Math.max(Math.max(getSelectionStart(), getSelectionEnd()), 0);
        editable.replace(start, end, text);
    }

    /**
     * 删除光标前的字符或表情
     */
    public void deleteText() {
        Editable editable = getText();
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        // Selected text is deleted as it is, whether or not it holds emoji.
        if (start != end) {
            editable.delete(start, end);
            return;
        }
        if (end <= 0) {
            return;
        }
        int from = end - 1;
        // An image span that ends right at the cursor widens the delete back to the span's start.
        // For example, an emoji spanning 4 to 10 with the cursor at 10 deletes 4 to 10 and not
        // just 9 to 10.
        for (ImageSpan span : editable.getSpans(end - 1, end, ImageSpan.class)) {
            if (editable.getSpanEnd(span) == end) {
                from = Math.min(from, editable.getSpanStart(span));
            }
        }
        editable.delete(from, end);
    }
}
