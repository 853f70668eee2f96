/*
 * Orders ClassifiedItem objects: items whose catalog starts with an ASCII letter come before all
 * others, and letter catalogs compare as plain strings. Ties are broken by the pinyin of each
 * label's first character, computed once per label and cached.
 */
package com.lanvitor.android.sdk.auction.util;

import com.lanvitor.android.sdk.auction.data.ClassifiedItem;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PinyinComparator implements Comparator<ClassifiedItem> {
    private Map<String,String[]> pinyinMap;
    public PinyinComparator(){
        pinyinMap = new HashMap<>();
    }
    @Override
    public int compare(ClassifiedItem o1, ClassifiedItem o2) {
        // Catalogs must be non-empty, since charAt(0) throws on an empty string. The string
        // comparison is case-sensitive, so "Z" sorts before "a".
        if (isLetter(o1.getCatalog().charAt(0)) && isLetter(o2.getCatalog().charAt(0))) {
            int ret = o1.getCatalog().compareTo(o2.getCatalog());
            if (ret == 0) {
                return comparePinyin(getPinyin(o1.getLabel()), getPinyin(o2.getLabel()));
            }
            return ret;
        } else if (isLetter(o1.getCatalog().charAt(0)) && !isLetter(o2.getCatalog().charAt(0))) {
            return -1;
        } else if (!isLetter(o1.getCatalog().charAt(0)) && isLetter(o2.getCatalog().charAt(0))) {
            return 1;
        } else {
            return o1.getCatalog().compareTo(o2.getCatalog());
        }
    }

    /**
     * Only the label's first character is converted, but the cache is keyed by the full label.
     */
    private String[] getPinyin(String label){
        String[] pinyin;
        if(pinyinMap.get(label) == null){
            pinyin = PinyinUtils.hanziToPinyinArr(label.charAt(0) + "");
            pinyinMap.put(label,pinyin);
        } else {
            pinyin = pinyinMap.get(label);
        }
        return pinyin;
    }

    /**
     * Accepts only ASCII A–Z (65–90) and a–z (97–122); digits, symbols and non-Latin characters do
     * not count as letters here.
     */
    private boolean isLetter(char c){
        return (c >= 65 && c <= 90) || (c >= 97 && c <= 122);
    }


    /**
     * A null array or a null element sorts first. When the first readings are equal the comparison
     * moves on to the rest, and the array that runs out first sorts first, e.g. [a] before [a, b].
     */
    private int comparePinyin(String[] str1,String[] str2) {
        int ret;
        if (str1 == null && str2 != null) {
            return -1;
        } else if (str1 != null && str2 == null) {
            return 1;
        } else if (str1 == null) {
            return 0;
        }
        if (str1[0] == null && str2[0] != null) {
            return -1;
        } else if (str1[0] != null && str2[0] == null) {
            return 1;
        } else if (str1[0] == null && str2[0] == null) {
            return 0;
        } else {
            ret = str1[0].compareTo(str2[0]);
            if (ret == 0) {
                if (str1.length == 1 && str2.length == 1) {
                    return 0;
                } else if (str1.length == 1) {
                    return -1;
                } else if (str2.length == 1) {
                    return 1;
                } else {
                    return comparePinyin(Arrays.copyOfRange(str1,1,str1.length),Arrays.copyOfRange(str2,1,str2.length));
                }
            } else {
                return ret;
            }
        }
    }
}
