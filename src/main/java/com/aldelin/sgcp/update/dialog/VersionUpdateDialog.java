/*
 * Shows an update prompt that cannot be cancelled, with a message, an ignore button, an update
 * button and a close icon, and reports which one was tapped to a single registered listener. Views
 * are looked up in onCreate, which Dialog runs on the first show. setContent and setBottomVisible
 * therefore need the dialog to be shown before they are called, or the view fields are still null.
 */
package com.aldelin.sgcp.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.sgcp.R;

public class VersionUpdateDialog extends Dialog implements View.OnClickListener {
  /**
   * Clicks are ignored until a listener is set through setOnClickViewListener.
   */
  private OnUpdateActionListener mOnSystemBaseActionListener;
  private TextView tv_content,tv_ignore,tv_update;
  private View mCutView;
  private ImageView iv_tipsClear;

  public VersionUpdateDialog(Context context) {
    super(context, R.style.VersionUpdateDialog);
  }

  @Override
  public void onClick(View v) {
    if (mOnSystemBaseActionListener == null) {
      return;
    }

    switch (v.getId()) {
      case R.id.iv_close:
        mOnSystemBaseActionListener.onClose();
        break;
      case R.id.tv_ignore:
        mOnSystemBaseActionListener.onIgnore();
        break;
      case R.id.tv_update:
        mOnSystemBaseActionListener.onUpdate();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_update_tips);
    // Back presses and outside taps cannot dismiss it, and onClick never dismisses it either, so
    // closing depends on what the listener does.
    this.setCancelable(false);
    this.setCanceledOnTouchOutside(false);
    initViews();
  }

  private void initViews() {
    tv_content = (TextView) findViewById(R.id.tv_update_content);
    tv_ignore = (TextView) findViewById(R.id.tv_ignore);
    tv_update = (TextView) findViewById(R.id.tv_update);
    mCutView = findViewById(R.id.v_cut);
    iv_tipsClear = (ImageView) findViewById(R.id.iv_close);

    // Only these three views report clicks; the content text and the v_cut view do not.
    tv_ignore.setOnClickListener(this);
    tv_update.setOnClickListener(this);
    iv_tipsClear.setOnClickListener(this);
  }

  public void setOnClickViewListener(OnUpdateActionListener onSystemBaseActionListener) {
    this.mOnSystemBaseActionListener = onSystemBaseActionListener;
  }

  /**
   * 设置底部显示与隐藏
   * @param type 1隐藏 2显示
   */
  public void setBottomVisible(int type) {
    // Any value other than 1 or 2 leaves the current visibility unchanged; both cases switch the
    // v_cut view together with the ignore button.
    switch (type) {
      case 1:
        tv_ignore.setVisibility(View.GONE);
        mCutView.setVisibility(View.GONE);
        break;
      case 2:
        tv_ignore.setVisibility(View.VISIBLE);
        mCutView.setVisibility(View.VISIBLE);
        break;
    }
  }

  public void setContent(String content) {
    tv_content.setText(content);
  }

  public interface OnUpdateActionListener {
    void onIgnore();

    void onUpdate();

    void onClose();
  }
}
