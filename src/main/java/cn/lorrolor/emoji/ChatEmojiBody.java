/*
 * Plain mutable holder for one emoji entry: the image resource id, the bracketed code text that
 * stands for it, and the resource name, each set separately.
 */
package cn.lorrolor.emoji;

/**
 * 一个表情: 图片资源 id, 表情字符 [xx], 资源名
 */
public class ChatEmojiBody {
    private int id;
    private String character;
    private String faceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }
}
