/*
 * Classifies a string by its first character and maps it to an uppercase index letter. Latin
 * letters map to themselves, and level-1 GB2312 hanzi are located by their two-byte code among
 * ranges built once in the static block; everything else gives "#". Also hashes strings with MD5
 * into the same lowercase hex form as FileUtil.getMD5.
 */
package com.cyvolio.timealbum.tv.utils;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具：MD5、中文判断、拼音首字母
 */
public class StringUtil {

    /**
     * GB2312一级汉字(0xB0A1-0xD7F9)按拼音排列。每个声母的第一个字，其编码即该字母区间的起点；
     * the last entry closes the range at the last level-1 character.
     */
    private static final String PINYIN_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /**
     * There are twenty-four characters for twenty-three letters. Entry i opens letter i and entry
     * i+1 closes it, so the lookup's sPinyinBounds[i + 1] stays in range.
     */
    private static final String PINYIN_FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝座";

    private static final Charset GB2312 = findGb2312();

    private static final int[] sPinyinBounds = new int[PINYIN_FIRST_CHARS.length()];

    static {
        for (int i = 0; i < PINYIN_FIRST_CHARS.length(); i++) {
            // When no compatible charset exists, every bound is -1 and the last one becomes 0.
            // getPinYinHeadChar's code > 0 check then sends every hanzi to "#".
            sPinyinBounds[i] = gb2312Code(PINYIN_FIRST_CHARS.charAt(i));
        }
        // The closing bound is inclusive; make it exclusive like the others.
        sPinyinBounds[sPinyinBounds.length - 1]++;
    }

    /**
     * GBK encodes every GB2312 character with the same two bytes, so it stands in where a
     * runtime lacks the GB2312 name. Null when neither exists.
     */
    private static Charset findGb2312() {
        for (String name : new String[]{"GB2312", "GBK"}) {
            try {
                // forName throws for an unsupported name, so the catch moves on to the next
                // candidate.
                return Charset.forName(name);
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /**
     * 字符的GB2312双字节编码，不在GB2312中时为-1
     */
    private static int gb2312Code(char c) {
        if (GB2312 == null) {
            return -1;
        }
        CharsetEncoder encoder = GB2312.newEncoder();
        if (!encoder.canEncode(c)) {
            return -1;
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        // Any encoding that is not two bytes, such as a single-byte ASCII character, is treated as
        // outside GB2312.
        if (bytes.length != 2) {
            return -1;
        }
        // The bytes are joined big-endian after masking off sign extension: 0xB0, 0xA1 → 0xB0A1.
        return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
    }

    private static boolean isChineseChar(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * 是否以汉字开头(字母导航按首字归类)
     */
    public static boolean isChinese(String str) {
        return !TextUtils.isEmpty(str) && isChineseChar(str.charAt(0));
    }

    /**
     * 首字的拼音首字母(大写)，如"电影" → "D"；英文字母开头时为该字母的大写；
     * 其余(数字、符号、GB2312一级以外的汉字)为"#"
     */
    public static String getPinYinHeadChar(String str) {
        if (TextUtils.isEmpty(str)) {
            return "#";
        }
        char c = str.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        if (isChineseChar(c)) {
            int code = gb2312Code(c);
            // The ranges are half-open. A code equal to an entry's own bound belongs to that
            // letter, and one equal to the next bound belongs to the next letter.
            for (int i = 0; code > 0 && i < PINYIN_LETTERS.length(); i++) {
                if (code >= sPinyinBounds[i] && code < sPinyinBounds[i + 1]) {
                    return String.valueOf(PINYIN_LETTERS.charAt(i));
                }
            }
        }
        return "#";
    }

    /**
     * 字符串(UTF-8)的MD5，32位小写十六进制
     */
    public static String md5(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
