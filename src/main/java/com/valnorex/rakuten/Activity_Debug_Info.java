/*
 * A debug screen that shows the DebugInfo log in a scrolling text view. Its buttons append a
 * snapshot of build, user, login and token values, clear the log, switch the UI language, start
 * purchase screens, overwrite the stored refresh token, or throw a test crash. onCreate binds
 * every button to this activity, and onClick dispatches on the view id. The view only shows what
 * refleshLog last copied from DebugInfo.getLogText(), so each change to the log is followed by a
 * redraw.
 */
package com.valnorex.rakuten;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.utils.DebugInfo;
import com.valnorex.rakuten.utils.LangUtil;

public class Activity_Debug_Info extends AppCompatActivity implements View.OnClickListener {
    /**
     * Clears the log and then redraws, because the text view keeps the old text until it is set
     * again.
     */
    private void clearLog() {
        DebugInfo.clearLog();
        refleshLog();
    }

    private void refleshLog() {
        ((TextView) findViewById(R.id.text_log)).setText(DebugInfo.getLogText());
    }

    /**
     * Applies the language through MLString and shows lang.toString() in the current-language
     * label.
     */
    private void setLang(LangUtil.SUPPORT_LANG lang) {
        MLString.chageLang(this, lang);
        ((TextView) findViewById(R.id.text_current_language)).setText(lang.toString());
    }

    /**
     * Does nothing unless isEnabelViewDebugInfo() is true; otherwise it appends one block of
     * entries ending in a separator line and redraws the view.
     */
    private void setSystemInfoToLog() {
        Globals globals = Globals.getInstance(this);
        if (globals.methods.isEnabelViewDebugInfo()) {
            DebugInfo.log("build::", "release / com.example.clawapp");
            DebugInfo.log("user id =", String.valueOf(Prefs.getInstance().getUserId()));
            DebugInfo.log("nick name =", globals.prefs.getUserNick());
            DebugInfo.log("ver =", "2.2.4 202040");
            String simpleLoginKey = globals.prefs.getSimpleLoginKey();
            String mailAddress = globals.prefs.getMailAddress();
            SNSLoginType oAuthLoginType = globals.prefs.getOAuthLoginType();
            // The login kind is picked in priority order: a nonempty simple login key, then an SNS
            // type other than NONE, then a nonempty mail address, else unknown. For example, a
            // stored key plus a mail address still logs simple.
            if (!TextUtils.isEmpty(simpleLoginKey)) {
                DebugInfo.log("login:", "simple");
            } else if (oAuthLoginType != null && oAuthLoginType != SNSLoginType.NONE) {
                DebugInfo.log("login:", "sns / " + oAuthLoginType.getProviderName());
            } else if (TextUtils.isEmpty(mailAddress)) {
                DebugInfo.log("login:", "unknown");
            } else {
                // Only the address comes from prefs; the text after the slash is a fixed literal.
                DebugInfo.log("login:", "email " + globals.prefs.getMailAddress() + "/" + "****");
            }
            DebugInfo.log("submit mode", String.valueOf(DebugInfo.isSubmit));
            // Concatenating with an empty string makes a null value appear as the text null.
            DebugInfo.log("access token", "" + Prefs.getInstance().getAccessToken());
            DebugInfo.log("refresh token", "" + Prefs.getInstance().getBNIDRefleshToken());
            DebugInfo.log("bnid", "" + Prefs.getInstance().getBNIDProviderID());
            DebugInfo.log("nick name", "" + Prefs.getInstance().getBNIDnickname());
            DebugInfo.log("===", "=======");
            refleshLog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.button_clear_token:
                // Replaces the stored refresh token with a fixed string and clears its stored
                // expiry.
                Prefs.getInstance().setBNIDRefleshToken("aaaaa");
                Prefs.getInstance().clearBNIDExpireIn();
                break;
            case R.id.button_clear_txt:
                clearLog();
                break;
            case R.id.button_lang_en:
                setLang(LangUtil.SUPPORT_LANG.en);
                break;
            case R.id.button_lang_ja:
                setLang(LangUtil.SUPPORT_LANG.ja);
                break;
            case R.id.button_lang_zhHans:
                setLang(LangUtil.SUPPORT_LANG.zhHans);
                break;
            case R.id.button_lang_zhHant:
                setLang(LangUtil.SUPPORT_LANG.zhHant);
                break;
            case R.id.button_launch_purchase:
                String itemId = ((EditText) findViewById(R.id.edit_purchase_item)).getText().toString();
                // With an empty item id field nothing is logged or launched.
                if (TextUtils.isEmpty(itemId)) {
                    return;
                }
                DebugInfo.log("##purchase", "item id:" + itemId);
                Activity_Purchase.startPurchaseActivity(this, itemId);
                break;
            case R.id.button_launch_purchase_all:
                // Passes an empty item id, which the single-item button above refuses to do.
                Activity_Purchase.startPurchaseActivity(this, "");
                break;
            case R.id.button_refresh:
                setSystemInfoToLog();
                break;
            case R.id.button_test_crash:
                // Nothing catches this exception, so pressing the button crashes the app.
                throw new RuntimeException("Test Crash");
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_info);
        ((Button) findViewById(R.id.button_back)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_refresh)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_clear_txt)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_lang_ja)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_lang_en)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_lang_zhHans)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_lang_zhHant)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_test_crash)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_launch_purchase)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_launch_purchase_all)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_clear_token)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_log)).setMovementMethod(ScrollingMovementMethod.getInstance());
        // Applies the saved user language on open, so the label shows the current setting before
        // any button is pressed.
        setLang(LangUtil.getUserSettingLang());
        refleshLog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the closing animation pair on every pause, including the one caused by finish()
        // from button_back.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
