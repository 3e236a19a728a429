/*
 * Singleton that drives a reservation status panel. setParentView binds the panel's views on the
 * main thread, and setWaitingInfo, setYourTurn, show and hide then update them through the same
 * main-looper Handler. Waiting data that arrives before the views are bound is kept in fields and
 * shown when setParentView runs, if the count is nonzero. The move button sets isMoving and calls
 * the registered callback until movingFinished clears the flag. The cancel button broadcasts a
 * "cancel_reserve" intent.
 */
package com.valnorex.rakuten.component;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.valnorex.rakuten.R;
import com.valnorex.rakuten.Service.MQTTService;

public class ReserveStatus {
    private View parentView;
    private StyledTextView waitingInfo;
    private StyledTextView machineInfo;
    private Button moveDai;
    private Boolean isMoving = false;


    private String m_daiNo = "111-A";
    private int m_waitingNumber = 0;
    /**
     * View work is posted here so that callers on any thread touch views only on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReserveStatusCallback callback;

    private ReserveStatus() {}
    private static ReserveStatus instance = null;
    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized ReserveStatus getInstance() {
        if (instance == null) {
            instance = new ReserveStatus();
        }
        return instance;
    }

    public void hide() {
        handler.post(() -> {
            if (parentView != null)
                parentView.setVisibility(View.GONE);
        });
    }

    public Boolean isMoving() {
        return isMoving;
    }

    public boolean isParentView() {
        return parentView != null;
    }

    public void movingFinished() {
        isMoving = false;
    }

    public void setCallback(ReserveStatusCallback callback) {
        this.callback = callback;
    }

    public void setParentView(final View view) {
        handler.post(() -> {
            // Skip views that cannot be queried (e.g. a null view)
            try {
                view.findViewById(R.id.buttonMoveDai);
            } catch (Exception e) {
                return;
            }

            parentView = view;
            moveDai = parentView.findViewById(R.id.buttonMoveDai);
            waitingInfo = parentView.findViewById(R.id.waitingInfo);
            machineInfo = parentView.findViewById(R.id.machineInfo);

            // A zero count means no waiting data has been received yet, so the layout's own labels
            // stay.
            if (m_waitingNumber != 0) {
                waitingInfo.setText("あと" + m_waitingNumber + "人");
                machineInfo.setText(m_daiNo);
            }

            moveDai.setOnClickListener(v -> {
                if (callback != null) {
                    // The flag is set only when a callback exists, and it stays true until
                    // movingFinished is called.
                    isMoving = true;
                    callback.onClickMoveDai();
                }
            });

            Button cancel = parentView.findViewById(R.id.buttonCancel);
            cancel.setOnClickListener(v -> view.getContext().sendBroadcast(new Intent("cancel_reserve" )));
        });
    }

    public void setWaitingInfo(String daiNo, int waitingNumber) {
        this.m_daiNo = daiNo;
        m_waitingNumber = waitingNumber;

        // Before setParentView binds the views, only the fields are updated, and setParentView
        // displays them later.
        if (waitingInfo == null || machineInfo == null) {
            return;
        }

        handler.post(() -> {
            machineInfo.setText(MQTTService.instance.getReservedDaiNoFull());
            moveDai.setBackgroundResource(R.drawable.btn_primary_bgns);

            waitingInfo.setText("あと" + m_waitingNumber + "人");

            // With a nonzero count, the stored dai number replaces the full one from MQTTService.
            // For example, setWaitingInfo("111-A", 0) leaves the MQTTService value in place.
            if (m_waitingNumber != 0) {
                machineInfo.setText(m_daiNo);
            }
        });
    }

    /**
     * This relies on setParentView having already bound the views.
     */
    public void setYourTurn() {
        handler.post(() -> {
            machineInfo.setText(MQTTService.instance.getReservedDaiNoFull());
            waitingInfo.setText("遊べます！");
            moveDai.setBackgroundResource(R.drawable.btn_primary_bgs);
        });
    }

    public void show() {
        handler.post(() -> {
            if (parentView != null)
                parentView.setVisibility(View.VISIBLE);
        });
    }

    public interface ReserveStatusCallback {
        void onClickMoveDai();
    }
}
