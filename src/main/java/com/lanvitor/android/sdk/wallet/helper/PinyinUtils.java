/*
 * Converts Chinese text to pinyin with pinyin4j, giving one array entry per Chinese character and
 * one per run of other characters. charToPinyin converts a single char, hanziToPinyin groups a
 * string into those entries, and hanziToPinyinArrWithoutPhonetic strips tone digits from the
 * per-character entries, optionally joining them with a separator. A char counts as non-Chinese
 * whenever charToPinyin returns it unchanged.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    /**
     * Input must be non-null and not blank, because hanziToPinyin returns null for an empty
     * string. Trimming comes first so that pos indexes the same string the entries came from.
     */
    public static String[] hanziToPinyinArrWithoutPhonetic(String hanzi) {
        String trimmed = hanzi.trim();
        String[] pinyinArr = hanziToPinyin(trimmed, false, null);
        String[] newPinyinArr = new String[pinyinArr.length];

        int pos = 0;
        for (int index = 0; index < pinyinArr.length; index++) {
            // Runs of non-Chinese text are kept whole; a converted char drops its trailing tone
            // digit, if it has one.
            String item = pinyinArr[index];
            // pos marks where the current entry started in trimmed. Example: "ab中" gives ["ab",
            // "zhong1"]. 'a' is unchanged, so pos jumps by 2 and "ab" is kept; '中' then moves pos
            // by 1 and its entry becomes "zhong".
            char c = trimmed.charAt(pos);
            if (charToPinyin(c, false, null).equals(String.valueOf(c))) {
                pos += item.length();
                newPinyinArr[index] = item;
            } else {
                pos += 1;
                newPinyinArr[index] = item.length() > 0 && Character.isDigit(item.charAt(item.length() - 1))
                        ? item.substring(0, item.length() - 1) : item;
            }
        }

        return newPinyinArr;
    }

    public static String hanziToPinyinArrWithoutPhonetic(String hanzi, String separator) {
        StringBuilder builder = new StringBuilder();
        String[] pinyinArr = hanziToPinyinArrWithoutPhonetic(hanzi);
        for (int index = 0; index < pinyinArr.length; index++) {
            builder.append(pinyinArr[index]);
            // The separator goes only between entries and is skipped when null or empty, so "ab中"
            // with "-" gives "ab-zhong".
            if (index < pinyinArr.length-1 && !TextUtils.isEmpty(separator)) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * 汉字转换为汉语拼音，英文字符不变
     *
     * @param chinese 汉字
     * @return 拼音
     */
    public static String[] hanziToPinyin(String chinese, boolean withToneNumber, String toneNumberSeparator) {
        String[] pinyinArr = null;

        // Null or empty input returns null rather than an empty array.
        if (!"".equals(chinese) && chinese != null) {
            char[] arr = chinese.toCharArray();
            int len = arr.length;
            List<String> strings = new ArrayList<String>();
            StringBuilder builder = new StringBuilder();


            for (int i = 0; i < len; i++) {
                String string = charToPinyin(arr[i], withToneNumber, toneNumberSeparator);
                // An unchanged char extends the current run, and a converted one first flushes
                // that run, so entries keep the text's order.
                if (string.equals("" + arr[i])) {
                    builder.append(string);
                } else {
                    if (builder.length() > 0) {
                        strings.add(builder.toString());
                        builder = new StringBuilder();
                    }
                    strings.add(string);
                }
            }
            if (builder.length() > 0) {
                strings.add(builder.toString());
            }

            pinyinArr = strings.toArray(new String[0]);
        }

        return pinyinArr;
    }


    /**
     * 汉字转换为汉语拼音
     */
    public static String charToPinyin(char c, boolean withToneNumber, String toneNumberSeparator) {
        //输出设置，大小写，音标方式
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);

        StringBuilder builder = new StringBuilder();

        if (c > 128) {
            try {
                String[] pinyinArr = PinyinHelper.toHanyuPinyinStringArray(c, format);
                // A null array means pinyin4j has no reading, so the char comes back unchanged and
                // callers treat it as non-Chinese.
                if (null == pinyinArr) {
                    builder.append(c);
                    Log.d("PinyinUtils", c + " 不是汉字?");
                } else {
                    if (pinyinArr.length > 1) {
                        Log.d("PinyinUtils", c + "{多音字}=" + Arrays.toString(pinyinArr));
                    }
                    boolean fullToneNumber = withToneNumber && toneNumberSeparator != null;
                    // All readings of a polyphone are listed only when tone numbers are wanted and
                    // a separator is given; otherwise the first reading is used.
                    if (fullToneNumber) {
                        for (int i = 0; i < pinyinArr.length; i++) {
                            builder.append(pinyinArr[i]);
                            if (pinyinArr.length != i + 1) {
                                builder.append(toneNumberSeparator);
                            }
                        }
                    } else {
                        // These three chars get a fixed reading with no tone digit, so the
                        // caller's tone-stripping step leaves them as they are.
                        if (c == '长') {
                            builder.append("chang");
                        } else if (c == '厦') {
                            builder.append("xia");
                        } else if (c == '重') {
                            builder.append("chong");
                        } else {
                            builder.append(pinyinArr[0]);
                        }
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The builder stays empty on this path, so an empty string is returned, and
                // hanziToPinyin keeps it as its own entry.
                e.printStackTrace();
            }
        } else {
            builder.append(c);
        }

        return builder.toString();
    }
}
