/*
 * Keeps the latest two polling responses and works out what changed between them.
 * updatePollingData moves the current response to prev, stores the new one and recomputes the
 * per-dai_no change map. The other methods only read these fields.
 */
package com.valnorex.rakuten.global;

import com.valnorex.rakuten.JsonParse.ResponsePollingPlayStatus;

import java.util.HashMap;

public class PlayStatus {

    private static PlayStatus inst = null;
    HashMap<Integer, Integer> changedPlayStatus = null;
    private ResponsePollingPlayStatus currentStatus = null;
    private ResponsePollingPlayStatus prevStatus = null;

    private PlayStatus() {
    }

    public static PlayStatus getInstance() {
        if (inst == null) {
            inst = new PlayStatus();
        }
        return inst;
    }

    /**
     * A dai_no counts as changed when its status differs from the previous poll or was absent
     * there, and keys are parsed from strings to int. For example, prev {1:0, 2:1} and current
     * {1:0, 2:2, 3:1} give {2:2, 3:1}. On the first poll, every current entry is reported.
     */
    private HashMap<Integer, Integer> makeChangedPlayStatus() {
        HashMap<Integer, Integer> changeStatus = new HashMap<>();

        HashMap<String, Integer> currentDaiStatus = new HashMap<>();
        HashMap<String, Integer> prevDaiStatus = new HashMap<>();

        if (null != currentStatus) {
            currentDaiStatus = currentStatus.getAllDaiStatus();
        }
        if (null != prevStatus) {
            prevDaiStatus = prevStatus.getAllDaiStatus();
        }

        for (String dai_no_str: currentDaiStatus.keySet()) {
            if (prevDaiStatus.containsKey(dai_no_str)) {
                Integer curr = currentDaiStatus.get(dai_no_str);
                Integer prev = prevDaiStatus.get(dai_no_str);
                if (curr.equals(prev)) continue;
            }
            changeStatus.put(Integer.parseInt(dai_no_str), currentDaiStatus.get(dai_no_str));
        }

        return changeStatus;
    }

    /**
     * Before the first update, this returns an empty map instead of null.
     */
    public HashMap<Integer, Integer> getChangedPlayStatus() {
        if (null == changedPlayStatus) {
            return new HashMap<>();
        }
        return changedPlayStatus;
    }

    /**
     * Returns null until the first poll is recorded.
     */
    public Integer getPlayStatus(int dai_no) {
        if (null == currentStatus) {
            return null;
        }
        return currentStatus.getStatus(dai_no);
    }

    /**
     * Both change checks return false until two polls have been recorded, and the service-list
     * check also needs both update dates to be present.
     */
    public boolean isChangeMarketStatus() {
        if (null == currentStatus || null == prevStatus) {
            return false;
        }

        return currentStatus.getMarketStatus() != prevStatus.getMarketStatus();

    }

    public boolean isUpdatedServiceList() {
        if (null == currentStatus || null == prevStatus) {
            return false;
        }

        if (null == currentStatus.getUpdateDateServicelist()) {
            return false;
        }

        if (null == prevStatus.getUpdateDateServicelist()) {
            return false;
        }

        return currentStatus.getUpdateDateServicelist().compareTo(prevStatus.getUpdateDateServicelist()) != 0;

    }

    public void updatePollingData(ResponsePollingPlayStatus result) {
        prevStatus = currentStatus;
        currentStatus = result;

        changedPlayStatus = makeChangedPlayStatus();
    }
}
