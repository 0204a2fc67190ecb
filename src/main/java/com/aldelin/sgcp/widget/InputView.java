/*
 * Builds a horizontal form row: a title TextView followed by a SelectorDrawableEditText that takes
 * the remaining width. The XML constructor reads styleable attributes into fields. initView then
 * creates the title before the edit field, because initEditText puts the required-marker icon onto
 * the title. In selector mode the field acts as a tappable picker with arrow drawables instead of
 * a keyboard. Most setters and listener registrations go to the edit field rather than the
 * container.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;

public class InputView extends LinearLayout {
	private int iconHeight = 45;
	private TextView titleView = null;
	private SelectorDrawableEditText editText = null;
	private Context context = null;
	private String text = null;
	private int textSize=10;
	private int maxLength = 0;
	private String hint=null;
	private boolean selector=false;
	private boolean required=false;
	private boolean editable=false;
	private OnClickListener clickListener;
	public InputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iconHeight = context.getResources().getDimensionPixelSize(
				R.dimen.requiredicon_height);
		// The title comes from the android:text resource attribute, falling back to
		// R.string.empty.
		text = context.getString(attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "text",
				R.string.empty));
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.InputView);
		// Styleable indexes: 0 max length, 1 editable, 2 hint, 3 required, 4 text size in pixels,
		// 5 selector.
		selector = array.getBoolean(5, false);
		required = array.getBoolean(3, false);
		textSize = array.getDimensionPixelSize(4, context.getResources()
				.getDimensionPixelSize(R.dimen.text_xlarge));
		hint = array.getString(2);
		editable = array.getBoolean(1, false);
		maxLength = array.getInteger(0, 0);
		array.recycle();
		initView(context, attrs);
		editText.setId(getId());
	}
	public InputView(Context context) {
		super(context);
		super.onSaveInstanceState();
		// In the layout editor initView is skipped, leaving titleView and editText null.
		if (!isInEditMode())
			initView(context, null);
	}
	private void initView(Context context, AttributeSet attrs) {
		// Stored first because createTitle and initEditText build their children from
		// this.context.
		this.context = context;
		createTitle(context);
		addView(titleView);
		initEditText(attrs, context);
		addView(editText);
		setPadding(0, context.getResources().getInteger(R.integer.inputview_padding), 0, context.getResources().getInteger(R.integer.inputview_padding));
	}
	// 获得内容
	public String getContent() {
		return editText.getText().toString();
	}
	// 获得EditText对象
	public EditText getEditText() {
		return editText;
	}
	public OnClickListener getOnClickListener() {
		return clickListener;
	}
	public String getText() {
		return getContent();
	}
	public TextView getTextView() {
		return titleView;
	}
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Any exception from the superclass restore is caught and dropped, so a failed restore
		// leaves the view as it was built.
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception e) {
		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	// 为输入框设置内容
	public void setContent(String content) {
		editText.setText(content);
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		editText.setEnabled(enabled);
	}
	// 为输入框设置提示信息
	public void setHint(String hint) {
		editText.setHint(hint);
	}
	// 设置最大可输入字符数量
	public void setInputMaxLength(int maxLength) {
		this.maxLength = maxLength;
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
	}
	// 为输入框设置单击事件监听器
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// editText is null until initView runs, and stays null on the edit-mode path, so a
		// listener set then is neither stored nor attached.
		if (editText ==  null){
			return;
		}
		clickListener = listener;
		editText.setOnClickListener(clickListener);
	}
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
		// Focus changes reported are those of the edit field, not of the container.
		editText.setOnFocusChangeListener(onFocusChangeListener);
	}
	// 为输入框设置触摸监听器
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		editText.setOnTouchListener(listener);
	}
	// 设置输入框内的文字
	public void setText(String text) {
		editText.setText(text);
	}
	// 设置标题
	public void setTitle(String title) {
		titleView.setText(title);
	}
	public void setText(CharSequence text) {
		editText.setText(text);
	}
	private void createTitle(Context context) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		titleView = new TextView(this.context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setLayoutParams(lp);
		titleView.setAnimation(AnimationUtils.loadAnimation(context,
				R.anim.alpha_enter));
		lp.rightMargin = 5;
		// text is null on the one-argument path, which leaves the title empty.
		if (text != null) {
			titleView.setText(text);
		}
	}
	private void initEditText(AttributeSet attrs, Context context) {
		// Weight 1 gives the edit field all the width the title does not use.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 1);
		if(attrs == null){
			editText = new SelectorDrawableEditText(this.context);
		}else{
			// The same attributes are passed on, so the XML settings also reach the edit field.
			editText = new SelectorDrawableEditText(this.context,attrs);
		}
		if (editText.getVisibility() != View.VISIBLE) {
			editText.setVisibility(View.VISIBLE);
		}
		editText.setBackgroundResource(R.color.Transparent);
		editText.setTextColor(Color.BLACK);
		// The hint is cleared first. Outside selector mode it stays empty even when a hint
		// attribute was given.
		editText.setHint("");
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if(hint==null){
			editText.setText("");
		}
		if(selector){
			if(!editable){
				// TYPE_NULL keeps the keyboard from opening for a non-editable picker.
				editText.setInputType(InputType.TYPE_NULL);
			}
		
			editText.clearFocus();
			// Without touch-mode focus, the first tap goes to the click listener instead of giving
			// the field focus.
			editText.setFocusableInTouchMode(false);
			editText.setCursorVisible(false);
			editText.setSelectorDrawables(
					context.getResources().getDrawable(R.drawable.inputview_right_normal),
					context.getResources().getDrawable(R.drawable.inputview_right_press));
			editText.setSelectorTextColors(Color.BLACK,GlobalApplication.getInstance().getResources().getColor(R.color.sgcp_issue_button_red));
		}
		if(selector){
			if(hint!=null){
				editText.setHint(hint);
			}else{
			   // Selector fields without a hint attribute show the stock prompt string.
			   editText.setHint(R.string.please_selecter);
			}
		} 
		// The marker sits to the left of the title. A blank icon of the same size is drawn when
		// the field is not required, so titles line up either way.
		titleView.setCompoundDrawablesWithIntrinsicBounds(createRequiredIcon(iconHeight), null, null, null);
		// Zero means no length filter.
		if(maxLength!=0){
			setInputMaxLength(maxLength);
		}
		titleView.setAnimation(AnimationUtils.loadAnimation(context,
				   R.anim.alpha_enter));
		editText.setLayoutParams(lp);
	}
	private BitmapDrawable createRequiredIcon(int iconHeight) {
		// The font size is iconHeight minus 10 but never below 60, so a 45-pixel icon still uses
		// size 60.
		int textIconSize = iconHeight-10;
		if (textIconSize<=60){
			textIconSize = 60;
		}
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setTextSize(textIconSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();

		// 文字高
		float textHeight = fm.bottom - fm.top;
		// Puts the baseline at (iconHeight + textHeight) / 2 - fm.bottom, which centres the text's
		// top-to-bottom box vertically in the square bitmap.
		float startHeight = iconHeight
				- ((iconHeight - textHeight) / 2 + fm.bottom);

		Bitmap bitmap = Bitmap.createBitmap(iconHeight, iconHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (required) {
			canvas.drawText("*", iconHeight / 2, startHeight, paint);
		} else {
			canvas.drawText(" ", iconHeight / 2, startHeight, paint);
		}
		return new BitmapDrawable(bitmap);
	}
	public void setOnInputBoxTouchListener(OnInputBoxTouchListener listener){
	}
	public interface OnInputBoxTouchListener{
	}
}
