/*
 * Withdrawal form that collects a card number, a bank, the holder's name and an amount. Each text
 * watcher sets one of four flags, and onActivityResult sets bankSelected after a bank comes back
 * from AddBankActivity under request code 1. updateConfirmButton enables the button only when all
 * four flags are true. While the user types, the card field is reformatted into groups of four
 * digits separated by spaces. submitCash checks the card number and the amount limit, asks for
 * confirmation, then sends WithdrawCashRequest and finishes with RESULT_OK once it succeeds.
 */
package com.zenvator.doctor.ui.center.cash;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request.WithdrawCashRequest;
import com.zenvator.image.PatternConstants;
import com.zenvator.image.ValueHelper;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.MessageDialog;
import com.zenvator.widget.SimpleTextWatcher;

public class CashActivity extends YibaoActivity {

    private EditText cardEdit;
    private LinearLayout bankLayout;
    private TextView bankText;
    private EditText nameEdit;
    private EditText moneyEdit;
    private Button confirmButton;
    /**--------控制按钮状态---*/
    private boolean cardFilled, moneyFilled, nameFilled, bankSelected;

    /**--------------选择的银行卡信息------------------*/
    private int bankId = -1;
    /**
     * bankName and bankId keep their defaults ("" and -1) until onActivityResult overwrites them.
     * They are sent unchanged in the withdrawal request.
     */
    private String bankName = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cash;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_my_account_title, true);
        cardEdit = (EditText) findViewById(R.id.et_card);
        bankLayout = (LinearLayout) findViewById(R.id.ll_bank);
        bankText = (TextView) findViewById(R.id.tv_bank);
        nameEdit = (EditText) findViewById(R.id.et_name);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        confirmButton = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCash();
            }
        });
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 must match the check in onActivityResult.
                Intent intent = new Intent(v.getContext(), AddBankActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        cardEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before < count means characters were added. setText fires this watcher again, so
                // the equality check stops the loop once the text is already formatted. The cursor
                // is then moved to the end.
                if (before < count) {
                    if (s.length() > 4) {
                        String old = s.toString();
                        String current = formatCardNumber(s.toString());
                        if (!old.equals(current)) {
                            cardEdit.setText(current);
                            Selection.setSelection(cardEdit.getText(), current.length());
                        }
                    }
                } else {
                    // On deletion, a length that is a multiple of 5 ends on a separator position,
                    // so the last character is dropped. Example: deleting "5" from "1234 5" leaves
                    // "1234 " (length 5), which becomes "1234".
                    if (s.length() > 0 && s.length() % 5 == 0) {
                        String current = s.toString().substring(0, s.length() - 1);
                        cardEdit.setText(current);
                        Selection.setSelection(cardEdit.getText(), current.length());
                    }
                }
                // Trimming keeps a field that holds only spaces from counting as filled.
                cardFilled = s.toString().trim().length() > 0 ? true : false;
                updateConfirmButton();
            }
        });
        moneyEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moneyFilled = s.toString().trim().length() > 0 ? true : false;
                updateConfirmButton();
            }
        });
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameFilled = s.toString().trim().length() > 0 ? true : false;
                updateConfirmButton();
            }
        });
    }

    /**
     * Strips spaces, then inserts one after every fourth digit. Index 5i-1 accounts for the spaces
     * already inserted. Example: "123456789" has length 9, so nums is 2; the first insert at 4
     * gives "1234 56789" and the second at 9 gives "1234 5678 9". Input of four digits or fewer
     * comes back without spaces.
     */
    private String formatCardNumber(String sequence) {
        String withoutBlank = sequence.replace(" ", "");
        StringBuilder builder = new StringBuilder(withoutBlank);
        if (builder.length() > 4) {
            int nums = builder.length() / 4;
            for (int i = 1; i < nums + 1; i++) {
                builder.insert(4 * i + i - 1, " ");
            }
        }
        return builder.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any non-null data counts. A missing "bankId" extra reads
        // as 0. bankSelected is set only for a non-empty name and is never reset to false.
        if (requestCode == 1 && data != null) {
            bankName = data.getStringExtra("bankName");
            bankId = data.getIntExtra("bankId", 0);
            bankText.setText(bankName);
            if (!TextUtils.isEmpty(bankName)) {
                bankSelected = true;
            }
            updateConfirmButton();
        }
    }

    private void submitCash() {
        final String money = moneyEdit.getText().toString().trim();
        // Spaces added by the formatter are removed before validation, in the dialog text and in
        // the request.
        final String card = cardEdit.getText().toString().replace(" ", "");
        if (!PatternConstants.isBankCard(card)) {
            showToast(R.string.cash_card_invalid_toast);
            return;
        }
        // The fallback value for parsing is 0. Amounts above 5000 are refused, and 5000 itself
        // passes. The raw trimmed string, not moneyValue, is what gets submitted.
        float moneyValue = ValueHelper.parseFloatOrDefault(money, 0);
        if (moneyValue > 5000) {
            showToast(R.string.cash_money_limit);
            return;
        }
        MessageDialog.showTwoButtons(this, getString(R.string.yb_tips), String.format(getString(R.string.cash_money_toast), card),
                getString(R.string.yb_cancel), getString(R.string.cash_money_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // -1 is the value of DialogInterface.BUTTON_POSITIVE. Any other button
                            // closes the dialog without submitting.
                            case -1:
                                WithdrawCashRequest req = new WithdrawCashRequest(CashActivity.this);
                                // The name is read and trimmed when the user confirms. The money
                                // value is the trimmed string captured before the dialog opened.
                                req.applyCash(bankId, bankName, card, nameEdit.getText().toString().trim(), money);
                                req.setCallback(new ApiRequest.ResultCallback<Void>() {
                                    @Override
                                    public void onSuccess(String responseCode, String responseMessage, Void result) {
                                        showToast(responseMessage);
                                        // RESULT_OK without data tells the caller the withdrawal
                                        // was accepted.
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onError(String responseCode, String responseMessage, int responseType) {
                                        showToast(responseMessage);
                                    }
                                });
                                req.executeWithProgress(true);
                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * The else branch touches the button only if it is still enabled or focusable, so repeated
     * calls on an incomplete form make no extra setter calls.
     */
    private void updateConfirmButton() {
        if (cardFilled && moneyFilled && nameFilled && bankSelected) {
            confirmButton.setEnabled(true);
            confirmButton.setFocusable(true);
        } else {
            if (confirmButton.isEnabled() || confirmButton.isFocusable()) {
                confirmButton.setEnabled(false);
                confirmButton.setFocusable(false);
            }
        }
    }
}
