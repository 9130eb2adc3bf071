/*
 * Text helpers that split model strings for Products.checksByModel and make short random names for
 * TaskQueue threads.
 */
package com.melnovel.melnovel.core.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextUtils {
    /**
     * 拆分型号（使用 - _ 或 空格 连接的，或字母后接数字的）
     */
    public static String[] splitModel(String model) {
        // Runs of whitespace, underscores or hyphens separate parts, so "YS_T20" and "YS - T20"
        // both give {"YS", "T20"}.
        String[] models = model.split("[\\s_-]+");
        if (models.length >= 2) {
            return models;
        }

        // Otherwise leading letters are split from a digit-led rest of at least two characters:
        // "AB12" gives {"AB", "12"}, while "GLM" is returned whole.
        Matcher m = Pattern.compile("^([A-Za-z]+)(\\d.+)").matcher(model);
        if (m.matches()) {
            List<String> modes = new ArrayList<>();
            for (int i = 0; i < m.groupCount(); i++) {
                modes.add(m.group(i + 1));
            }
            return modes.toArray(new String[0]);
        }

        return new String[]{model};
    }

    /**
     * 生成5位随机字符串
     */
    public static String randomString() {
        final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        final int LENGTH = 5;
        StringBuilder randomStringBuilder = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            int randomIndex = ThreadLocalRandom.current().nextInt(CHARACTERS.length());
            randomStringBuilder.append(CHARACTERS.charAt(randomIndex));
        }
        return randomStringBuilder.toString();
    }
}
