package com.talnonia.android.widget.edittext.validation;

/**
 * 文本校验基类，errorMessage 为校验失败时显示的提示
 */
public abstract class METValidator {

    protected String errorMessage;

    public METValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * @param text    要校验的文本
     * @param isEmpty 文本是否为空
     */
    public abstract boolean isValid(CharSequence text, boolean isEmpty);
}
