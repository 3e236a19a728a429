/*
 * A plain pair of an id and its display name, stored as given by the constructor.
 */
package com.valnorex.rakuten.JsonParse;

/** カテゴリ (id と表示名)
 */
public class IdValue {
    public String id;
    public String name;

    public IdValue(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
