/*
 * Lets the user pick a bank and hands it back to the calling screen as an activity result.
 * initData loads the full bank list with DictionaryRequest, shows it in bankAdapter and also keeps
 * it in allBanks. Pressing the search action on the keyboard replaces the visible rows with
 * BankListRequest results, and emptying the search text puts the full list back. Tapping a row or
 * an autocomplete suggestion goes through selectBank, which puts "bankName" and an integer
 * "bankId" in the result intent and finishes the activity.
 */
package com.zenvator.doctor.ui.center.cash;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.BankBean;
import com.zenvator.doctor.request.BankListRequest;
import com.zenvator.doctor.request.DictionaryRequest;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class AddBankActivity extends YibaoActivity {

    /**
     * Backs the visible list. Its rows switch between the full dictionary list and the latest
     * search results.
     */
    private BankAdapter bankAdapter;
    /**-----------------编辑框搜索----------------*/
    private AutoCompleteTextView bankInput;
    private ListView bankList;
    /**
     * Copy of the full dictionary list. It is used to restore the list when the search text is
     * cleared, and to resolve suggestions when searchMode is 1. Each successful dictionary load
     * appends to it and never clears it.
     */
    private List<BankBean> allBanks = new ArrayList<BankBean>();
    /**
     * Chooses where a tapped suggestion is looked up: 0 scans the adapter's current rows, 1 scans
     * allBanks, and any other value ignores the tap. Nothing in this class changes it from 0.
     */
    private int searchMode = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_bank;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_addbank_title, true);
        bankInput = (AutoCompleteTextView) findViewById(R.id.et_addbank);
        bankList = (ListView) findViewById(R.id.lv_addbank);
    }

    @Override
    protected void initData() {
        bankAdapter = new BankAdapter(this);
        bankList.setAdapter(bankAdapter);
        DictionaryRequest dicRequest = new DictionaryRequest(this);
        dicRequest.setCallback(new ApiRequest.ResultCallback<List<BankBean>>() {
            @Override
            public void onSuccess(String responseCode, String responseMessage, List<BankBean> result) {
                // Clearing first makes a repeated load replace the rows instead of adding
                // duplicates.
                bankAdapter.clear();
                bankAdapter.addAll(result);
                allBanks.addAll(result);
            }

            @Override
            public void onError(String responseCode, String responseMessage, int responseType) {
                showToast(responseMessage);
            }
        });
        dicRequest.executeWithProgress(true);
    }

    @Override
    protected void initListeners() {
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectBank(bankAdapter.getItem(position));
            }
        });
        bankInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action sends a server query. Returning false leaves the action
                // unconsumed, so the editor still applies its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    BankListRequest bankListRequest = new BankListRequest(v.getContext());
                    // The typed text is sent exactly as entered, including an empty string or
                    // surrounding spaces.
                    bankListRequest.setView(bankInput.getText().toString());
                    bankListRequest.setCallback(new ApiRequest.ResultCallback<List<BankBean>>() {
                        @Override
                        public void onSuccess(String responseCode, String responseMessage, List<BankBean> result) {
                            // Search results replace only the adapter rows and leave allBanks
                            // alone, so clearing the field can bring the full list back.
                            bankAdapter.clear();
                            bankAdapter.addAll(result);
                        }

                        @Override
                        public void onError(String responseCode, String responseMessage, int responseType) {
                            showToast(responseMessage);
                        }
                    });
                    bankListRequest.executeWithProgress(true);
                }
                return false;
            }
        });
        bankInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a fully empty field restores the full list. Shortening non-empty text keeps
                // the last search results on screen.
                if (s.toString().length() <= 0) {
                    bankAdapter.clear();
                    bankAdapter.addAll(allBanks);
                }
            }

        });
        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the suggestion adapter holds String items; any other type fails this
                // cast. The match is on the display text returned by getView().
                String bankName = (String) parent.getItemAtPosition(position);
                switch (searchMode) {
                    case 0:
                        // The first bank whose text equals the suggestion wins. The inner break
                        // leaves only the loop and the outer one leaves the switch. If no row
                        // matches, nothing happens and the screen stays open.
                        for (int i = 0; i < bankAdapter.getCount(); i++) {
                            if (bankAdapter.getItem(i).getView().equals(bankName)) {
                                selectBank(bankAdapter.getItem(i));
                                break;
                            }
                        }
                        break;
                    case 1:
                        for (BankBean bank : allBanks) {
                            if (bank.getView().equals(bankName)) {
                                selectBank(bank);
                                break;
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Renders each BankBean's getView() text into an item_add_bank row.
     */
    private class BankAdapter extends ArrayAdapter<BankBean> {

        BankAdapter(Context context) {
            super(context, R.layout.item_add_bank);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only newly inflated rows get a holder and auto-sizing. Recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_add_bank, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_bank);
                convertView.setTag(holder);
                AutoLayoutHelper.autoSize(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.nameView.setText(getItem(position).getView());
            return convertView;
        }

        class ViewHolder {
            private TextView nameView;
        }
    }

    /**
     * The bank's value must be a numeric string, because Integer.parseInt throws
     * NumberFormatException on null or non-numeric input. CashActivity reads the "bankName" and
     * "bankId" extras in its onActivityResult.
     */
    private void selectBank(BankBean bank) {
        String bankName = bank.getView();
        int bankId = Integer.parseInt(bank.getValue());
        Intent intent = new Intent();
        intent.putExtra("bankName", bankName);
        intent.putExtra("bankId", bankId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
