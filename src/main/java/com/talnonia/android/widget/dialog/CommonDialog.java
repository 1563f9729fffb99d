/*
 * Modal alert dialog with an optional title, an optional message, and either a close icon or up to
 * two buttons. The fluent setters only store values in fields. onCreate inflates the layout and
 * initData copies those values into the views, so the setters take effect only when called before
 * the dialog is first created. A button click reports BUTTON_LEFT or BUTTON_RIGHT to the listener
 * and then dismisses the dialog.
 */
package com.talnonia.android.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnonia.android.R;
import com.talnonia.android.widget.CommitTextButton;

public class CommonDialog extends AlertDialog {

	/**
	 * These match DialogInterface.BUTTON_NEGATIVE (-2) and BUTTON_POSITIVE (-1), so listeners
	 * written against those platform constants compare equal.
	 */
	public static final int BUTTON_LEFT = -2;
	public static final int BUTTON_RIGHT = -1;

	private boolean isTipDialog = false;

	private String title;
	private int titleTextColor;
	private int titleTextSize;
	private String message;
	private int messageTextColor;
	private int messageTextSize;

	private String leftBtnTxt;
	private String rightBtnTxt;
	private CommitTextButton leftBtnView;
	private CommitTextButton rightBtnView;

	private ImageView closeImageView;

	private View lineView;
	private TextView titleView;
	private TextView messageView;
	private LinearLayout btnLayout;

	private DialogInterface.OnClickListener onClickListener;

	public CommonDialog(Context context) {
		this(context, R.style.CommonDialogTheme);
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public CommonDialog isTipDialog(boolean isTipDialog) {
		this.isTipDialog = isTipDialog;

		return this;
	}

	/**
	 * This takes a String and returns this dialog, so it overloads
	 * AlertDialog.setTitle(CharSequence). A non-String CharSequence binds to the platform method,
	 * and that value is not stored in the field that initData reads.
	 */
	public CommonDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * A color of 0 or a size of 0 or less leaves the layout's own style. Sizes go to
	 * TextView.setTextSize, which reads them as sp.
	 */
	public CommonDialog setTitleStyle(int titleTextColor, int titleTextSize) {
		this.titleTextColor = titleTextColor;
		this.titleTextSize = titleTextSize;
		return this;
	}

	public CommonDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public CommonDialog setMessageStyle(int messageTextColor, int messageTextSize) {
		this.messageTextColor = messageTextColor;
		this.messageTextSize = messageTextSize;
		return this;
	}

	public CommonDialog setLeftBtn(String leftBtnTxt) {
		this.leftBtnTxt = leftBtnTxt;
		return this;
	}

	public CommonDialog setRightBtn(String rightBtnTxt) {
		this.rightBtnTxt = rightBtnTxt;
		return this;
	}

	public CommonDialog setOnClickListener(DialogInterface.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common);
		// Back presses and outside touches do nothing, so only the buttons or the close icon can
		// dismiss the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		initView();
		initData();
	}

	private void initView() {
		titleView = findViewById(R.id.titleView);
		messageView = findViewById(R.id.messageView);
		btnLayout = findViewById(R.id.btnLayout);
		leftBtnView = findViewById(R.id.leftBtn);
		rightBtnView = findViewById(R.id.rightBtn);
		lineView = findViewById(R.id.lineView);
		closeImageView = findViewById(R.id.closeImageView);

		// The dialog dismisses itself whether or not a listener is set.
		leftBtnView.setOnClickListener(v -> {

            if (onClickListener != null) {
                onClickListener.onClick(CommonDialog.this, CommonDialog.BUTTON_LEFT);
            }

            dismiss();
        });

		rightBtnView.setOnClickListener(v -> {

            if (onClickListener != null) {
                onClickListener.onClick(CommonDialog.this, CommonDialog.BUTTON_RIGHT);
            }

            dismiss();
        });

		// The close icon dismisses the dialog without notifying the listener.
		closeImageView.setOnClickListener(v -> dismiss());
	}

	private void initData() {
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
			if (titleTextColor != 0) {
				titleView.setTextColor(titleTextColor);
			}

			if (titleTextSize > 0) {
				titleView.setTextSize(titleTextSize);
			}

			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		// An empty message leaves the view's visibility as the layout declares it.
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
			if (messageTextColor != 0) {
				messageView.setTextColor(messageTextColor);
			}

			if (messageTextSize > 0) {
				messageView.setTextSize(messageTextSize);
			}

			messageView.setVisibility(View.VISIBLE);
		}
		
		// Tip mode swaps the whole button row for the close icon, and the button labels are then
		// ignored.
		if (isTipDialog) {
			closeImageView.setVisibility(View.VISIBLE);
			btnLayout.setVisibility(View.GONE);
		} else {
			closeImageView.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			// The divider stays visible only when both labels are non-empty. Example: left
			// "Cancel" with an empty right label shows one button and no divider.
			lineView.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(leftBtnTxt)) {
				leftBtnView.setText(leftBtnTxt);
				leftBtnView.setVisibility(View.VISIBLE);
			} else {
				leftBtnView.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(rightBtnTxt)) {
				rightBtnView.setText(rightBtnTxt);
				rightBtnView.setVisibility(View.VISIBLE);
			} else {
				rightBtnView.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
			}
		}
	}
}
