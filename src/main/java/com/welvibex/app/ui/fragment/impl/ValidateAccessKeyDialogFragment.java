/*
 * Shows a prompt dialog whose confirmed text is hashed with MD5 and compared with a key supplied
 * through setKey, then reports success or failure to an optional callback and dismisses itself.
 * Callers chain setKey and setCallback before show. The key is cleared on dismiss and on destroy,
 * so a reused instance has no key until setKey is called again. The title, message, hint and error
 * texts are loaded from string resources in onInitialize.
 */
package com.welvibex.app.ui.fragment.impl;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import com.welvibex.app.R;
import com.welvibex.app.ui.fragment.SchneiderBasePromptDialogFragment;
import com.welvibex.app.util.CommonUtils;

/**
 * 验证访问密钥的{@link SchneiderBasePromptDialogFragment 输入对话框}
 * @see SchneiderBasePromptDialogFragment
 */
public class ValidateAccessKeyDialogFragment extends SchneiderBasePromptDialogFragment {

	/**
	 * Used by show as the fragment tag when the dialog is added to the FragmentManager.
	 */
	public static final String TAG = "com.welvibex.app.ui.fragment.impl.ValidateAccessKeyDialogFragment.TAG";

	public static interface FragmentCallback {

		public void onValidateAccessKeySuccess();

		public void onValidateAccessKeyFailed();

	}

	private FragmentCallback mFragmentCallback;

	private String mKey;

	@Override
	public void onDestroy() {
		super.onDestroy();
		mKey = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		mKey = null;
	}

	/**
	 * 初始化相关属性
	 */
	@Override
	protected void onInitialize() {
		this.setTitle(this.getString(R.string.validate_access_key_dialog_title));
		this.setMessage(this.getString(R.string.validate_access_key_dialog_message));
		this.setHint(this.getString(R.string.validate_access_key_dialog_hint));
		this.setError(this.getString(R.string.validate_access_key_dialog_error));
	}

	/**
	 * 校验输入的密钥正确后就会回调{@link ValidateAccessKeyDialogFragment.FragmentCallback#onValidateAccessKeySuccess() 成功回调}，否则{@link ValidateAccessKeyDialogFragment.FragmentCallback#onValidateAccessKeyFailed() 失败回调}
	 */
	@Override
	protected void onConfirmed(String value) {
		// validateMD5 upper-cases mKey before comparing it with the upper-case hex digest of the
		// typed value, so the stored key may be given in either case.
		boolean success = CommonUtils.validateMD5(mKey, value);
		// The callback is optional; with none set, the result is dropped but the dialog is still
		// dismissed.
		if(mFragmentCallback != null) {
			if(success) {
				mFragmentCallback.onValidateAccessKeySuccess();
			}
			else {
				mFragmentCallback.onValidateAccessKeyFailed();
			}
		}
		this.dismiss();
	}

	/**
	 * 设置需要验证的密钥内容
	 * @param key 密钥，经过MD5加密，不区分大小写
	 * @return 返回对话框实例，可用于链式调用
	 */
	public ValidateAccessKeyDialogFragment setKey(String key) {
		mKey = key;
		return this;
	}

	/**
	 * 设置校验密钥回调监听器
	 * @param callback 回调对象，在{@link FragmentCallback}中声明
	 * @return 返回对话框实例，可用于链式调用
	 */
	public ValidateAccessKeyDialogFragment setCallback(FragmentCallback callback) {
		mFragmentCallback = callback;
		return this;
	}

	/**
	 * 显示对话框
	 * @param manager {@link FragmentManager 对象}
	 */
	public void show(FragmentManager manager) {
		super.show(manager, TAG);
	}

}
