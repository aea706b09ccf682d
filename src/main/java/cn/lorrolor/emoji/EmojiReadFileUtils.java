/*
 * Loads the emoji list as raw text lines from a file next to this class on the classpath, and
 * leaves splitting each line to callers.
 */
package cn.lorrolor.emoji;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取表情配置 emoji.txt，每行 "资源名,[表情字符]"
 */
public class EmojiReadFileUtils {

    /**
     * Lines are trimmed and blank ones dropped. On any read error, including a missing file, the
     * stack trace is printed and the lines read so far are returned, so the list may be empty but
     * is never null.
     */
    public static List<String> getEmojiFile() {
        List<String> list = new ArrayList<>();
        try (InputStream in = EmojiReadFileUtils.class.getResourceAsStream("emoji.txt")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    list.add(line.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
