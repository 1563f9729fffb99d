/*
 * Compound input field: a PasteEditText with a clear icon, an optional right-side image and a
 * show/hide toggle for password text. The constructors call init, which inflates the layout, wires
 * the focus and text listeners, and then applies any XML attributes. The clear icon is shown only
 * while the field has focus, clearing is enabled and the text is non-empty. The text slides down
 * while it has content. The selected state acts as an error flag: setErrorStatus sets it, and
 * gaining focus or setText(CharSequence) clears it. Input filters are appended to the existing
 * ones, except in setMaxLength, which replaces them all.
 */
package com.talnonia.android.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonia.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextLayout extends FrameLayout implements View.OnClickListener {

	public static final int SHAPE_TOP_ROUND = 0;

	public static final int SHAPE_NORMAL = 1;

	public static final int SHAPE_BOTTOM_ROUND = 2;

	public static final int SHAPE_ALL_ROUND = 3;

	public static final int SHAPE_BOTTOM_LEFT_ROUND = 4;

	public static final int SHAPE_BOTTOM_RIGHT_ROUND = 5;
	
	/**
	 * Regex alternatives. Any match anywhere in newly inserted text makes the emoji filter reject
	 * the whole insertion.
	 */
	public static final String EMOJI_PATTERN= "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";

	private Context mContext;

	private PasteEditText mEditText;

	private ImageView mClear;

	private ImageView mRightImg;

	private TextView mShowHide;

	/**
	 * Set only through showClear. The focus and text listeners read it to decide whether the clear
	 * icon may appear.
	 */
	private boolean mIsShowClear;

	/**
	 * True means the text is currently masked. onClick toggles it, and the label then reads
	 * "show".
	 */
	private boolean mIsShowHide;

	private OnFocusChangeListener mOnFocusChangeListener;

	/**
	 * Starts true so that the constructor's moveText(false) gets past the early return and sets
	 * the resting translation.
	 */
	private boolean mHasText = true;

	/**
	 * setInputTypes indexes this array, including the XML inputTypes value. Index 1 is the only
	 * password entry and turns on masking and the toggle.
	 */
	private int[] mInputTypes = { InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
			InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_TEXT,
			InputType.TYPE_NULL };

	public EditTextLayout(Context context) {
		this(context, null);
	}

	public EditTextLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public EditTextLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	/**
	 * Rounds to the nearest pixel. Example: 9 dp at density 2.625 gives 23.625 + 0.5 = 24.125,
	 * which truncates to 24.
	 */
	private int dp2px(int dp) {
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private void initView() {

		LayoutInflater.from(getContext()).inflate(R.layout.widgets_layout_edit_text, this, true);

		mEditText = findViewById(R.id.edit_text);
		mClear = findViewById(R.id.edit_clear);
		mRightImg = findViewById(R.id.edit_img);
		mShowHide = findViewById(R.id.edit_show_hide);

		mClear.setOnClickListener(this);
		mShowHide.setOnClickListener(this);

		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					// Focusing the field clears the error (selected) state.
					setSelected(false);
					mClear.setVisibility((mIsShowClear && getText().length() > 0) ? View.VISIBLE : View.GONE);
				} else {
					mClear.setVisibility(View.GONE);
				}

				if (mOnFocusChangeListener != null) {
					mOnFocusChangeListener.onFocusChange(v, hasFocus);
				}
			}

		});

		moveText(false);

		// Fires on every edit, including setText and the clear button, so the slide and the clear
		// icon follow programmatic changes too.
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				moveText(!TextUtils.isEmpty(mEditText.getText()));
				if (mIsShowClear && hasFocus()) {
					if (s.toString().length() > 0) {
						mClear.setVisibility(View.VISIBLE);
					} else {
						mClear.setVisibility(View.GONE);
					}
				} else {
					mClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * The early return keeps the translation animation from restarting on each keystroke.
	 * Non-empty text slides down 9 dp, and empty text returns to 0.
	 */
	private void moveText(boolean hasText) {

		if (mHasText == hasText) {
			return;
		}

		mHasText = hasText;

		int moveOffset = dp2px(0);
		int moveLength = dp2px(9);

		mEditText.animate().translationY(mHasText ? moveLength : moveOffset);
	}

	private void init(Context context, AttributeSet attrs) {

		this.mContext = context;

		initView();

		// Without attrs (the code-only constructor), no input type, length filter, background or
		// hint is applied.
		if (attrs != null) {
			TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.widgets_EditTextLayout);

			setSelector(typedArray.getInt(R.styleable.widgets_EditTextLayout_selector_shape,
					R.drawable.widgets_selector_edit_text_normal));
			setHint(typedArray.getString(R.styleable.widgets_EditTextLayout_hint));
			// The default index 3 selects TYPE_CLASS_NUMBER from mInputTypes.
			setInputTypes(typedArray.getInt(R.styleable.widgets_EditTextLayout_inputTypes, 3));
			showClear(typedArray.getBoolean(R.styleable.widgets_EditTextLayout_showClear, false));
			setRightImg(typedArray.getDrawable(R.styleable.widgets_EditTextLayout_rightSrc));
			// When the attribute is absent, an 80-character LengthFilter is appended.
			setTextMaxLength(typedArray.getInt(R.styleable.widgets_EditTextLayout_maxLength, 80));

			typedArray.recycle();
		}
	}

	public void disableEmojiInput() {
		InputFilter emojiFilter = new InputFilter() {

			Pattern emoji = Pattern.compile(EMOJI_PATTERN, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				Matcher m = emoji.matcher(source);
				// By the InputFilter contract, returning "" drops the entire inserted chunk and
				// null accepts it unchanged. Example: pasting "ok" plus one matching character
				// inserts nothing.
				if (m.find()) {
					return "";
				}
				return null;
			}
		};

		putInputFiltersIntoEditText(emojiFilter);
	}

	/**
	 * set input filter
	 *
	 * @param inputFilter
	 */
	public void setInputFilter(InputFilter inputFilter) {
		putInputFiltersIntoEditText(inputFilter);
	}

	/**
	 * A null filter is ignored. Each call adds one more filter, so two length filters both stay
	 * and the stricter one applies.
	 */
	private void putInputFiltersIntoEditText(InputFilter inputFilter) {

		if (inputFilter == null) {
			return;
		}

		InputFilter[] oldInputFilters = mEditText.getFilters();
		InputFilter[] newInputFilters = new InputFilter[oldInputFilters.length + 1];
		for (int i = 0; i < oldInputFilters.length; i++) {
			newInputFilters[i] = oldInputFilters[i];
		}

		newInputFilters[oldInputFilters.length] = inputFilter;

		mEditText.setFilters(newInputFilters);
	}

	/**
	 * set max text length
	 * 
	 * @param maxTextLength
	 */
	public void setTextMaxLength(int maxTextLength) {

		// A length of zero or less adds no filter.
		if (maxTextLength > 0) {
			InputFilter inputFilter = new InputFilter.LengthFilter(maxTextLength);
			putInputFiltersIntoEditText(inputFilter);
		}
	}

	/**
	 * set selector
	 *
	 * @param shape
	 */
	public void setSelector(int shape) {

		int resId;
		// Unknown shape values fall back to the normal selector.
		switch (shape) {
		case SHAPE_TOP_ROUND:
			resId = R.drawable.widgets_selector_edit_text_top;
			break;
		case SHAPE_NORMAL:
			resId = R.drawable.widgets_selector_edit_text_normal;
			break;
		case SHAPE_BOTTOM_ROUND:
			resId = R.drawable.widgets_selector_edit_text_bottom;
			break;
		case SHAPE_ALL_ROUND:
			resId = R.drawable.widgets_selector_edit_text_oval;
			break;
		case SHAPE_BOTTOM_LEFT_ROUND:
			resId = R.drawable.widgets_selector_edit_text_bottom_left;
			break;
		case SHAPE_BOTTOM_RIGHT_ROUND:
			resId = R.drawable.widgets_selector_edit_text_bottom_right;
			break;
		default:
			resId = R.drawable.widgets_selector_edit_text_normal;
			break;
		}

		setBackgroundResource(resId);
	}

	/**
	 * set input types
	 *
	 * @param index
	 */
	public void setInputTypes(int index) {

		// An index out of range is ignored, and the input type, masking and toggle stay as they
		// were.
		if (index >= 0 && index < mInputTypes.length) {
			int inputType = mInputTypes[index];
			mEditText.setInputType(inputType);
			switch (inputType) {
			case InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD:
			case InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
			case InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD:
				setIsPassword(true);
				// Starts masked, so the first tap on the toggle reveals the text.
				mIsShowHide = true;
				break;
			default:
				setIsPassword(false);
				break;
			}
		}
	}

	/**
	 * is password
	 *
	 * @param isPassword
	 */
	public void setIsPassword(boolean isPassword) {
		// This does not change mIsShowHide, so the toggle's next tap follows that field, not this
		// call.
		mEditText.setTransformationMethod(
				isPassword ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
		mShowHide.setVisibility(isPassword ? View.VISIBLE : View.GONE);
	}

	/**
	 * set right show image
	 *
	 * @param drawable
	 */
	public void setRightImg(Drawable drawable) {
		if (drawable != null) {
			mRightImg.setVisibility(View.VISIBLE);
			mRightImg.setImageDrawable(drawable);
		} else {
			mRightImg.setVisibility(View.GONE);
		}
	}

	/**
	 * is show clear
	 *
	 * @param isShowClear
	 */
	public void showClear(boolean isShowClear) {
		mIsShowClear = isShowClear;
	}

	/**
	 * set Show Or Hide listener
	 *
	 * @param listener
	 */
	public void setOnShowOrHideClickListener(OnClickListener listener) {
		// This replaces the layout itself as the toggle's click listener, so the built-in
		// show/hide branch of onClick no longer runs.
		if (mShowHide != null) {
			mShowHide.setOnClickListener(listener);
		}
	}

	/**
	 * set error status
	 *
	 * @param isError
	 */
	public void setErrorStatus(boolean isError) {
		// The selected state feeds the background selector, which draws the error look.
		setSelected(isError);
	}

	/**
	 * set hint
	 *
	 * @param hint
	 */
	public void setHint(int hint) {
		mEditText.setHint(hint);
	}

	public void setHint(String hint) {
		mEditText.setHint(hint);
		// Only the String overload also sets the floating label. The int overload sets just the
		// hint.
		mEditText.setFloatingLabelText(hint);
	}

	/**
	 * set input type
	 *
	 * @param inputType
	 */
	public void setInputType(int inputType) {
		mEditText.setInputType(inputType);
	}

	/**
	 * set max
	 *
	 * @param maxLength
	 */
	public void setMaxLength(int maxLength) {
		// Replaces every filter, including the emoji filter and any length filter added earlier.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	/**
	 * add change listener
	 *
	 * @param listener
	 */
	public void addOnTextChangedListener(TextWatcher listener) {
		mEditText.addTextChangedListener(listener);
	}

	/**
	 * remove change listener
	 *
	 * @param listener
	 */
	public void removeOnTextChangedListener(TextWatcher listener) {
		mEditText.removeTextChangedListener(listener);
	}

	/**
	 * get edit text cursor position
	 *
	 * @return
	 */
	public int getSelectionStart() {
		return mEditText.getSelectionStart();
	}

	public void clearTextFocus() {
		mEditText.clearFocus();
	}

	/**
	 * set text
	 * 
	 * @param text
	 */
	public void setText(int text) {
		mEditText.setText(text);
	}

	public void setText(CharSequence text) {
		mEditText.setText(text);
		// Setting text also clears the error state.
		setSelected(false);
	}

	/**
	 * get text
	 *
	 * @return text
	 */
	public Editable getText() {
		return mEditText.getText();
	}

	/**
	 * set cursor position
	 *
	 * @param index
	 */
	public void setSelection(int index) {
		mEditText.setSelection(index);
	}

	/**
	 * on focus change listener
	 *
	 * @param onFocusChangeListener
	 */
	public void setOnEditTextFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
		mOnFocusChangeListener = onFocusChangeListener;
	}

	/**
	 * click listener
	 * 
	 * @param onClickListener
	 */
	public void setOnEditTextClickListener(OnClickListener onClickListener) {
		mEditText.setOnClickListener(onClickListener);
	}

	/**
	 * paste listener
	 * 
	 * @param pasteListener
	 */
	public void setEditTextPasteListener(PasteEditText.OnPasteListener pasteListener) {
		mEditText.setPasteListener(pasteListener);
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		if (id == R.id.edit_clear) {

			// Clearing fires the text watcher, which hides the clear icon and slides the text back
			// up.
			mEditText.setText("");

		} else if (id == R.id.edit_show_hide) {
			mIsShowHide = !mIsShowHide;
			mEditText.setTransformationMethod(mIsShowHide ? PasswordTransformationMethod.getInstance()
					: HideReturnsTransformationMethod.getInstance());
			mShowHide.setText(mIsShowHide ? "show" : "hide");
			// Puts the cursor at the end of the text after the transformation is swapped.
			mEditText.setSelection(mEditText.length());
			if (!hasFocus()) {
				mClear.setVisibility(View.GONE);
			}
		}
	}
}
