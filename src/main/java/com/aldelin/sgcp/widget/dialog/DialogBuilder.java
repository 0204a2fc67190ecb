/*
 * Collects a dialog's title, message, item list, custom view and buttons, then on build writes
 * them into an inflated layout held by a DialogWindow and returns that window. Most setters only
 * store values until build, while a few write to the window or layouts at once. show and its
 * aliases build and show only while shouldShow is true. A static list of open dialogs, filled and
 * emptied by DialogWindow's show and dismiss, lets close icons, buttons and list taps close the
 * most recently shown dialog through dismissAll. List rows animate on press and report a click
 * when the release lands within touch slop.
 */
package com.aldelin.sgcp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.NullConsumer;

import java.util.ArrayList;
import java.util.List;

public class DialogBuilder {
	/**
	 * Static and shared by all builders. Each constructor resets it, and each list's adapter keeps
	 * the value it had when the list was set, which ItemClickListener uses to shift positions.
	 */
	private static boolean selectionMode = false;
	private Context context = null;
	private DialogWindow dialog = null;
	private final int messageColor = Color.rgb(112, 146, 190);
	private View rootView = null;
	private FrameLayout titleLayout = null;
	private FrameLayout contentLayout = null;
	private LinearLayout buttonsLayout = null;

	private String title = null;
	private String message = null;
	private boolean closeIconVisible = false;
	private View customView = null;
	private View footerView = null;
	private ArrayList<Button> buttons = null;
	private ListView listView = null;
	/**
	 * Read by the adapter when rows are drawn. The empty default gives a count of zero until a
	 * list is set.
	 */
	private String[] items = new String[0];
	/**
	 * Cleared when a null or empty item list is given, which turns every show call into a no-op.
	 * Only the constructor and prepareList set it back.
	 */
	private boolean shouldShow = true;

	public DialogBuilder(Context context) {
		selectionMode = false;
		shouldShow = true;
		this.context = context;
		initViews();
	}

