package com.ui.version.util;

import java.util.ArrayList;
import java.util.List;

public class VersionStringUtils {

    /**
     * 按分隔符拆分字符串，空的片段被丢弃。例如 "*.js,*.css" 得到 "*.js" 和 "*.css"
     */
    public static String[] split(String str, char separatorChar) {
        List<String> list = new ArrayList<String>();
        int start = 0;
        int len = str.length();
        for (int i = 0; i <= len; i++) {
            if (i == len || str.charAt(i) == separatorChar) {
                if (i > start) {
                    list.add(str.substring(start, i));
                }
                start = i + 1;
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * 把通配符规则转换为正则表达式：'*' 匹配任意字符串，其余字符（包括 '.'）只匹配其本身。
     * 例如 "*.js" 得到 ".*\.js"
     */
    public static String escapeVersionMatcherToRegex(String matcher) {
        StringBuilder regex = new StringBuilder();
        for (char c : matcher.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c < 128 && !Character.isLetterOrDigit(c)) {
                // ASCII 符号加反斜杠后按字面匹配
                regex.append('\\').append(c);
            } else {
                regex.append(c);
            }
        }
        return regex.toString();
    }
}
