/*
 * Navigation menu for drivers. onCreate inflates the layout and highlights the entry matching the
 * "from" extra only when isDriver() is true. highlight tests the "from" string against each
 * screen's simple class name with contains, in a fixed order, and the first match gets the
 * inverted style. Each menu tap opens its screen and then finishes the menu. The left nav button
 * opens another menu whose "from" is this class's own name. Contact Us is started directly with
 * "from" set to "driver".
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prisania.easiway.android.CustomerApp.View.AddPaymentActivityCustomer;
import com.prisania.easiway.android.R;

public class MenuActivity extends CommonActivity {
    private String TAG = "MenuActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDriver()) {
            setContentView(R.layout.common_menu_activity);
            setNavBar();
            highlight();
        }
    }

    protected void highlight() {
        // "from" is expected to hold a class name, for example the full name that
        // onNavBarLeftBtnPressed puts there. Matching uses contains, so a full name still matches
        // the simple names below.
        String className = getIntent().getStringExtra("from");

        // Highlighting swaps in the reversed background and white text. If none of the names
        // match, such as when "from" is this class's own name, nothing is highlighted.
        if (className.contains(ScheduleActivity.class.getSimpleName())) {
            Button button = (Button) findViewById(R.id.menuHome);
            button.setBackground(getResources().getDrawable(R.drawable.menu_item_btn_reverse));
            button.setTextColor(getResources().getColor(R.color.white));
        } else if (className.contains(MyPocketActivity.class.getSimpleName())) {
            Button button = (Button) findViewById(R.id.menuMyPocket);
            button.setBackground(getResources().getDrawable(R.drawable.menu_item_btn_reverse));
            button.setTextColor(getResources().getColor(R.color.white));
        } else if (className.contains(ProfileActivity.class.getSimpleName())) {
            Button button = (Button) findViewById(R.id.menuAccount);
            button.setBackground(getResources().getDrawable(R.drawable.menu_item_btn_reverse));
            button.setTextColor(getResources().getColor(R.color.white));
        } else if (className.contains(SupportActivity.class.getSimpleName())) {
            Button button = (Button) findViewById(R.id.menuSupport);
            button.setBackground(getResources().getDrawable(R.drawable.menu_item_btn_reverse));
            button.setTextColor(getResources().getColor(R.color.white));
        } else if (className.contains(AddPaymentActivityCustomer.class.getSimpleName())) {
            Button button = (Button) findViewById(R.id.menuPayment);
            button.setBackground(getResources().getDrawable(R.drawable.menu_item_btn_reverse));
            button.setTextColor(getResources().getColor(R.color.white));
        } else if (className.contains(ContactUsActivity.class.getSimpleName())) {
            Button button = (Button) findViewById(R.id.menuContactUs);
            button.setBackground(getResources().getDrawable(R.drawable.menu_item_btn_reverse));
            button.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Shows this app's own versionName as "VERSION ..." in the versionName TextView. On
     * NameNotFoundException the label is left unchanged.
     */
    protected void setVersion() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info =  manager.getPackageInfo(
                    getPackageName(), 0);
            TextView textView = (TextView) findViewById(R.id.versionName);
            textView.setText("VERSION " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavBarLeftBtnPressed(View v) {
        Intent intent = new Intent();
        // The full class name of the current class is passed as "from".
        intent.putExtra("from", getClass().getName());
        goToMenu(this, intent);
    }

    @Override
    public void setNavBar() {
        super.setNavBar();
        setNavTitle(R.string.menu_navbar_text);
        displayNavImgBtn(DISPLAY.HIDE);
        displayNavTextBtn(DISPLAY.HIDE);
    }

    public void onClickMenu(View v) {
        if (v.getId() == R.id.menuHome) {
            goToSchedule(this);
        } else if (v.getId() == R.id.menuMyPocket) {
            goToMyPocket(this);
        } else if (v.getId() == R.id.menuAccount) {
            goToProfile(this);
        } else if (v.getId() == R.id.menuSupport) {
            goToSupport(this);
        } else if (v.getId() == R.id.menuPayment) {
            goToAddPayment(this);
        }else if (v.getId() == R.id.menuContactUs) {
            // Contact Us is started directly, without a goTo helper, and "from" carries the role
            // "driver" instead of a class name.
            Intent i = new Intent(this, ContactUsActivity.class);
            i.putExtra("from", "driver");
            startActivity(i);
            toRight();
        }

        // finish runs after every tap, including ids that match no branch, so the menu always
        // closes.
        finish();
    }
}
