/*
 * Collects the van's six fields and its company, enabling the bottom button only while every one
 * of them is filled. A single text watcher re-runs the check on each edit. The company comes back
 * from the company search screen through onActivityResult. The bottom button copies all values
 * onto the intent this screen received, so earlier steps' extras travel on to the account step.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisania.easiway.android.R;

/**
 * Driver sign-up step after the licences: the van (maker, model, year, plates, seats) and its
 * company. Everything collected so far goes on to the account step.
 */
public class CarActivity extends CommonActivity {
    private String TAG = "CarActivity";
    /**
     * FIELDS and KEYS are parallel arrays: the view at index i is sent under the key at index i,
     * so both arrays must keep the same length and order.
     */
    private static final int[] FIELDS = { R.id.maker, R.id.model, R.id.year,
            R.id.number_hongkong, R.id.number_china, R.id.capacity };
    private static final String[] KEYS = { "maker", "model", "year",
            "number_hongkong", "number_china", "capacity" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_car_activity);
        setNavBar();
        // One watcher is shared by all six fields, and any keystroke in any of them re-runs the
        // full check.
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkValidation();
            }

            public void afterTextChanged(Editable s) {}
        };
        for (int id : FIELDS) {
            ((EditText) findViewById(id)).addTextChangedListener(watcher);
        }
        // Runs once at start so the button begins deactivated while the fields are empty.
        checkValidation();
    }

    @Override
    public void setNavBar() {
        super.setNavBar();
        setNavTitle(R.string.car_navbar_text);
        displayNavImgBtn(DISPLAY.HIDE);
        displayNavTextBtnLeft(DISPLAY.SHOW);
        displayNavTextBtnRight(DISPLAY.HIDE);
        setNavBarTextBtnLeft(R.string.navbar_back);
    }

    /**
     * Every field and the company are needed before the bottom button goes on.
     */
    private boolean checkValidation() {
        // The company is a TextView filled only from the search result, so the user cannot type it
        // in.
        boolean valid = ((TextView) findViewById(R.id.vanCompany)).length() > 0;
        for (int id : FIELDS) {
            valid &= ((EditText) findViewById(id)).length() > 0;
        }
        if (valid) {
            bottomButtonActivate();
        } else {
            bottomButtnDeactivate();
        }
        return valid;
    }

    public void onClickVanCompany(View v) {
        goToSearchVanCompany(mContext, PICKING_VANCAMPANY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result marked "SUCESS" (spelled as the search screen sends it) updates the
        // company; a cancelled or null result leaves it as it was.
        if (requestCode == PICKING_VANCAMPANY && data != null
                && "SUCESS".equals(data.getStringExtra("result"))) {
            ((TextView) findViewById(R.id.vanCompany)).setText(data.getStringExtra("van_company"));
            checkValidation();
        }
    }

    @Override
    public void onClickBottomBtn(View v) {
        // Extras are added to the intent this screen received, so the earlier steps' values carry
        // on together with these ones.
        Intent intent = getIntent();
        for (int i = 0; i < FIELDS.length; i++) {
            intent.putExtra(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString());
        }
        intent.putExtra("company", ((TextView) findViewById(R.id.vanCompany)).getText().toString());
        goToAccount(this, intent);
    }
}
