/*
 * Reuses the shared registration screen for drivers by setting the driver user type before the
 * base setup and hiding the name and credit-card sections after it.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.RegisterActivity;
import com.prisania.easiway.android.R;

public class RegisterActivityDriver extends RegisterActivity
{
    private String TAG = "RegisterActivityDriver";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, as on the driver profile screen, so the base setup
        // already sees DRIVER.
        userType = CommonActivity.USER_TYPE.DRIVER;
        super.onCreate(savedInstanceState);
        // Drivers register without name and credit card fields
        LinearLayout nameContainer = (LinearLayout)findViewById(R.id.nameContainer);
        nameContainer.setVisibility(View.GONE);
        LinearLayout creditCard= (LinearLayout) findViewById(R.id.creditCardContainer);
        creditCard.setVisibility(View.GONE);
    }
}
