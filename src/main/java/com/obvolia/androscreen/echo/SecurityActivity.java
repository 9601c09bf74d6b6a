/*
 * Lets the user choose how the lock screen is secured: swipe only, a drawn pattern, or the system
 * screen lock. It also sets or checks that pattern on a SettingPatternView. onCreate builds the
 * list first. If a pattern is already saved, it shows the grid in enter-previous mode, so the old
 * pattern must be drawn before the list appears. The grid reports each finished drawing to
 * onSecurityFinish, which steps from setup to confirmation to saving, or from checking the old
 * pattern to returning a result. patternRowClicked is shared by the click handler and
 * onBackPressed, so Back hides the grid instead of closing the screen.
 */
package com.obvolia.androscreen.echo;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolia.androscreen.echo.security.Point;
import com.obvolia.androscreen.echo.security.SettingPatternView;

import java.util.ArrayList;
import java.util.List;

public class SecurityActivity extends FragmentActivity implements SettingPatternView.SecurityListener {

    private TextView mTextView;
    private SettingPatternView mPatternView;
    private ListView mListView;
    private SecurityAdapter adapter;
    private boolean patternRowClicked = false;

    public static int GRID_LENGTH = 3;

    /**
     * Reset the pattern grid and set the secret if it exists
     */
    private void setupGrid(List<Point> secret) {
        // Clearing the grid before setting the listener and type keeps an earlier drawing from
        // carrying over into the new mode.
        mPatternView.reset();
        mPatternView.setListener(this);

        // A null secret means no pattern is saved, so the grid starts a fresh setup; otherwise the
        // user must redraw the saved one.
        if (secret == null) {
            mPatternView.setType(SettingPatternView.TYPE_INITIAL_SETUP);
            mTextView.setText(getResources().getString(R.string.setting_security_prompt));
        } else {
            mPatternView.setType(SettingPatternView.TYPE_ENTER_PREVIOUS);
            mPatternView.setSecret(secret);
            mTextView.setText(getResources().getString(R.string.setting_security_confirmation));
        }
    }

    private void openSystemSecurity() {
        try {
            // Opens the system screen-lock settings; when no activity handles this action, a toast
            // is shown instead of crashing.
            Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_notification_setting), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupListView() {
        final Config config = ((App) getApplicationContext()).getConfig();

        ArrayList<SecurityItem> items = new ArrayList<SecurityItem>();
        // The second argument is the view type used by SecurityAdapter for recycling and must stay
        // below its getViewTypeCount of 10.
        items.add(new SecurityItem(SecurityAdapter.SWIPE_ROW, 5));
        items.add(new SecurityItem(SecurityAdapter.PATTERN_ROW, 5));
        items.add(new SecurityItem(SecurityAdapter.SYSTEM_ROW, 9));

        adapter = new SecurityAdapter(this, items);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SecurityItem item = adapter.getItem(position);

                // Dispatch uses the row id, not the position, so reordering the list does not
                // change what each row does.
                switch (item.id) {
                    case SecurityAdapter.SYSTEM_ROW:
                        openSystemSecurity();
                        break;
                    case SecurityAdapter.SWIPE_ROW:
                        // Swipe and pattern rows do nothing while the system lock screen is on;
                        // the adapter greys them out in that state.
                        if (!config.isSystemLockscreenOn()) {
                            // A null saved pattern is what marks swipe-only security.
                            config.setSecurity(null);
                            if (!config.shouldLockScreenActivate()) {
                                SettingsActivity.turnOnEcho(config);
                            }

                            finish();
                        }
                        break;
                    case SecurityAdapter.PATTERN_ROW:
                        // Set only when the grid is shown, so Back then restores the list.
                        if (!config.isSystemLockscreenOn()) {
                            patternRowClicked = true;
                            mListView.setVisibility(View.GONE);
                            mTextView.setVisibility(View.VISIBLE);
                            mPatternView.setVisibility(View.VISIBLE);
                        } else {
                            // With the system lock on, the pattern row only drops any saved
                            // pattern.
                            if (config.getSecurity() != null) {
                                config.setSecurity(null);
                            }
                        }
                        break;
                }
            }

        });

        mListView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        if (patternRowClicked) {
            mListView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
            mPatternView.setVisibility(View.GONE);
            patternRowClicked = false;
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_security);

        mPatternView = (SettingPatternView) findViewById(R.id.patternView);
        mTextView = (TextView) findViewById(R.id.securityText);
        mListView = (ListView) findViewById(R.id.securityList);

        setupListView();

        // Read after setupListView; a saved pattern makes the grid appear first, and its prompt
        // from setupGrid is then replaced by the confirm title.
        final List<Point> secret = ((App) getApplicationContext()).getConfig().getSecurity();
        setupGrid(secret);
        if (secret == null) {
            mPatternView.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mPatternView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mTextView.setText(R.string.title_activity_security_confirm);
        }
        mPatternView.invalidate();

    }

    @Override
    protected void onResume() {
        super.onResume();

        Config config = ((App) getApplicationContext()).getConfig();

        // On each resume a saved pattern is dropped if the system lock screen is on, so the two
        // are never active together.
        LockScreenServiceLegacy.disableKeyguard(config);
        if (config.isSystemLockscreenOn()) {
            config.setSecurity(null);
        }

        if (adapter != null) {
            // Rebuilding the list picks up a system-lock change made in the system settings opened
            // from this screen.
            setupListView();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSecurityFinish(int type, boolean success, List<Point> nodes) {
        if (type == SettingPatternView.TYPE_INITIAL_SETUP) {
            // The first drawing becomes the secret the next drawing must match.
            mPatternView.setType(SettingPatternView.TYPE_INITIAL_SETUP_CONFIRMATION);
            mPatternView.setSecret(nodes);
            mTextView.setText(getResources().getString(R.string.setting_security_confirmation));
        } else if (type == SettingPatternView.TYPE_INITIAL_SETUP_CONFIRMATION) {
            // success here means the confirmation drawing matched the first one, so it is saved
            // and the screen closes.
            if (success) {
                mTextView.setText(getResources().getString(R.string.setting_security_confirmation_success));
                final Config config = ((App) getApplicationContext()).getConfig();
                config.setSecurity(nodes);
                if (!config.shouldLockScreenActivate()) {
                    SettingsActivity.turnOnEcho(config);
                }
                finish();
            } else {
                mTextView.setText(getResources().getString(R.string.setting_security_confirmation_fail));
            }
        } else if (type == SettingPatternView.TYPE_ENTER_PREVIOUS) {
            if (success) {
                // With EXTRA_MESSAGE the caller only wanted the old pattern checked and gets
                // RESULT_OK; otherwise the list is shown and the grid is reset for a new pattern.
                if (getIntent().getStringExtra("EXTRA_MESSAGE") != null) {
                    mTextView.setText(getResources().getString(R.string.setting_security_prompt));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mPatternView.setType(SettingPatternView.TYPE_INITIAL_SETUP);
                    mTextView.setText(getResources().getString(R.string.setting_security_prompt));
                    mListView.setVisibility(View.VISIBLE);
                }
                // A failed check keeps the grid on screen so the user can try again.
                mPatternView.setVisibility(View.GONE);
                mTextView.setVisibility(View.GONE);
            } else {
                mTextView.setText(getResources().getString(R.string.setting_security_confirmation_fail));
            }
            invalidateOptionsMenu();
        }
    }
}