	private void layoutButtons() {
		buttonsLayout.removeAllViews();
		// One button fills the row, and two share it equally through weight 1 with 5 px margins.
		// Three or more get a fixed width of the dialog width divided by one more than their
		// count, e.g. width 900 with 3 buttons gives 225 each.
		if (buttons.size() == 1) {
			Button button = buttons.get(0);
			button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			buttonsLayout.setVisibility(View.VISIBLE);
			buttonsLayout.addView(button);
		} else if (buttons.size() == 2) {
			LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			layoutParams.setMargins(5, 5, 5, 5);
			for (Button button : buttons) {
				button.setLayoutParams(layoutParams);
				buttonsLayout.setVisibility(View.VISIBLE);
				buttonsLayout.addView(button);
			}
		} else {
			int buttonWidth = dialog.getWidth() / (buttons.size() + 1);
			for (int i = 0; i < buttons.size(); i++) {
				Button button = buttons.get(i);
				button.setLayoutParams(new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT));
				buttonsLayout.setVisibility(View.VISIBLE);
				buttonsLayout.addView(button);
			}
		}
	}

	/**
	 * The newest dialog sits at the end, and dismissAll works backwards from there.
	 */
	private static List<DialogWindow> openDialogs = new ArrayList<DialogWindow>();

	public static List<DialogWindow> getOpenDialogs() {
		return openDialogs;
	}

	private void initViews() {
		// The anonymous subclass reports dismissals to onDismissed and routes window focus changes
		// to onFocusChanged, hooks a subclass of this builder can override.
		dialog = new DialogWindow(context) {
			@Override
			public void dismiss() {
				super.dismiss();
				onDismissed();
			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				onFocusChanged(hasFocus);
			}
		};
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
		// Uses the window's width as it is at construction, so a later width change on the window
		// does not update this minimum.
		rootView.setMinimumWidth(dialog.getWidth());
		titleLayout = (FrameLayout) rootView.findViewById(R.id.dialog_title_layout);
		contentLayout = (FrameLayout) rootView.findViewById(R.id.dialog_content_layout);
		buttonsLayout = (LinearLayout) rootView.findViewById(R.id.dialog_buttons_layout);
		buttons = new ArrayList<Button>();
		View closeIcon = titleLayout.findViewById(R.id.dialog_title_close_icon);
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboardAndDismiss();
			}
		});
		// Touches outside the window leave the dialog open.
		dialog.setCanceledOnTouchOutside(false);
	}

	public DialogBuilder setTitleRes(int titleRes) {
		this.title = context.getString(titleRes);
		return this;
	}

	public View getCustomView() {
		return customView;
	}

	public void show2() {
		// Returns silently when an empty item list has cleared shouldShow.
		if (shouldShow) {
			build().show();
		}
	}

	public void show() {
		show2();
	}

	public void dismiss() {
		hideKeyboardAndDismiss();
	}

	public void showDialog() {
		show2();
	}

	public DialogWindow create() {
		return build();
	}

	public DialogBuilder setContentView(View contentView) {
		return setCustomView(contentView);
	}

	/**
	 * Title bar and close icon as most dialogs have them.
	 */
	public DialogBuilder applyDefaults() {
		return enableCloseIcon();
	}

	public DialogBuilder setTitleHeight(int height) {
		titleLayout.setMinimumHeight(height);
		return this;
	}

	/**
	 * Drops a list set earlier, so the next setItems starts a fresh one.
	 */
	public DialogBuilder prepareList() {
		listView = null;
		shouldShow = true;
		return this;
	}

	public DialogBuilder setItems(String[] itemList, ItemClickListener listener) {
		return setItems(itemList, false, listener);
	}

	public DialogBuilder setContentPadding(int padding) {
		contentLayout.setPadding(padding, padding, padding, padding);
		return this;
	}

	public DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public DialogBuilder setMessageRes(int messageRes) {
		this.message = context.getString(messageRes);
		return this;
	}

	public DialogBuilder enableCloseIcon() {
		this.closeIconVisible = true;
		return this;
	}

	public DialogBuilder setConfirmButton(ButtonClickListener listener) {
		// A single earlier button is kept, so setCancelButton followed by setConfirmButton gives
		// two buttons. A third such call finds two, clears them and leaves one.
		if (buttons.size() > 1) {
			buttons.clear();
		}
		return addButton(BtnType.OK, listener);
	}

	/**
	 * The keyboard is hidden only when a custom view exists. dismissAll(false) then closes the
	 * most recently shown dialog that is still showing, which need not be this builder's.
	 */
	public void hideKeyboardAndDismiss() {
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCustomView() != null)
			im.hideSoftInputFromWindow(getCustomView().getWindowToken(), 0);
		dismissAll(false);
	}

	public DialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public DialogBuilder setCustomView(View customView) {
		this.customView = customView;
		return this;
	}

	public DialogBuilder setItems(String[] itemList, boolean selectionMode, ItemClickListener listener) {

		DialogBuilder.selectionMode = selectionMode;
		if (selectionMode == false) {
			setItemList(itemList, listener);
		} else {
			// Example: {"A", "B"} becomes {clear, "A", "B"}, and a tap on "A" at position 1 is
			// later reported as 0.
			String[] selectionItems = new String[itemList.length + 1];
			selectionItems[0] = context.getString(R.string.bi_clear_selection);
			for (int i = 1; i < selectionItems.length; i++) {
				selectionItems[i] = itemList[i - 1];
			}
			setItemList(selectionItems, listener);
		}
		return this;
	}

	public DialogBuilder setHeight(int height) {
		dialog.setHeight(height);
		return this;
	}

	/**
	 * Pops from the end and discards entries no longer showing. With false it stops after the
	 * first dialog it actually dismisses; with true it empties the list. The dismiss listener's
	 * own removal then finds nothing, since the entry is already popped. Exceptions are swallowed.
	 */
	public static void dismissAll(boolean b) {
		try {
			Dialog d = null;
			while (openDialogs.size() > 0) {
				d = openDialogs.remove(openDialogs.size() - 1);
				if (d != null) {
					if (d.isShowing()) {
						d.dismiss();
						if (b == false) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			NullConsumer.consume(e);
		}
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public DialogWindow build() {
		if (title != null) {
			TextView titleView = (TextView) titleLayout.findViewById(R.id.dialog_title);
			titleView.setShadowLayer(2, 2, 2, 0xaaaaaaaa);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		if (closeIconVisible) {
			titleLayout.findViewById(R.id.dialog_title_close_icon).setVisibility(View.VISIBLE);
		}
		// The message view lives inside the content layout, so a list or custom view set as well
		// removes it through removeAllViews below.
		if (message != null) {
			TextView messageView = (TextView) contentLayout.findViewById(R.id.dialog_message);
			messageView.setText(message);
			messageView.setPadding(0, 30, 0, 30);
			messageView.setTextColor(messageColor);
			messageView.setVisibility(View.VISIBLE);
		}
		if (listView != null) {
			contentLayout.removeAllViews();
			contentLayout.addView(listView);
		}
		// A custom view replaces a list when both are set. Detaching it from any old parent lets
		// the same view be added again, e.g. when build runs twice.
		if (customView != null) {
			contentLayout.removeAllViews();
			if (customView.getParent() != null)
				((ViewGroup) customView.getParent()).removeView(customView);
			contentLayout.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		if (footerView != null) {
			contentLayout.addView(footerView);
		}
		if (buttons.size() != 0) {
			layoutButtons();
		}
		// The same window is returned each time, so repeated builds reapply the stored values to
		// it.
		dialog.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return dialog;
	}

	public DialogBuilder setItemList(String[] itemList, ItemClickListener listener) {

		// A null or empty list leaves any earlier list in place but stops the dialog from showing.
		if (itemList == null || itemList.length == 0) {
			shouldShow = false;
			return this;
		}
		items = itemList;
		listView = new ListView(context);
		listView.setAdapter(new ItemAdapter(listener));
		// The list's own click listener is the same one the row touch handling calls after its
		// release animation.
		listView.setOnItemClickListener(listener);
		listView.setBackgroundColor(0x00000000);
		listView.setCacheColorHint(0x00000000);
		listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.sgcp_gray_hide)));
		listView.setDividerHeight(2);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return this;
	}

	public DialogBuilder setCancelButton(ButtonClickListener listener) {
		if (buttons.size() > 1) {
			buttons.clear();
		}
		return addButton(BtnType.CANCEL, listener);
	}

	public DialogBuilder addButton(int type, ButtonClickListener listener) {
		Button button = createButton(context, type);
		// Tagging the button with its window lets ButtonClickListener dismiss exactly that dialog.
		button.setTag(dialog);
		// Without a listener the button gets one that returns false, so a tap simply dismisses.
		if (listener == null)
			button.setOnClickListener(new ButtonClickListener() {
				@Override
				public boolean onDialogButtonClick(View view) {
					return false;
				}
			});
		else
			button.setOnClickListener(listener);
		buttons.add(button);
		return this;
	}

	public static Button createButton(Context context, int type) {
		Button button = new Button(context);
		// Any other type gives a plain button with no text or background set.
		if (type == BtnType.OK) {
			button.setText(R.string.confirm);
			button.setBackgroundResource(R.drawable.common_btn_confirm_selector);
		} else if (type == BtnType.CANCEL) {
			button.setText(R.string.cancel);
			button.setBackgroundResource(R.drawable.common_btn_cancel_selector);
		}
		return button;
	}

	public static abstract class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The topmost dialog is dismissed before the choice is reported.
			DialogBuilder.dismissAll(false);
			// The adapter's captured flag is preferred over the static one, which a later builder
			// may have reset.
			boolean shift = parent != null && parent.getAdapter() instanceof ItemAdapter
					? ((ItemAdapter) parent.getAdapter()).shiftPositions : DialogBuilder.selectionMode;
			if (shift) {
				boolean clearSelection = position == 0;

				// Tapping the clear-selection row passes -1 with clearSelectedItems true, and row
				// 2 passes 1.
				onItemChosen(parent, view, position - 1, clearSelection);
			} else
				onItemChosen(parent, view, position, false);
		}

		public abstract boolean onItemChosen(AdapterView<?> parent, View view, int position, boolean clearSelectedItems);
	}

	public static abstract class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Returning true from onDialogButtonClick keeps the dialog open.
			if (!onDialogButtonClick(v)) {
				Object tag = v.getTag();
				if (tag != null) {
					((DialogWindow) tag).dismiss();
				} else {
					DialogBuilder.dismissAll(false);
				}
			}
		}

		public abstract boolean onDialogButtonClick(View view);
	}

	public static interface BtnType {
		static final int OK = 2;
		static final int CANCEL = 1;
	}

	private class ItemAdapter extends BaseAdapter {
		int touchSlop = 0;
		/**
		 * Shared by every row of one list, so only the latest press point is remembered.
		 */
		float downY = 0;
		final boolean shiftPositions = DialogBuilder.selectionMode;
		ItemClickListener listener = null;

		public ItemAdapter(ItemClickListener listener) {
			this.listener = listener;
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call without reusing convertView, and its touch listener
			// carries the position it was drawn for.
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundColor(context.getResources().getColor(R.color.sgcp_gray_hide));
			// Each row's height is the action bar default height dimension.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (context.getResources().getDimension(R.dimen.abc_action_bar_default_height)));
			TextView itemView = new TextView(context);
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_xmedium));
			itemView.setText(items[position]);
			itemView.setGravity(Gravity.CENTER);
			itemView.setTextColor(Color.BLACK);
			itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
			itemView.setOnTouchListener(new ItemTouchListener(this, position));
			layout.addView(itemView, layoutParams);
			return layout;
		}

		final ScaleAnimation createAnimation(boolean asc) {
			ScaleAnimation scaleAnimation = null;
			if (asc) {
				// On press the row shrinks to 95 percent width and 80 percent height around its
				// centre. The false branch grows it back from those values.
				scaleAnimation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			}
			else
				scaleAnimation = new ScaleAnimation(0.95f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			scaleAnimation.setDuration(200);
			scaleAnimation.setFillEnabled(true);// 使其可以控制填充效果
			scaleAnimation.setFillAfter(true);// 使动画保持在结束的状态
			return scaleAnimation;
		}

		private class ItemTouchListener implements View.OnTouchListener {
			final ItemAdapter adapter;
			final int position;

			ItemTouchListener(ItemAdapter adapter, int position) {
				this.adapter = adapter;
				this.position = position;
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.startAnimation(adapter.createAnimation(true));
					adapter.downY = event.getY();
				}
				// A cancel is treated like a release, so a cancel near the press point also counts
				// as a click.
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
					int distance = (int) Math.abs(event.getY() - adapter.downY);
					// If shrinking has finished, the grow animation starts now; otherwise it
					// replaces the running one. The listener is attached to whichever animation
					// the view then holds, so the click fires when growing ends.
					if (v.getAnimation().hasEnded()) {
						v.startAnimation(adapter.createAnimation(false));
					} else {
						v.setAnimation(adapter.createAnimation(false));
					}
					final View itemView = v;
					v.getAnimation().setAnimationListener(new ItemAnimationListener(this, distance, itemView));
				}
				// Consuming every event keeps the whole gesture with this listener.
				return true;
			}

			private class ItemAnimationListener implements Animation.AnimationListener {
				final ItemTouchListener touchListener;
				final int distance;
				final View itemView;

				ItemAnimationListener(ItemTouchListener touchListener, int distance, View itemView) {
					this.touchListener = touchListener;
					this.distance = distance;
					this.itemView = itemView;
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A release close to the press point counts as a click on the item
					if (distance < touchListener.adapter.touchSlop && touchListener.adapter.listener != null)
						touchListener.adapter.listener.onItemClick(listView, itemView, touchListener.position, getItemId(touchListener.position));
					// Clearing the animation drops the filled end state.
					itemView.clearAnimation();
				}
			}
		}
	}

	public void onFocusChanged(boolean hasFocus) {
	}

	public void onDismissed() {
	}

	/**
	 * Called from DialogWindow's dismiss listener. A window already popped by dismissAll is not
	 * found and the list is unchanged.
	 */
	public static void removeOpenDialog(DialogWindow dialogWindow) {
		openDialogs.remove(dialogWindow);
	}

	/**
	 * Called after each DialogWindow.show, so the newest dialog is last.
	 */
	public static void addOpenDialog(DialogWindow dialogWindow) {
		openDialogs.add(dialogWindow);
	}
}
