/*
 * Loads a tab-separated translation dictionary from the chosen language's raw resource and serves
 * lookups from one shared instance. getInstance returns null until changeLangDictionary has run. A
 * new map is filled line by line and swapped into the instance only after the whole file is read,
 * so a failed load keeps the previous dictionary.
 */
package com.valnorex.rakuten.global;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.valnorex.rakuten.utils.LangUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class MultiLangDictionary {

    private static MultiLangDictionary inst         = null;
    private HashMap<String, String> dic             = new HashMap<>();

    /**
     * 指定された言語の翻訳辞書を読み込む
     * @return 読み込みに成功したら true
     */
    public static boolean changeLangDictionary(Context context, LangUtil.SUPPORT_LANG lang) {
        if( inst == null ){
            inst = new MultiLangDictionary();
        }
        Resources res = context.getResources();
        int resourceId = lang.getLangDictionaryResourceId(context, lang);

        InputStream is = res.openRawResource(resourceId);
        InputStreamReader isr;
        BufferedReader br = null;
        String line = "";
        try {
            HashMap<String, String> dic = new HashMap<>();

            // ユーザーの言語のリソースファイルを取り込む処理
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            int lineno = 1;
            // lineno counts every physical line, skipped ones included, so the logged numbers
            // match the file.
            while((line = br.readLine()) != null) {

                // A line whose first non-blank characters are // is a comment.
                if( line.trim().indexOf("//") == 0 ){
                    lineno++;
                    continue;
                }
                if( line.trim().length() == 0 ){
                    new StringBuilder().append("空行 :").append(lineno);
                    lineno++;
                    continue;
                }

                // A line needs exactly one tab between key and word. Because split drops trailing
                // empty fields, a key followed only by a tab gives one field and is skipped, just
                // like a line with two tabs.
                String[] split = line.split("\t");
                if( split.length != 2 ){
                    // ログへ出力
                    new StringBuilder().append("不正な行があります :").append(lineno);
                    lineno++;
                    continue;
                }

                String key = split[0].trim();
                String word = split[1].trim();

                if( TextUtils.isEmpty(key) ){
                    new StringBuilder().append("空のキーがあります :").append(lineno);
                    lineno++;
                    continue;
                }

                if( TextUtils.isEmpty(word) ){
                    new StringBuilder().append("空の単語があります :").append(lineno);
                    lineno++;
                    continue;
                }

                // On a repeated key, the first occurrence wins.
                if( dic.containsKey(key) ){
                    new StringBuilder().append("重複したキーがあります :").append(lineno);
                    lineno++;
                    continue;
                }

                // Keys starting with @ hold type/name, for example drawable/icon, which is
                // resolved to a numeric resource id and stored as a decimal string. A word without
                // a slash throws and fails the whole load, and an unknown resource resolves to 0.
                if( key.indexOf("@") == 0 ){
                    // リソースIDを解決する文字列
                    String[] resourceParts = word.split("/");
                    int resid = res.getIdentifier(resourceParts[1], resourceParts[0], context.getPackageName());
                    dic.put(key, String.valueOf(resid));

                }else{
                    // A literal backslash followed by n in the file becomes a real line break.
                    word = word.replace("\\n", "\n");

                    dic.put(key, word);
                }

                lineno++;

            }// end while

            br.close();

            inst.dic = dic;

        } catch (Exception e) {
            new StringBuilder().append(lang.toString()).append("の辞書の取り込みに失敗");
            new StringBuilder().append("エラー行:").append(line);
            e.printStackTrace();
            return false;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private MultiLangDictionary() {
    }

    public static MultiLangDictionary getInstance() {
        return inst;
    }

    /**
     * Returns 0 for a missing key, the same value getIdentifier gives for an unresolved resource.
     */
    public int getResourceId(String key) {
        if (!dic.containsKey(key)) {
            new StringBuilder().append("key=").append(key).append(" が存在しない");
            return 0;
        }
        return Integer.parseInt(dic.get(key));
    }

    public String getString(String key) {
        return dic.get(key);
    }
}
