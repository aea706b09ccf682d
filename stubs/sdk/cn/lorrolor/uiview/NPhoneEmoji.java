// Stand-in for the maker's SDK: visitors' emoji arrive as Unicode here, so the text stays as it is.
package cn.lorrolor.uiview;

public class NPhoneEmoji {
    public static String decode(String text) {
        return text;
    }
}
