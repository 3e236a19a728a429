/*
 * Works out, for each dai_no, the set of ids that count as playing: the direct parent ids of its
 * is_booth items plus all their ancestors. setServiceList builds a child-to-parents map from
 * non-booth items and a dai_no-to-parents map from booth items. saveParentIdList then walks
 * ancestors through searchParent, and the result replaces daiParentIdList in a single assignment
 * that getPlayingIdList reads.
 */
package com.valnorex.rakuten.global;

import android.text.TextUtils;

import com.valnorex.rakuten.JsonParse.ServiceList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MatomePlaying {

    private static MatomePlaying inst = null;
    ArrayList<ServiceList> serviceList;
    Map<Integer, Set<String>> daiParentIdList = new HashMap<>();

    private MatomePlaying() {
    }

    public static MatomePlaying getInstance() {
        if (inst == null) {
            inst = new MatomePlaying();
        }
        return inst;
    }

    /**
     * An unknown dai_no gets a new empty set, while a known one returns the stored set itself, so
     * changes made by the caller alter the map.
     */
    public Set<String> getPlayingIdList(int dai_no) {
        if (daiParentIdList.containsKey(dai_no)) {
            return daiParentIdList.get(dai_no);
        }
        return new HashSet<>();
    }

    /**
     * Only non-booth items count. Each id maps to its parent ids, and each parent id also gets at
     * least an empty entry, so an ancestor walk can look it up.
     */
    private Map<String, Set<String>> createMatomeParentList(ArrayList<ServiceList> list) {
        Map<String, Set<String>> dic = new HashMap<>();

        for (ServiceList item : list) {
            if (item.is_booth) continue;

            String parent_id = item.parent_id;
            if (!TextUtils.isEmpty(parent_id)) {
                if (!dic.containsKey(parent_id)) {
                    dic.put(parent_id, new HashSet<>());
                }
            }

            String id = item.id;
            if (!TextUtils.isEmpty(id)) {
                if (!dic.containsKey(id)) {
                    dic.put(id, new HashSet<>());
                }
            }

            if (!TextUtils.isEmpty(parent_id)) {
                Set<String> parents = dic.get(id);
                parents.add(parent_id);
                dic.put(id, parents);
            }
        }

        return dic;
    }

    /**
     * Only booth items with both a dai_no and a parent_id count. The dai_ prefix is removed before
     * parsing, so dai_12 becomes 12, and an item whose number does not parse is skipped.
     */
    private Map<Integer, Set<String>> createDaiParentList(ArrayList<ServiceList> list) {
        Map<Integer, Set<String>> dic = new HashMap<>();

        for (ServiceList item : list) {
            if (!item.is_booth) continue;

            String dai_no_str = item.dai_no;
            if (TextUtils.isEmpty(dai_no_str)) {
                continue;
            }

            int dai_no;
            dai_no_str = dai_no_str.replace("dai_", "");
            try {
                dai_no = Integer.parseInt(dai_no_str);
            } catch (Exception e) {
                continue;
            }

            String parent_id = item.parent_id;
            if (TextUtils.isEmpty(parent_id)) continue;

            Set<String> parents = dic.get(dai_no);
            if (null == parents) {
                parents = new HashSet<>();
            }

            parents.add(parent_id);
            dic.put(dai_no, parents);
        }

        return dic;
    }

    /**
     * Depth is decremented before use, so a start of 10 collects ancestors up to nine links above
     * id. The limit also ends recursion when parent links form a cycle.
     */
    private Set<String> searchParent(String id, Map<String, Set<String>> parentList, int depth) {
        Set<String> ancestors = new HashSet<>();

        depth--;
        if (0 >= depth) {
            // parent_id なし扱い
            return ancestors;
        }

        Set<String> idList = parentList.get(id);
        for (String parentId :idList) {
            Set<String> ids = searchParent(parentId, parentList, depth);

            ancestors.add(parentId);
            ancestors.addAll(ids);
        }

        return ancestors;

    }

    /**
     * The ancestor sets of all parent ids of one dai_no are merged, and each parent id itself is
     * added. For example, a booth with dai_3 and parent B, where B's parent is A, yields {3: {B,
     * A}}.
     */
    public Map<Integer, Set<String>> saveParentIdList(ArrayList<ServiceList> list) {
        Map<Integer, Set<String>> daiAllParentId = new HashMap<>();

        Map<String, Set<String>> matomeParentList = createMatomeParentList(list);
        Map<Integer, Set<String>> daiParentList = createDaiParentList(list);

        for (int dai_no : daiParentList.keySet()) {
            Set<String> idList = daiParentList.get(dai_no);

            for (String id: idList) {
                Set<String> parents = searchParent(id, matomeParentList, 10);

                if (daiAllParentId.containsKey(dai_no)) {
                    Set<String> dps = daiAllParentId.get(dai_no);
                    parents.addAll(dps);
                }

                parents.add(id);

                daiAllParentId.put(dai_no, parents);
            }

        }

        return daiAllParentId;
    }

    public void setServiceList(ArrayList<ServiceList> serviceList) {
        this.serviceList = serviceList;
        daiParentIdList = saveParentIdList(serviceList);
    }
}
