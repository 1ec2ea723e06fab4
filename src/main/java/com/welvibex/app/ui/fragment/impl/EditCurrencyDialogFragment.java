/*
 * Edits a currency's name and symbol in a dialog and saves them through PricesManager. The caller
 * chains setCurrency and setCallback, then calls show(fm); the currency fills the two text fields
 * either at once, if the view exists, or when the view is built. Save reads whatever is typed,
 * hands it to createOrUpdate, and notifies the callback only when that call returns true. The
 * dialog is then dismissed. Dismissing or destroying the dialog forgets the currency.
 */
package com.welvibex.app.ui.fragment.impl;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvibex.app.R;
import com.welvibex.app.application.manager.PricesManager;
import com.welvibex.app.bean.Currency;
import com.welvibex.app.ui.fragment.SchneiderBaseHeaderDialogFragment;

public class EditCurrencyDialogFragment extends SchneiderBaseHeaderDialogFragment {

    /**
     * Passed to the fragment manager by show(fm), so one string identifies every instance of this
     * dialog.
     */
    public static final String TAG = EditCurrencyDialogFragment.class.getName() + ".TAG";

    //静态变量 静态方法 内部类
    public interface FragmentCallback {
        /**
         * Receives a new Currency built from the typed text, not the instance given to
         * setCurrency.
         */
        public void onCurrencySelected(Currency currency);
    }

    //内部变量
    private FragmentCallback mFragmentCallback;
    /**
     * Only the save button is routed here; clicks from any other view fall through and do nothing.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_save:
                    onSaveClick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both fields are non-null only between initComponent and onDestroyView; setName and setSymbol
     * check this before touching them.
     */
    private EditText mName;
    private EditText mSymbol;
    private Currency mCurrency;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_currency_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    private void initComponent(View view) {
        setTitle(getString(R.string.edit_currency_dialog_title));

        view.findViewById(R.id.action_save).setOnClickListener(mOnClickListener);

        mName = (EditText) view.findViewById(R.id.name);
        mSymbol = (EditText) view.findViewById(R.id.symbol);

        // Covers the case where setCurrency ran before the view existed, when its own
        // applyCurrency found null fields and did nothing.
        applyCurrency();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the fields makes a later setCurrency store the value without writing to
        // destroyed views.
        mName = null;
        mSymbol = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCurrency = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A shown-again instance starts with empty fields unless setCurrency is called again.
        mCurrency = null;
    }

    /**
     * Returns this for chaining, e.g. new
     * EditCurrencyDialogFragment().setCurrency(c).setCallback(cb).show(fm).
     */
    public EditCurrencyDialogFragment setCurrency(Currency currency) {
        mCurrency = currency;
        applyCurrency();
        return this;
    }

    public EditCurrencyDialogFragment setCallback(FragmentCallback callback) {
        mFragmentCallback = callback;
        return this;
    }

    public void show(FragmentManager fm) {
        super.show(fm, TAG);
    }

    /**
     * Reached only from the save button, so the view fields are set here. Typing "Euro" and "€"
     * calls createOrUpdate("Euro", "€"); if it returns true and a callback is set, the callback
     * gets Currency("Euro", "€"). The dialog is dismissed either way.
     */
    void onSaveClick() {
        String name = mName.getText().toString();
        String symbol = mSymbol.getText().toString();

        boolean updated = PricesManager.getDefault().createOrUpdate(name, symbol);

        if (updated && mFragmentCallback != null) {
            mFragmentCallback.onCurrencySelected(new Currency(name, symbol));
        }

        dismiss();
    }

    /**
     * A null currency writes null to both fields, which an EditText shows as empty text.
     */
    private void applyCurrency() {
        if (mCurrency != null) {
            setName(mCurrency.name);
            setSymbol(mCurrency.symbol);
        } else {
            setName(null);
            setSymbol(null);
        }
    }

    private void setName(String name) {
        if (mName != null) mName.setText(name);
    }

    private void setSymbol(String symbol) {
        if (mSymbol != null) mSymbol.setText(symbol);
    }

}
