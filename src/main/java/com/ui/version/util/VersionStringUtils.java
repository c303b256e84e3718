/*
 * Turns a rule list and its wildcard rules into something a regular expression can match: split
 * cuts the list on one literal character, and escapeVersionMatcherToRegex builds a pattern for
 * each rule.
 */
package com.ui.version.util;

import java.util.regex.Pattern;

public class VersionStringUtils {

    /**
     * 按分隔符拆分字符串。例如 "*.js,*.css" 得到 "*.js" 和 "*.css"
     */
    public static String[] split(String str, char separatorChar) {
        // Pattern.quote keeps a separator such as '.' or '|' literal; String.split drops trailing
        // empty pieces, so "a,b," gives two.
        return str.split(Pattern.quote(String.valueOf(separatorChar)));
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
