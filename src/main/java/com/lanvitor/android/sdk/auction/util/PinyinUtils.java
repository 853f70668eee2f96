/*
 * Converts Chinese text to Hanyu pinyin through pinyin4j, and adds small array-joining and
 * initial-letter helpers. Every pinyin conversion goes through charToPinyin. It builds a
 * lowercase, tone-numbered format on each call and passes through unchanged any character with
 * code up to 128 and any character pinyin4j does not recognise. stringToPinyin gives one element
 * per character, while hanziToPinyin merges runs of unchanged characters into single elements. The
 * WithoutPhonetic variants build on that grouping and strip the trailing tone digit from each
 * converted element. getHeadByChar, getHeadByString and getAlpha derive initial letters from text.
 */
package com.lanvitor.android.sdk.auction.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音工具類
 */
public class PinyinUtils {

    /**
     * Log tag for the debug messages charToPinyin writes about unrecognised characters and
     * characters with several readings.
     */
    private static final String TAG = "PinyinUtils";

    /**
     * 将字符串转换为拼音，不能识别的汉字将保持不变
     *
     * @param text 字符串
     * @return 拼音结果（带声调数字）
     */
    public static String[] stringToPinyin(String text) {
        // Trims first, so text must be non-null; whitespace-only text trims to empty and this
        // returns null, not an empty array.
        return stringToPinyin(text.trim(), false, null);
    }
    /**
     * 汉字转换为拼音
     *
     * @param text 汉字
     * @return 拼音
     */
    public static String[] hanziToPinyinArr(String text) {
        // Trims before grouping; null text fails in the trim call, and blank text gives null here.
        return hanziToPinyin(text.trim(), false, null);
    }
    /**
     * 汉字转换为拼音，并去掉声调
     *
     * @param text 汉字
     * @return 拼音
     */
    public static String[] hanziToPinyinArrWithoutPhonetic(String text) {
        String trimmed = text.trim();
        String[] pinyins = hanziToPinyin(trimmed, false, null);
        // 空白文本没有拼音
        if (pinyins == null) {
            return new String[0];
        }
        String[] pinyinsWithoutPhonetic = new String[pinyins.length];
        // pos indexes the trimmed text and must stay aligned with the grouped elements. A merged
        // run of unchanged characters spans as many characters as its string length, while a
        // converted element came from exactly one character. For "ab中" the elements are "ab" and
        // "zhong1": pos moves from 0 to 2 past "ab", then '中' at 2 becomes "zhong".
        int pos = 0;
        for (int i = 0; i < pinyins.length; i++) {
            char c = trimmed.charAt(pos);
            // Converting the character at pos again decides whether this element is a run of
            // unchanged characters or one converted character, using the same test hanziToPinyin
            // used to build the groups.
            if (charToPinyin(c, false, null).equals("" + c)) {
                // 英文或者数字保持不变
                pos += pinyins[i].length();
                pinyinsWithoutPhonetic[i] = pinyins[i];
            } else {
                pos++;
                // 去掉拼音最后一个字符(该字符为声调), 固定读音没有声调
                pinyinsWithoutPhonetic[i] = Character.isDigit(pinyins[i].charAt(pinyins[i].length() - 1))
                        ? pinyins[i].substring(0, pinyins[i].length() - 1) : pinyins[i];
            }
        }
        return pinyinsWithoutPhonetic;
    }
    /**
     * 汉字转换为拼音，并去掉声调。结果之间采用separator分隔
     *
     * @param text      汉字
     * @param separator 分隔符号
     * @return 拼音
     */
    public static String hanziToPinyinArrWithoutPhonetic(String text, String separator) {
        StringBuilder builder = new StringBuilder();
        String[] pinyins = hanziToPinyinArrWithoutPhonetic(text);
        for (int i = 0; i < pinyins.length; i++) {
            builder.append(pinyins[i]);
            // A null or empty separator joins elements directly, so "ab中" gives "abzhong"; with "
            // " it gives "ab zhong".
            if (i < pinyins.length - 1 && !TextUtils.isEmpty(separator)) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }


    /**
     * 将字符串转换为拼音，不能识别的汉字将保持不变
     *
     * @param text             字符串
     * @param isSpecialPinyin  是否输出多音字的全部读音
     * @param specialSeparator 多音字读音之间的分隔符号
     * @return 拼音结果
     */
    public static String[] stringToPinyin(String text, boolean isSpecialPinyin, String specialSeparator) {
        // Null or empty text returns null rather than an empty array; hanziToPinyin(String,
        // String) turns that null into an empty string.
        if ("".equals(text) || null == text) {
            return null;
        }
        char[] input_char = text.toCharArray();
        final int strLen = input_char.length;
        // No grouping happens here: the output has exactly one element per char, so "ab中" gives
        // "a", "b", "zhong1".
        String[] output = new String[strLen];
        for (int i = 0; i < strLen; i++) {
            output[i] = charToPinyin(input_char[i], isSpecialPinyin, specialSeparator);
        }
        return output;
    }


    /**
     * 汉字转换为拼音
     *
     * @param text             汉字
     * @param isSpecialPinyin  是否输出多音字的全部读音
     * @param specialSeparator 多音字读音之间的分隔符号
     * @return 拼音
     */
    public static String[] hanziToPinyin(String text, boolean isSpecialPinyin, String specialSeparator) {
        if ("".equals(text) || null == text) {
            return null;
        }
        char[] input_char = text.toCharArray();
        final int strLen = input_char.length;
        List<String> group = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strLen; i++) {
            String encoderStr = charToPinyin(input_char[i], isSpecialPinyin, specialSeparator);
            // A character that comes back as itself (ASCII, or anything pinyin4j does not know)
            // extends the current run. Any other result first flushes the run, then stands as its
            // own element. For "ab中1c" this yields "ab", "zhong1", "1c".
            if (encoderStr.equals("" + input_char[i])) {
                builder.append(encoderStr); // 如果编码出来和原来的字符相等,自动拼接成一个字符串
            } else {
                if (builder.length() > 0) {
                    // 如果编码出来的是英文或者数字,则添加到一组里面去
                    group.add(builder.toString());
                    builder = new StringBuilder(); // new一个 StringBuilder对象
                }
                // 将编码出来的结果添加到另一组里面去
                group.add(encoderStr);
            }
        }
        // Flushes a run that reaches the end of the text; without this, trailing letters or digits
        // would be dropped.
        if (builder.length() > 0) {
            // 如果编码出来的是英文或者数字,则添加到一组里面去
            group.add(builder.toString());
        }
        return group.toArray(new String[0]);
    }

