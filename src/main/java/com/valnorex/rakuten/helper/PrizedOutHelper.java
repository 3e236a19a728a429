/*
 * Shows a one-button alert after a prize result comes back in an Intent. The "isPlayer" extra
 * chooses between the player's own prize-out message and the message for another player.
 */
package com.valnorex.rakuten.helper;

import android.content.Context;
import android.content.Intent;

import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;

public class PrizedOutHelper {

    private Context context;
    private Globals globals;

    public PrizedOutHelper( Context context ){
        this.context = context;
        globals = Globals.getInstance(context);
    }

    /**
     * A null Intent shows nothing; a missing "isPlayer" extra counts as false and shows the
     * other-player message.
     */
    public void alertPrizedOut( Intent data ){

        if( data == null)
            return;

        if (data.getBooleanExtra("isPlayer", false)) {
            // O
            Dialog_Alert alert = new Dialog_Alert(context);
            alert.setMsg(MLString.localized("#game_prized_out"));
            alert.setConfirmTitle(MLString.localized("#btn_confirm"));
            alert.setIsUseCancelBtn(false);
            // Both branches give the dialog the same centred 100dp source rectangle for its pop
            // animation; only the message key differs.
            alert.popHelper.setViewLeft(globals.methods.getScreenWidth() / 2 - globals.methods.convertDPtoPX(50));
            alert.popHelper.setViewTop(globals.methods.getScreenHeight() / 2 - globals.methods.convertDPtoPX(50));
            alert.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
            alert.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
            alert.show();

        } else {
            // X
            Dialog_Alert alert = new Dialog_Alert(context);
            alert.setMsg(MLString.localized("#game_prized_out_other"));
            alert.setConfirmTitle( MLString.localized("#btn_confirm"));
            alert.setIsUseCancelBtn(false);
            alert.popHelper.setViewLeft(globals.methods.getScreenWidth()/2 - globals.methods.convertDPtoPX(50));
            alert.popHelper.setViewTop(globals.methods.getScreenHeight()/2 - globals.methods.convertDPtoPX(50));
            alert.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
            alert.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
            alert.show();
        }
    }
}
