/*
 * Shows one group detail view chosen by the integer extra "click". onCreate sets up the toolbar
 * and status bar colour, reads the extra and calls checkClickedFragment, which places a
 * TabFragment1 whose "sendKey" argument carries the same number. Values 0 and 1 only set an empty
 * toolbar title; 2 and 3 also show the edit label, hide save and cancel, set the title text and
 * turn on the up arrow. Any other number leaves the container empty. Back and up both close the
 * screen with the same slide animation, and hideKeyboard is a standalone helper that uses no state
 * of this class.
 */
package com.evsario.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.fragments.TabFragment1;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class GroupInfoActivity extends AppCompatActivity {
    Bundle bundle;
    /**
     * Selects the mode; GroupSettingActivity sends 0, 1 or 3.
     */
    int receivedInt;
    /**
     * Toolbar labels that checkClickedFragment shows, hides or retitles in modes 2 and 3; being
     * public, other code holding this activity can reach them too.
     */
    public TextView editTextView;
    public TextView saveTextView;
    public TextView cancelTextView;
    public TextView titleTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        Toolbar tool_bar = (Toolbar) findViewById(R.id.info_toolbar);
        if(android.os.Build.VERSION.SDK_INT>=9){
            tool_bar.setTitle("");
        }
        tool_bar.setTitle("");
        setSupportActionBar(tool_bar);
        editTextView=(TextView)findViewById(R.id.edit_textView);
        saveTextView=(TextView)findViewById(R.id.save_textView);
        cancelTextView=(TextView) findViewById(R.id.cancel_textView);
        titleTextView=(TextView) findViewById(R.id.title_textView);

        Window window = getWindow();
        // KitKat lacks setStatusBarColor, so a translucent status bar plus a SystemBarTintManager
        // tint view gives the colour there; Lollipop and later set it directly below.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.for_login_statusbar));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(getResources().getColor(R.color.for_login_statusbar));
        }

        // Expects the starting intent to carry extras; getInt returns 0 when "click" is absent, so
        // a bundle without the key opens the mode-0 view.
        bundle = getIntent().getExtras();
        receivedInt = bundle.getInt("click");
        checkClickedFragment();
    }
    /**
     * ctx must be an Activity, since it is cast to one to find the focused view, whose window
     * token the input method needs to close the keyboard.
     */
    public static void hideKeyboard(Context ctx) {
        InputMethodManager inputManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = ((Activity) ctx).getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * Each branch passes receivedInt on as "sendKey", so TabFragment1 gets the same mode; for
     * example click 3 yields the title "Group Logo" and sendKey 3.
     */
    private void checkClickedFragment(){
           if(receivedInt==0) {
               Toolbar tool_bar = (Toolbar) findViewById(R.id.info_toolbar);
               if (android.os.Build.VERSION.SDK_INT >= 9) {
                   tool_bar.setTitle("");
               }
               tool_bar.setTitle("");
               setSupportActionBar(tool_bar);
               TabFragment1 tabFragment1 = new TabFragment1();
               FragmentTransaction fragment_transaction = getSupportFragmentManager().beginTransaction();
               Bundle bundle = new Bundle();
               bundle.putInt("sendKey", 0);
               tabFragment1.setArguments(bundle);
               // replace rather than add, so when the activity is re-created the restored fragment
               // is swapped for a new one instead of being doubled.
               fragment_transaction.replace(R.id.content_group_info2, tabFragment1);
               fragment_transaction.commit();
           }
          else if(receivedInt==1){
               Toolbar tool_bar=(Toolbar) findViewById(R.id.info_toolbar);
               if(android.os.Build.VERSION.SDK_INT>=9){
                   tool_bar.setTitle("");
               }
               tool_bar.setTitle("");
               setSupportActionBar(tool_bar);
               TabFragment1 tabFragment = new TabFragment1();
               FragmentTransaction fragment_transaction=getSupportFragmentManager().beginTransaction();
               Bundle bundle = new Bundle();
               bundle.putInt("sendKey", 1);
               tabFragment.setArguments(bundle);
               fragment_transaction.replace(R.id.content_group_info2, tabFragment);
               fragment_transaction.commit();
                }
          else if(receivedInt==2){
              Toolbar tool_bar=(Toolbar) findViewById(R.id.info_toolbar);
              if(android.os.Build.VERSION.SDK_INT>=9){
                  tool_bar.setTitle("");
              }
              tool_bar.setTitle("");
              tool_bar.setTitleTextColor(Color.parseColor("#757575"));
              setSupportActionBar(tool_bar);

              // In this mode only the edit label stays visible in the toolbar; save and cancel are
              // removed from layout with GONE.
              editTextView.setVisibility(View.VISIBLE);
              saveTextView.setVisibility(View.GONE);
              cancelTextView.setVisibility(View.GONE);
              titleTextView.setText("Membership Mode");
              // Only modes 2 and 3 turn on the up arrow, which onOptionsItemSelected handles by
              // finishing.
              getSupportActionBar().setDisplayHomeAsUpEnabled(true);
              getSupportActionBar().setHomeButtonEnabled(true);

              TabFragment1 tabFragment = new TabFragment1();
              FragmentTransaction fragment_transaction = getSupportFragmentManager().beginTransaction();
              Bundle bundle = new Bundle();
              bundle.putInt("sendKey", 2);
              tabFragment.setArguments(bundle);
              fragment_transaction.replace(R.id.content_group_info2, tabFragment);
              fragment_transaction.commit();

          }
           else if(receivedInt==3){
              Toolbar tool_bar=(Toolbar) findViewById(R.id.info_toolbar);
              if(android.os.Build.VERSION.SDK_INT>=9){
                  tool_bar.setTitle("");
              }
              tool_bar.setTitle("");
              tool_bar.setTitleTextColor(Color.parseColor("#757575"));
              setSupportActionBar(tool_bar);

              editTextView.setVisibility(View.VISIBLE);
              saveTextView.setVisibility(View.GONE);
              cancelTextView.setVisibility(View.GONE);
              titleTextView.setText("Group Logo");
              getSupportActionBar().setDisplayHomeAsUpEnabled(true);
              getSupportActionBar().setHomeButtonEnabled(true);

              TabFragment1 tabFragment = new TabFragment1();
              FragmentTransaction fragment_transaction = getSupportFragmentManager().beginTransaction();
              Bundle bundle = new Bundle();
              bundle.putInt("sendKey", 3);
              tabFragment.setArguments(bundle);
              fragment_transaction.replace(R.id.content_group_info2, tabFragment);
              fragment_transaction.commit();

          }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set right after the back handling finishes the screen so the slide animation replaces
        // the default exit.
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==(android.R.id.home)) {
            // finish returns to whichever screen started this one rather than a declared parent,
            // and the animation call must come right after it to apply.
            finish();
            this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