    /**
     * 单字转换成拼音
     *
     * @param inputChar        单字
     * @param isSpecialPinyin  是否输出多音字的全部读音
     * @param specialSeparator 多音字读音之间的分隔符号
     * @return 拼音
     */
    public static String charToPinyin(char inputChar, boolean isSpecialPinyin, String specialSeparator) {
        // Output is lowercase with the tone as a trailing digit, such as "zhong1".
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
        StringBuffer buffer = new StringBuffer();
        // Codes 0 to 128 skip the lookup and are appended as they are.
        if (inputChar > 128) {
            try {
                // pinyin4j returns one string per reading, or null for a character that is not
                // Chinese.
                String[] res = PinyinHelper.toHanyuPinyinStringArray(inputChar, format);
                if (res == null) {
                    LogUtil.d(TAG, inputChar + " 不是汉字?");
                    buffer.append(inputChar);
                } else {
                    // 多音字
                    if (res.length > 1) {
                        // 显示多音字具体读音
                        LogUtil.d(TAG, inputChar + "{多音字}=" + StringUtil.combineStringArray(res, "|"));
                    }
                    // All readings are joined only when isSpecialPinyin is set and a separator is
                    // given; two readings with "|" give a single string holding one "|". Otherwise
                    // exactly one reading is chosen.
                    if (isSpecialPinyin && specialSeparator != null) {
                        // 多音字读音之间使用分隔符号分隔
                        for (int i = 0; i < res.length; i++) {
                            buffer.append(res[i]);
                            if (res.length != (i + 1)) {
                                buffer.append(specialSeparator);
                            }
                        }
                    } else {
                        // 常见多音字指定读音
                        if (inputChar == '长') {
                            // These fixed readings carry no tone digit, unlike res[0], which ends
                            // in a tone number, so the tone-stripping conversion keeps them whole.
                            buffer.append("chang");
                        } else if (inputChar == '厦') {
                            buffer.append("xia");
                        } else if (inputChar == '重') {
                            buffer.append("chong");
                        } else {
                            // Any other character uses the first reading pinyin4j lists.
                            buffer.append(res[0]);
                        }
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The exception comes from the lookup before anything is appended, so the
                // character then maps to an empty string.
                e.printStackTrace();
            }
        } else {
            buffer.append(inputChar);
        }
        return buffer.toString();
    }

    /**
     * 汉字转换为拼音
     *
     * @param text 汉字
     * @return 拼音
     */
    public static String hanziToPinyin(String text) {
        // With an empty separator, the per-character readings, tone digits included, are joined
        // directly.
        return hanziToPinyin(text, "");
    }

    /**
     * 汉字转换为拼音
     *
     * @param text 汉字
     * @return 拼音
     */
    public static String hanziToPinyin(String text, String separator) {
        StringBuilder builder = new StringBuilder();
        // Per-character output keeps tone digits, for example "中a" gives "zhong1a".
        String[] pinyins = stringToPinyin(text, false, null);
        // 空文本没有拼音
        if (pinyins == null) {
            return "";
        }
        for (int i = 0; i < pinyins.length; i++) {
            builder.append(pinyins[i]);
            if (i < pinyins.length - 1 && !TextUtils.isEmpty(separator)) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }


    /**
     * 将字符串数组转换为字符串
     *
     * @param str       字符串数组
     * @param separator 分隔符号
     * @return "[ab, cd]"->"ab cd"
     */
    public static String stringArrayToString(String[] str, String separator) {
        StringBuffer sb = new StringBuffer();
        // The separator goes only between elements: an empty array gives "" and a single element
        // gives itself.
        for (int i = 0; i < str.length; i++) {
            sb.append(str[i]);
            if (str.length != (i + 1)) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 将字符串数组转换为字符串
     *
     * @param str 字符串数组"[ab, cd]"->"abcd"
     */
    public static String stringArrayToString(String[] str) {
        return stringArrayToString(str, "");
    }

    /**
     * 将字符数组转换为字符串
     *
     * @param ca        字符数组
     * @param separator 分隔符号
     */
    public static String charArrayToString(char[] ca, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ca.length; i++) {
            sb.append(ca[i]);
            if (ca.length != (i + 1)) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 将字符数组转换为字符串
     *
     * @param ca 字符数组"['a','b']"->"a b"
     */
    public static String charArrayToString(char[] ca) {
        return charArrayToString(ca, " ");
    }


    /**
     * 利用第三方包 pinyin4j 取中文首字母
     *
     * @param input 中文字符
     * @param up    是否需要大写
     * @return 获取单个汉字各读音的首字母。例（刘 -> L）
     */
    public static char[] getHeadByChar(char input, boolean up) {
        char[] res;
        // Characters up to code 128 come back as one unchanged char and are not upper-cased, even
        // when up is true.
        if (input > 128) {
            // Uses pinyin4j's default format; only the first letter of each reading is kept, so
            // tone digits never reach the result.
            String[] strs_ch = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(input);
            if (strs_ch == null) {
                // 非汉字保持原样
                return new char[]{input};
            }
            // One initial per reading, in pinyin4j's order and with duplicates kept, so readings
            // that share a first letter yield that letter more than once.
            res = new char[strs_ch.length];
            int count = 0;
            for (String s : strs_ch) {
                char ch_tmp = s.charAt(0);
                if (up) {
                    res[count] = Character.toUpperCase(ch_tmp);
                } else {
                    res[count] = ch_tmp;
                }
                count++;
            }
        } else {
            res = new char[]{input};
        }
        return res;
    }

    /**
     * 利用第三方包 pinyin4j 取中文首字母
     *
     * @param input 中文字符
     * @return 获取单个汉字各读音的首字母。例（刘 -> L）
     */
    public static char[] getHeadByChar(char input) {
        // 默认返回首字母大写
        return getHeadByChar(input, true);
    }

    /**
     * 利用第三方包 pinyin4j 取中文首字母
     *
     * @param input 中文字符串
     * @return 每个字的首字母，大写
     */
    public static String[] getHeadByString(String input) {
        return getHeadByString(input, true);
    }

    /**
     * 利用第三方包 pinyin4j 取中文首字母
     *
     * @param SourceStr 中文字符串
     * @param isCapital 是否需要大写
     * @return 每个字的首字母
     */
    public static String[] getHeadByString(String SourceStr, boolean isCapital) {
        char[] HeadChar = SourceStr.toCharArray();
        String[] output = new String[HeadChar.length];
        int count = 0;
        for (char ch_tmp : HeadChar) {
            // 取中文首字符
            char[] strs = getHeadByChar(ch_tmp, isCapital);
            StringBuffer buffer = new StringBuffer();
            // Only the first reading's initial is kept. The output therefore has exactly one
            // single-character string per input char, and ASCII characters keep their case.
            buffer.append(strs[0]);
            output[count] = buffer.toString();
            count++;
        }
        return output;
    }


    /**
     * 根据String获取一个String
     *
     * @param str 中文字符串或英文字符串
     * @return 英文字符 大写
     */
    public static String getAlpha(String str) {
        String result = "#";
        if (str.length() == 0) {
            return result;
        }
        // Only the first character after trimming counts, upper-cased. A Chinese first character
        // is not converted to pinyin and so gives "#": "apple" gives "A", "3d" gives "#".
        String first = str.trim().substring(0, 1).toUpperCase();
        if (first.matches("[A-Z]")) {
            result = first;
        }
        return result;
    }

    /**
     * 根据String[]获取一个String
     *
     * @return 英文字符，大写
     */
    public static String getAlpha(String[] strArray) {
        String result = "#";
        if (strArray == null) {
            return result;
        }
        // Only the first element is examined.
        return getAlpha(strArray[0]);
    }
}
